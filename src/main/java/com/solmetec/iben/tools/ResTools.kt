/*
 * Reads strings and colours through the application object instead of a caller's context, so code
 * with no context can use them. It also sets up an edge-to-edge transparent status bar.
 */
package com.solmetec.iben.tools

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.solmetec.iben.common.CommonApp

fun forString(@StringRes res: Int): String = CommonApp.obtain().getString(res)

@JvmName("forStringOf")
fun Int.forString(): String = forString(this)

fun forColor(@ColorRes res: Int): Int = ContextCompat.getColor(CommonApp.obtain(), res)

/**
 * Draws the screen under a transparent status bar, with dark status bar icons when [darkIcons] is set.
 */
fun transparentStatusBar(activity: Activity, darkIcons: Boolean) {
    // Below Android 6.0 this does nothing, because the light status bar flag needs API 23.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
    activity.window.run {
        // The translucent flag is cleared and bar backgrounds are enabled so that the transparent
        // colour set below takes effect.
        clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        statusBarColor = Color.TRANSPARENT
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (darkIcons) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // This assignment replaces any system UI flags set earlier on the decor view. Without
        // darkIcons the icons stay light.
        decorView.systemUiVisibility = flags
    }
}
