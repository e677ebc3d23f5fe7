/*
 * Base dialog fragment that inflates its layout, runs initialize and then bindEvent once the view
 * exists, and sizes the dialog's window to the layout root's own width and height.
 */
package com.solmetec.iben.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import me.yokeyword.fragmentation.SupportActivity

abstract class CommonDialogFragment : DialogFragment() {

    val supportActivity: SupportActivity?
        get() = activity as? SupportActivity

    abstract fun setViewLayout(): Int

    open fun initialize() {}

    open fun bindEvent() {}

    /** Called each time the dialog comes back to the front, as when the user returns from another app. */
    open fun onSupportVisible() {}

    /** The layout root's size, kept before the dialog's window takes the view over. */
    private var layoutSize: ViewGroup.LayoutParams? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(setViewLayout(), container ?: FrameLayout(inflater.context), false).also { layoutSize = it.layoutParams }

    override fun onStart() {
        super.onStart()
        // Applied in onStart, when the dialog's window exists, so a MATCH_PARENT or fixed size in
        // the layout takes effect on the window itself.
        layoutSize?.let { dialog?.window?.setLayout(it.width, it.height) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize()
        bindEvent()
    }

    override fun onResume() {
        super.onResume()
        onSupportVisible()
    }
}
