/*
 * Shows a one-field edit screen whose heading, subtitle and starting text come from the intent
 * extras "arg1", "arg2" and "arg3", and opens the keyboard on the input at start. On commit,
 * non-empty text goes back to the caller under "arg1" with RESULT_OK and the screen closes. Empty
 * input instead shows an error toast, picked by comparing the heading with string resources.
 */
package com.solmetec.iben.module.home.mine

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.button.MaterialButton
import com.jstudio.jkit.UIKit
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.showErrorToast

/**
 * 编辑个人信息
 *
 */
class UserInfoEditActivity : CommonActivity() {

    /**
     * The commit handler also compares this heading with localized strings, so the caller must
     * pass the exact resource text for the specific error toasts to appear.
     */
    private val title by lazy {
        intent?.getStringExtra("arg1")
    }

    private val hint by lazy {
        intent?.getStringExtra("arg2")
    }

    private val content by lazy {
        intent?.getStringExtra("arg3")
    }

    override fun initialize() {
        findViewById<TextView>(R.id.editTitle).text = title
        findViewById<TextView>(R.id.subtitle).text = hint
        findViewById<EditText>(R.id.inputEdit).setText(content)
        UIKit.showKeyboard(this, findViewById<EditText>(R.id.inputEdit))
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            onBackPressedSupport()
        }
        findViewById<MaterialButton>(R.id.commit).setOnClickListener {
            val text = findViewById<EditText>(R.id.inputEdit).text?.toString()
            // Only null or zero-length text counts as empty, so whitespace such as " " is returned
            // unchanged.
            if (text.isNullOrEmpty()) {
                when (title) {
                    // For example, a heading equal to the edit_nickname string gives
                    // tip_nick_not_empty, and any unmatched heading falls to plz_input_content.
                    forString(R.string.edit_nickname) -> {
                        showErrorToast(R.string.tip_nick_not_empty)
                    }
                    forString(R.string.modify_name) -> {
                        showErrorToast(R.string.tip_user_name_not_empty)
                    }
                    else -> {
                        showErrorToast(R.string.plz_input_content)
                    }
                }
            } else {
                val intent = Intent()
                // The result reuses the key "arg1", the same key that carried the heading in.
                intent.putExtra("arg1", text)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override fun setViewLayout(): Int {
        return R.layout.activity_user_info_edit
    }

}
