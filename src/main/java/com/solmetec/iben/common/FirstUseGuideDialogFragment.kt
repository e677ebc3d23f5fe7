/*
 * A two-step guide dialog driven by a step counter. The first tap on next scrolls the page beneath
 * to its bottom through the caller's callback and swaps the texts; the second tap scrolls it back
 * up and closes.
 */
package com.solmetec.iben.common

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.solmetec.iben.R

/**
 * The first-use guide over home: first the header, then, scrolled down, the cards; the page scrolls back up at the end.
 */
class FirstUseGuideDialogFragment : CommonDialogFragment() {
    companion object {
        fun show(fragmentManager: FragmentManager, toBottom: () -> Unit, toTop: () -> Unit) {
            // Reflection here has the same effect as calling the constructor.
            val dialog = FirstUseGuideDialogFragment::class.java.newInstance()
            dialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
            dialog.toBottom = toBottom
            dialog.toTop = toTop
            // Not cancelable, so back presses and outside taps do nothing, and only the second tap
            // on next closes the dialog.
            dialog.isCancelable = false
            dialog.show(fragmentManager, null)
        }
    }

    private var toBottom: (() -> Unit)? = null
    private var toTop: (() -> Unit)? = null
    /**
     * 0 before the first tap and 1 after it; every later tap takes the closing branch.
     */
    private var step = 0

    override fun setViewLayout(): Int = R.layout.dialog_fragment_first_use_guide

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.guideNext).setOnClickListener {
            if (step == 0) {
                step = 1
                toBottom?.invoke()
                requireView().findViewById<TextView>(R.id.guideContent).setText(R.string.guide_cards)
                requireView().findViewById<TextView>(R.id.guideNext).setText(R.string.got_it)
            } else {
                toTop?.invoke()
                dismiss()
            }
        }
    }
}
