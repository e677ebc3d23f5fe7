/*
 * A confirmation tip that cannot be cancelled. Its confirm button runs the caller's onConfirm
 * before closing.
 */
package com.solmetec.iben.common

import android.view.View
import com.solmetec.iben.R

class VipOpenTipDialogFragment : CommonDialogFragment() {

    var onConfirm: (() -> Unit)? = null

    override fun onStart() {
        super.onStart()
        this.isCancelable = false
    }
    override fun bindEvent() {
        view?.findViewById<View>(R.id.cancel)!!.setOnClickListener {
            dismiss()
        }
        view?.findViewById<View>(R.id.confirm)!!.setOnClickListener {
            // If onConfirm was never set, confirm just closes the dialog like cancel.
            onConfirm?.invoke()
            dismiss()
        }
    }

    override fun setViewLayout(): Int {
        return R.layout.dialog_fragment_vip_open_tip
    }
}
