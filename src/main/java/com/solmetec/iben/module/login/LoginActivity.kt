/*
 * Hosts the login screens in one fragment container and starts with phone login. It calls
 * initPhoneNumAuth() and accelerate() before loading that fragment. It gives the hosted fragments
 * a builder for agreement text with clickable links. Back presses step from email login to phone
 * login, and from phone login to the auth page.
 */
package com.solmetec.iben.module.login

import android.text.SpannableString
import com.solmetec.iben.R
import com.solmetec.iben.module.h5.ShowWebActivity
import com.solmetec.iben.module.launch.OneKeyLoginAbsActivity
import com.solmetec.iben.tools.forColor
import com.solmetec.iben.tools.forString
import com.solmetec.iben.view.AppClickableSpan

class LoginActivity : OneKeyLoginAbsActivity() {

    private val protocol: String by lazy {
        forString(R.string.service_protocol)
    }

    private val privacy: String by lazy {
        forString(R.string.privacy_policy)
    }

    override fun setViewLayout(): Int {
        return R.layout.activity_fragment_container
    }

    override fun initialize() {
        initPhoneNumAuth()
        accelerate()
        loadRootFragment(R.id.fragmentContainer, LoginByPhoneFragment())
    }

    /**
     * Works the same way as the dialog's builder but uses this activity as the context for opening
     * the web pages. Only the first occurrence of each link text gets a span.
     */
    fun getAgreementSpannable(viewText: String): SpannableString {
        val spannable = SpannableString(viewText)
        val protocolStart = viewText.indexOf(protocol)
        val privacyStart = viewText.indexOf(privacy)
        AppClickableSpan.setSpan(spannable, forColor(R.color.theme), protocolStart, protocolStart + protocol.length) {
            ShowWebActivity.showUserProtocol(this)
        }
        AppClickableSpan.setSpan(spannable, forColor(R.color.theme), privacyStart, privacyStart + privacy.length) {
            ShowWebActivity.showPrivacyStatement(this)
        }
        return spannable
    }

    override fun onBackPressedSupport() {
        if (topFragment is LoginByEmailFragment) {
            // Email login goes back to phone login instead of closing the activity.
            replaceFragment(LoginByPhoneFragment(), false)
        } else if (topFragment is LoginByPhoneFragment) {
            startAuthPage(false, true)
        } else {
            // Any other top fragment gets the default back handling.
            super.onBackPressedSupport()
        }
    }

}
