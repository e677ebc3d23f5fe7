/*
 * A tip offering either buying or binding a watch. Callers use show, which stores the two
 * callbacks on a new instance before displaying it. Each button runs its callback, if set, and
 * then dismisses.
 */
package com.solmetec.iben.common

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.solmetec.iben.R

class WatchBindTipDialogFragment : CommonDialogFragment() {
    companion object {
        fun show(fragmentManager: FragmentManager, toBuy: () -> Unit, toBind: () -> Unit) {
            // The instance is created by reflection with the no-argument constructor, then given a
            // frameless style before it is shown without a tag.
            val dialog = WatchBindTipDialogFragment::class.java.newInstance()
            dialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
            dialog.toBuyAction = toBuy
            dialog.toBindAction = toBind
            dialog.show(fragmentManager, null)
        }
    }

    /**
     * These are held only in fields, so they are lost if the fragment is recreated. The buttons
     * then only dismiss.
     */
    private var toBuyAction: (() -> Unit)? = null
    private var toBindAction: (() -> Unit)? = null
    override fun bindEvent() {
        view?.findViewById<View>(R.id.close)!!.setOnClickListener {
            dismiss()
        }
        view?.findViewById<View>(R.id.toBuy)!!.setOnClickListener {
            toBuyAction?.invoke()
            dismiss()
        }
        view?.findViewById<View>(R.id.toBind)!!.setOnClickListener {
            toBindAction?.invoke()
            dismiss()
        }
    }

    override fun setViewLayout(): Int {
        return R.layout.dialog_fragment_watch_bind_tip
    }


}
