/*
 * Builds and shows AlertDialogs for confirmation and for text input. The resource and Fragment
 * overloads all end in the String-message Context version, which wires up the buttons and shows
 * the dialog at once. The confirm dialog is not cancelable, so back or an outside touch does not
 * close it; only its buttons do. Each builder returns the shown dialog so the caller can dismiss
 * it.
 */
package com.solmetec.iben.tools

import android.content.Context
import android.text.InputType
import android.widget.EditText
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

/**
 * Resolves the message resource with getString and passes everything else on unchanged.
 */
fun Context.newAlertDialog(
    @StringRes message: Int,
    onConfirm: () -> Unit,
    onCancel: () -> Unit = {},
    @StringRes confirmText: Int = android.R.string.ok,
    @StringRes cancelText: Int = android.R.string.cancel
) = newAlertDialog(getString(message), onConfirm, onCancel, confirmText, cancelText)

/**
 * Uses the default OK and Cancel buttons and an empty cancel action. requireContext throws if the
 * fragment is not attached.
 */
fun Fragment.newAlertDialog(message: String, onConfirm: () -> Unit) = requireContext().newAlertDialog(message, onConfirm)

fun Fragment.newAlertDialog(@StringRes message: Int, onConfirm: () -> Unit, onCancel: () -> Unit = {}) =
    requireContext().newAlertDialog(message, onConfirm, onCancel)

/**
 * An input dialog titled [message]; [confirmBlock] gets the text typed. The prefill comes as [originInput] or as
 * [content].
 */
fun Fragment.newInputDialog(
    @StringRes message: Int,
    @StringRes hint: Int,
    confirmBlock: (String) -> Unit,
    originInput: String? = null,
    content: String? = null,
    inputType: Int = InputType.TYPE_CLASS_TEXT
): AlertDialog {
    // The EditText is built in code and becomes the dialog's whole content view. originInput wins
    // over content when both are given.
    val input = EditText(requireContext()).apply {
        setHint(hint)
        this.inputType = inputType
        setText(originInput ?: content)
    }
    // The text is read only when OK is pressed. Cancel closes the dialog and calls nothing.
    return AlertDialog.Builder(requireContext()).setTitle(message).setView(input)
        .setPositiveButton(android.R.string.ok) { _, _ -> confirmBlock(input.text.toString()) }
        .setNegativeButton(android.R.string.cancel, null)
        .show()
}
