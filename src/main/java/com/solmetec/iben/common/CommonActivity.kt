/*
 * Gives every screen app-bar helpers that find views by shared ids, and a single blocking progress
 * dialog that is replaced on each show and dismissed along with the screen.
 */
package com.solmetec.iben.common

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.solmetec.iben.R
import me.yokeyword.fragmentation.SupportActivity

/**
 * Base of every screen: the layout from [setViewLayout], then [initialize], [bindEvent] and [doExtra] in that order.
 */
abstract class CommonActivity : SupportActivity() {

    private var progressDialog: ProgressDialog? = null

    abstract fun setViewLayout(): Int

    open fun initialize() {}

    open fun bindEvent() {}

    open fun doExtra() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setViewLayout())
        initialize()
        bindEvent()
        doExtra()
    }

    fun setAppBarTitle(@StringRes title: Int) = setAppBarTitle(getString(title))

    fun setAppBarTitle(title: String) {
        // A layout without an appBarTitle view makes this a no-op.
        findViewById<TextView>(R.id.appBarTitle)?.text = title
    }

    /** Shows [icon] on the app bar's right button. */
    fun setAppBarOptionButton(@DrawableRes icon: Int) {
        findViewById<ImageView>(R.id.appBarRightButton)?.apply { setImageResource(icon); visibility = View.VISIBLE }
    }

    fun showProgressDialog(@StringRes message: Int) {
        // Closes any dialog still showing, so a second call never leaves the first dialog on
        // screen with no reference to it.
        progressDialog?.dismiss()
        progressDialog = ProgressDialog(this).apply {
            setMessage(getString(message))
            // Not cancellable, so only dismissProgressDialog or onDestroy removes it.
            setCancelable(false)
            show()
        }
    }

    fun dismissProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    override fun onDestroy() {
        // Dismissed before the window goes away, so a dialog still up when the screen closes does
        // not outlive it.
        dismissProgressDialog()
        super.onDestroy()
    }
}
