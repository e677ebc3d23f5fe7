/*
 * Sends the text typed into the feedback field along with the signed-in user's uid. Empty text is
 * refused with a toast. After a successful post a toast shows and the screen closes, and a
 * progress dialog covers the screen while sending.
 */
package com.solmetec.iben.module.home.mine

import android.view.View
import android.widget.EditText
import androidx.lifecycle.rxLifeScope
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.Api
import com.solmetec.iben.network.ResultBodyParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.showCenterToast
import com.solmetec.iben.tools.showSuccessToast
import rxhttp.toParser

/**
 * What the user writes about the app, sent to the service team.
 */
class FeedbackActivity : CommonActivity() {

    override fun setViewLayout(): Int = R.layout.activity_feedback

    override fun initialize() {
        setAppBarTitle(R.string.feedback)
    }

    override fun bindEvent() {
        findViewById<View>(R.id.appBarLeftButton).setOnClickListener { onBackPressedSupport() }
        findViewById<View>(R.id.submit).setOnClickListener {
            // Trimmed, so whitespace-only input counts as empty.
            val content = findViewById<EditText>(R.id.feedbackInput).text.toString().trim()
            if (content.isEmpty()) {
                showCenterToast(R.string.plz_input_feedback)
                return@setOnClickListener
            }
            execute(rxLifeScope, {
                postRequest(Api.Feedback.UPLOAD_FEEDBACK_INFO, hashMapOf("uid" to UserConfigMMKV.user?.uid, "content" to content))
                    .toParser(object : ResultBodyParser<Any>() {}).await()
                showSuccessToast(R.string.feedback_sent)
                // Reached only when await returned without throwing, so after a failed post the
                // text stays in place to send again.
                finish()
            }, null, { showProgressDialog(R.string.sending) }, { dismissProgressDialog() })
        }
    }
}
