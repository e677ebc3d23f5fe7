package com.solmetec.iben.tools

import android.content.Context
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

/**
 * A confirm dialog; a [cancelText] of 0 leaves out the cancel button.
 */
fun Context.newAlertDialog(
    message: String,
    onConfirm: (() -> Unit)?,
    onCancel: () -> Unit = {},
    @StringRes confirmText: Int = android.R.string.ok,
    @StringRes cancelText: Int = android.R.string.cancel
): AlertDialog = AlertDialog.Builder(this).setMessage(message)
    .setPositiveButton(confirmText) { _, _ -> onConfirm?.invoke() }
    .apply { if (cancelText != 0) setNegativeButton(cancelText) { _, _ -> onCancel() } }
    .setCancelable(false)
    .show()

fun Context.newAlertDialog(
    @StringRes message: Int,
    onConfirm: () -> Unit,
    onCancel: () -> Unit = {},
    @StringRes confirmText: Int = android.R.string.ok,
    @StringRes cancelText: Int = android.R.string.cancel
) = newAlertDialog(getString(message), onConfirm, onCancel, confirmText, cancelText)

fun Fragment.newAlertDialog(message: String, onConfirm: () -> Unit) = requireContext().newAlertDialog(message, onConfirm)

fun Fragment.newAlertDialog(@StringRes message: Int, onConfirm: () -> Unit) = requireContext().newAlertDialog(message, onConfirm)
