/*
 * Shows a non-cancelable confirmation dialog after a refusal: one button dismisses it and quits
 * the app, the other reports true through checkProtocolBlock and then dismisses.
 */
package com.solmetec.iben.module.launch

import android.view.View
import com.jstudio.jkit.AppKit
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonDialogFragment

/**
 * 确认不同意
 */
class ConfirmDisagreeDialog : CommonDialogFragment() {

    var checkProtocolBlock: ((Boolean) -> Unit)? = null

    override fun setViewLayout(): Int = R.layout.dialog_fragment_confirm_disagree

    override fun initialize() {
        // The back key and outside taps cannot close it, so one of the two buttons must be chosen.
        isCancelable = false
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.stillDisagree).setOnClickListener {
            dismiss()
            AppKit.obtain().quit()
        }
        requireView().findViewById<View>(R.id.checkProtocol).setOnClickListener {
            checkProtocolBlock?.invoke(true)
            dismiss()
        }
    }
}
