/*
 * Shows the agreement dialog that puts a clickable service-protocol link and a privacy-policy link
 * inside its message. The companion show() creates the fragment and sets the message resource and
 * the agree callback before showing it. initialize() turns that resource into a span-marked text
 * through getAgreementSpannable. The agree button runs the callback and then dismisses the dialog.
 * onStart() sets the dialog width each time the dialog starts.
 */
package com.solmetec.iben.module.login

import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.jstudio.jkit.UIKit
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonDialogFragment
import com.solmetec.iben.common.GlobalVar
import com.solmetec.iben.module.h5.ShowWebActivity
import com.solmetec.iben.tools.forColor
import com.solmetec.iben.tools.forString
import com.solmetec.iben.view.AppClickableSpan

class AgreeGuideDialogFragment : CommonDialogFragment() {

    /**
     * Link text that is searched for in the message. It is resolved lazily, so a resource lookup
     * happens only on first use.
     */
    private val protocol: String by lazy {
        forString(R.string.service_protocol)
    }

    private val privacy: String by lazy {
        forString(R.string.privacy_policy)
    }

    var onAgree: (() -> Unit)? = null

    /**
     * String resource for the message. It must contain both the protocol and privacy texts, or
     * indexOf gives -1 for the missing link.
     */
    var contentResId: Int = R.string.content_agree_guide

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // Width is the screen width minus 70dp, and the current height is kept. For example, a
            // 1080px screen at 3x density gives 1080 - 210 = 870px.
            setLayout(GlobalVar.obtain().getScreenWidth() - UIKit.getDp(70f).toInt(), attributes.height)
        } ?: return
    }

    override fun initialize() {
        // The text is set from the resource first so that the resolved string can be read back
        // below as the input for the spans.
        requireView().findViewById<TextView>(R.id.agreeGuideContent).setText(contentResId)

        requireView().findViewById<TextView>(R.id.agreeGuideContent).text =
            getAgreementSpannable(requireView().findViewById<TextView>(R.id.agreeGuideContent).text.toString())
        // Without LinkMovementMethod, the TextView does not pass taps to the clickable spans.
        requireView().findViewById<TextView>(R.id.agreeGuideContent).movementMethod =
            LinkMovementMethod.getInstance()
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.agree).setOnClickListener {
            onAgree?.invoke()
            // The callback runs before dismiss, while the fragment is still attached.
            dismiss()
        }
    }

    /**
     * Each span covers the first occurrence of its text, so a text that appears twice is linked
     * only once.
     */
    private fun getAgreementSpannable(viewText: String): SpannableString {
        val spannable = SpannableString(viewText)
        val protocolStart = viewText.indexOf(protocol)
        val privacyStart = viewText.indexOf(privacy)
        AppClickableSpan.setSpan(spannable, forColor(R.color.theme), protocolStart, protocolStart + protocol.length) {
            ShowWebActivity.showUserProtocol(requireContext())
        }
        AppClickableSpan.setSpan(spannable, forColor(R.color.theme), privacyStart, privacyStart + privacy.length) {
            ShowWebActivity.showPrivacyStatement(requireContext())
        }
        return spannable
    }

    override fun setViewLayout() = R.layout.dialog_fragment_agree_guide

    companion object {
        fun show(
            fragmentManager: FragmentManager,
            contentResId: Int = R.string.content_agree_guide,
            onAgree: (() -> Unit)? = null
        ) {
            AgreeGuideDialogFragment::class.java.newInstance().apply {
                // The style is set on the new instance before show(), so the dialog is created
                // frameless with the app dialog theme.
                setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
            }.also {
                it.onAgree = onAgree
                it.contentResId = contentResId
                it.show(fragmentManager, null)
            }
        }
    }
}
