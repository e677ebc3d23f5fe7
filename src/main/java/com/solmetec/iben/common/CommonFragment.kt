/*
 * Base fragment for screens hosted in one activity. After the view is inflated it runs initialize,
 * bindEvent and doExtra; its app-bar helpers search the fragment's own view, and its progress
 * helpers delegate to the host activity.
 */
package com.solmetec.iben.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.solmetec.iben.R
import me.yokeyword.fragmentation.SupportFragment

/**
 * Base of the screens shown inside a [CommonActivity]: the same life cycle as the activity's.
 */
abstract class CommonFragment : SupportFragment() {

    abstract fun setViewLayout(): Int

    open fun initialize() {}

    open fun bindEvent() {}

    open fun doExtra() {}

    /**
     * Inflated without attaching, because the fragment manager adds the view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(setViewLayout(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialize()
        bindEvent()
        doExtra()
    }

    fun setAppBarTitle(@StringRes title: Int) = setAppBarTitle(getString(title))

    fun setAppBarTitle(title: String) {
        // Works only while the view exists; before onCreateView, or after the view is destroyed,
        // view is null and nothing happens.
        view?.findViewById<TextView>(R.id.appBarTitle)?.text = title
    }

    /** Puts [icon] on the app bar's right button. */
    fun setAppBarOptionButton(@DrawableRes icon: Int) {
        view?.findViewById<ImageView>(R.id.appBarRightButton)?.apply { setImageResource(icon); visibility = View.VISIBLE }
    }

    /**
     * Delegates to the host, so all of its fragments share one dialog. A host that is not a
     * CommonActivity shows nothing, and the call returns null.
     */
    fun showProgressDialog(@StringRes message: Int) = (activity as? CommonActivity)?.showProgressDialog(message)

    fun dismissProgressDialog() = (activity as? CommonActivity)?.dismissProgressDialog()

    /** A view model shared by the host activity's fragments. */
    inline fun <reified VM : ViewModel> activityScopeViewModels(): Lazy<VM> = lazy { ViewModelProvider(requireActivity())[VM::class.java] }

    /** Runs [block] on the view's queue, after its pending layout. */
    fun post(block: () -> Unit) {
        // Does nothing when the fragment has no view.
        view?.post(block)
    }
}
