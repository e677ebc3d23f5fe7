/*
 * Exposes refresh to page scripts. Script calls arrive off the main thread, so onRefresh is posted
 * to the main looper, where view work is allowed.
 */
package com.solmetec.iben.module.h5

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

/**
 * What a page of the app ("basic" in its scripts) asks of it: reloading its data.
 */
open class BaseJsInterface(context: Context, private val onRefresh: () -> Unit) {

    @JavascriptInterface
    fun refresh() {
        Handler(Looper.getMainLooper()).post(onRefresh)
    }
}
