/*
 * Toggles an EditText between masked and plain text and swaps its eye icon to match. The extension
 * form only forwards to the two-argument one, and @JvmName keeps their Java names apart.
 */
package com.solmetec.iben.tools

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import android.widget.ImageView
import com.solmetec.iben.R

/**
 * Shows a hidden password or hides a shown one, with the matching eye icon.
 */
fun pwdInputStyleChange(et: EditText, icon: ImageView) {
    // The current transformation decides the new state, so each call flips it.
    val hidden = et.transformationMethod is PasswordTransformationMethod
    et.transformationMethod = if (hidden) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
    icon.setImageResource(if (hidden) R.drawable.ic_pwd_visible else R.drawable.ic_pwd_invisible)
    // Puts the cursor back after the last character.
    et.setSelection(et.text.length)
}

@JvmName("pwdInputStyleChangeOf")
fun EditText.pwdInputStyleChange(icon: ImageView) = pwdInputStyleChange(this, icon)
