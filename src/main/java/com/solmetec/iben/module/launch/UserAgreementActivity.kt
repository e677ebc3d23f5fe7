/*
 * Shows the user agreement screen. The consent sentence gets two red clickable spans that open the
 * service protocol and privacy statement pages, and the agreement body is fetched from the server
 * as HTML. Until a non-empty body loads, the agree button stays disabled and half transparent.
 * Agreeing moves on to the permission statement screen, while quitting or pressing back asks for
 * confirmation in a dialog.
 */
package com.solmetec.iben.module.launch

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.rxLifeScope
import com.jstudio.jkit.gone
import com.jstudio.jkit.visible
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.module.h5.ShowWebActivity
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.tools.forString
import com.solmetec.iben.view.AppClickableSpan
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class UserAgreementActivity : CommonActivity() {
    /**
     * Resolved on first use in initialize. Each label must appear verbatim in the checkFull text,
     * since its span range is found with indexOf.
     */
    private val protocol by lazy { forString(R.string.service_protocol) }
    private val privacy by lazy { forString(R.string.privacy_policy) }
    override fun setViewLayout(): Int {
        return R.layout.activity_user_activity
    }

    override fun initialize() {
        val fullText = findViewById<TextView>(R.id.checkFull).text.toString()
        val protocolStart = fullText.indexOf(protocol)
        val privacyStart = fullText.indexOf(privacy)
        val spannableString = SpannableString(fullText)
        // The span runs from the label's start index, end exclusive; for example, a label at 10
        // with length 4 covers [10, 14).
        AppClickableSpan.setSpan(
            spannableString,
            Color.RED,
            protocolStart,
            protocolStart + protocol.length
        ) { ShowWebActivity.showUserProtocol(this) }
        AppClickableSpan.setSpan(
            spannableString,
            Color.RED,
            privacyStart,
            privacyStart + privacy.length
        ) { ShowWebActivity.showPrivacyStatement(this) }
        findViewById<TextView>(R.id.checkFull).text = spannableString
        // Without LinkMovementMethod the spans would show red but not react to taps.
        findViewById<TextView>(R.id.checkFull).movementMethod = LinkMovementMethod.getInstance()
    }

    override fun bindEvent() {
        findViewById<TextView>(R.id.agreeToUse).setOnClickListener {
            startActivity(Intent(this, PermissionStatementActivity::class.java))
            // finish removes this screen, so pressing back on the next screen does not return
            // here.
            finish()
        }
        findViewById<TextView>(R.id.quitApp).setOnClickListener { showConfirmDisagreeDialog() }
    }

    override fun doExtra() {
        fetchStatement()
    }

    /**
     * Back does not close the screen; it leads to the same confirmation as the quit button.
     */
    override fun onBackPressedSupport() {
        showConfirmDisagreeDialog()
    }

    private fun showConfirmDisagreeDialog() {
        val dialog = ConfirmDisagreeDialog()
        dialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
        dialog.show(supportFragmentManager, null)
    }

    private fun fetchStatement() {
        // execute receives four blocks: the request, one that shows the invalid-content message,
        // and two that show and hide the loading bar.
        rxLifeScope.execute({
            // Agreement button stays disabled until the statement has loaded
            findViewById<TextView>(R.id.agreeToUse).isEnabled = false
            findViewById<TextView>(R.id.agreeToUse).alpha = 0.5f
            val agreement =
                getRequest(
                    "/client/agreement/getAgreement",
                    hashMapOf<String, Any>("type" to 3),
                    false,
                    false,
                    CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
                ).toParser(AgreementParser()).await()
            val content = agreement.content
            // Null or empty content leaves the button disabled and the content view unchanged.
            if (!content.isNullOrEmpty()) {
                // The flagged overload exists from API 24; older versions use the one-argument
                // form.
                val spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(content, Html.FROM_HTML_MODE_COMPACT)
                } else {
                    Html.fromHtml(content)
                }
                findViewById<TextView>(R.id.agreementContent).text = spanned
                findViewById<TextView>(R.id.agreeToUse).isEnabled = true
                findViewById<TextView>(R.id.agreeToUse).alpha = 1f
            }
        }, {
            findViewById<TextView>(R.id.agreementContent).setText(R.string.request_content_invalid)
        }, {
            findViewById<ProgressBar>(R.id.loading).visible()
        }, {
            findViewById<ProgressBar>(R.id.loading).gone()
        })
    }
}
