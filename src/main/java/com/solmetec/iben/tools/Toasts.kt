/*
 * Shows short toasts from the application context, so no activity is needed. Every text variant
 * goes through showToast. Error and success toasts keep Android's default position, and centre
 * toasts sit in the middle of the screen.
 */
package com.solmetec.iben.tools

import android.view.Gravity
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.solmetec.iben.common.CommonApp

fun showErrorToast(@StringRes message: Int) = showToast(forString(message), Gravity.NO_GRAVITY)

fun showSuccessToast(@StringRes message: Int) = showToast(forString(message), Gravity.NO_GRAVITY)

fun showCenterToast(@StringRes message: Int) = showCenterToast(forString(message))

fun showCenterToast(message: String) = showToast(message, Gravity.CENTER)

/** A centred toast with [icon] over the text. */
fun showIconToast(@StringRes message: Int, @DrawableRes icon: Int) {
    // The icon sits above the text as a compound drawable at its intrinsic size, and the whole
    // toast is centred with no offset.
    val app = CommonApp.obtain()
    Toast(app).apply {
        @Suppress("DEPRECATION")
        view = TextView(app).apply {
            text = forString(message)
            gravity = Gravity.CENTER
            setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0)
        }
        setGravity(Gravity.CENTER, 0, 0)
    }.show()
}

private fun showToast(message: String, gravity: Int) {
    Toast.makeText(CommonApp.obtain(), message, Toast.LENGTH_SHORT).apply {
        // NO_GRAVITY means keep the default placement. Any other gravity places the toast there
        // with no offset.
        if (gravity != Gravity.NO_GRAVITY) setGravity(gravity, 0, 0)
    }.show()
}

fun showErrorToast(message: String) = showToast(message, Gravity.NO_GRAVITY)

@JvmName("showCenterToastOf")
fun Int.showCenterToast() = showCenterToast(this)

/**
 * The Int extensions take a string resource id and only forward to the functions above.
 */
@JvmName("showErrorToastOf")
fun Int.showErrorToast() = showErrorToast(this)
