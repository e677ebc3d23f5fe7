package com.solmetec.iben.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(setViewLayout(), container, false)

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
