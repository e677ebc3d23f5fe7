/*
 * Compile-time constants, inlined into every class that reads them, so a change needs those
 * classes rebuilt.
 */
package com.solmetec.iben

/**
 * The app's build settings: the credentials it presents to its server.
 */
object BuildConfig {
    const val APP_ID = "YOUR_APP_ID"
    const val APP_SECRET = "YOUR_APP_SECRET"
}
