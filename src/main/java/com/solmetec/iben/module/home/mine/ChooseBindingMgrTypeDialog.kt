/*
 * Shows a dialog with three buttons: scan a doctor's code, take the default doctor, or cancel. The
 * caller sets the two actions before showing it. Each button dismisses the dialog first and then
 * runs its action, which does nothing if none was set.
 */
package com.solmetec.iben.module.home.mine

import android.view.View
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonDialogFragment

/**
 * How to get a health steward: scan a doctor's code, or take the default doctor.
 */
class ChooseBindingMgrTypeDialog : CommonDialogFragment() {

    /**
     * Set through setScanBlock; while null, the scan button only closes the dialog.
     */
    private var scanBlock: (() -> Unit)? = null
    private var defMgrBlock: (() -> Unit)? = null

    fun setScanBlock(block: () -> Unit) {
        scanBlock = block
    }

    fun setDefMgrBlock(block: () -> Unit) {
        defMgrBlock = block
    }

    override fun setViewLayout(): Int = R.layout.dialog_fragment_choose_mgr_type

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.scanDoctor).setOnClickListener {
            dismiss()
            scanBlock?.invoke()
        }
        requireView().findViewById<View>(R.id.defaultDoctor).setOnClickListener {
            dismiss()
            defMgrBlock?.invoke()
        }
        requireView().findViewById<View>(R.id.cancel).setOnClickListener { dismiss() }
    }
}
