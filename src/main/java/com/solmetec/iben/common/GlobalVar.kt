/*
 * Reads device and folder values through the application instance, so it works only after the
 * application's onCreate has run.
 */
package com.solmetec.iben.common

import java.io.File

/**
 * Values of the device and the app's folders.
 */
object GlobalVar {
    fun obtain() = this

    /** Where downloaded installers are kept. */
    val downloadPath: String
        get() = File(CommonApp.obtain().cacheDir, "download").apply { mkdirs() }.path

    fun getScreenWidth(): Int = CommonApp.obtain().resources.displayMetrics.widthPixels
}
