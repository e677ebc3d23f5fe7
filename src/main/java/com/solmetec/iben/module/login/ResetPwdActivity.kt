/*
 * Holds two independent flows on one screen. The code button checks the phone, asks the server to
 * send an SMS, then runs a 60-second countdown on its own label. The commit button checks the
 * fields and sends the phone, new password and code to reset. Each value is read from its field at
 * the moment of use through input, and a server refusal shows the server's message through
 * execute's default toast.
 */
package com.solmetec.iben.module.login

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import com.jstudio.jkit.StringKit
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.network.ResultBodyDataParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.isRunning
import com.solmetec.iben.tools.pwdInputStyleChange
import com.solmetec.iben.tools.safeCancel
import com.solmetec.iben.tools.showCenterToast
import com.solmetec.iben.tools.showErrorToast
import com.solmetec.iben.tools.showSuccessToast
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import rxhttp.toParser

/**
 * A forgotten password, set anew with a code sent to the account's phone, before signing in.
 */
class ResetPwdActivity : CommonActivity() {

    /**
     * The countdown started by the last successful send; while it runs, new code requests are
     * refused.
     */
    private var authCodeGetJob: Job? = null

    override fun setViewLayout(): Int = R.layout.activity_reset_pwd

    override fun initialize() {
        setAppBarTitle(R.string.reset_password)
    }

    private fun input(id: Int) = findViewById<EditText>(id).text.toString()

    override fun bindEvent() {
        findViewById<View>(R.id.appBarLeftButton).setOnClickListener { onBackPressedSupport() }
        findViewById<View>(R.id.pwdPreviewIcon).setOnClickListener {
            pwdInputStyleChange(findViewById(R.id.pwdInput), findViewById<ImageView>(R.id.pwdPreviewIcon))
        }
        findViewById<View>(R.id.getAuthCode).setOnClickListener {
            // Blocks a second SMS while the countdown is still on the label.
            if (authCodeGetJob?.isRunning() == true) return@setOnClickListener
            if (!StringKit.isPhone(input(R.id.phoneInput))) {
                showErrorToast(R.string.plz_input_correct_phone_num)
                return@setOnClickListener
            }
            execute(rxLifeScope, {
                val sent = postRequest("/user/login/sendResetSMS", hashMapOf("phone" to input(R.id.phoneInput), "type" to 7))
                    .toParser(object : ResultBodyDataParser<Boolean>() {}).await()
                // A false reply is a refusal without an error: no countdown starts and the button
                // stays usable.
                if (!sent) {
                    showErrorToast(R.string.tip_auth_code_send_fail)
                    return@execute
                }
                showSuccessToast(R.string.tip_auth_code_send_success)
                // Clears any earlier countdown so two loops never write to the same label.
                authCodeGetJob?.safeCancel()
                authCodeGetJob = rxLifeScope.launch {
                    // i runs from 0 to 59, showing 60s down to 1s for a second each; then the
                    // button's own text comes back.
                    for (i in 0 until 60) {
                        findViewById<TextView>(R.id.getAuthCode).text = "${60 - i}s${forString(R.string.auth_code_get_count_down)}"
                        delay(1000)
                    }
                    findViewById<TextView>(R.id.getAuthCode).setText(R.string.get_auth_code)
                }
            }, null, { showProgressDialog(R.string.sending) }, { dismissProgressDialog() })
        }
        findViewById<View>(R.id.commit).setOnClickListener {
            // Checked in this order, and only the first failure shows. The phone is checked here
            // only for being empty.
            when {
                input(R.id.phoneInput).isEmpty() -> showCenterToast(R.string.plz_input_phone_num)
                input(R.id.authCodeInput).isEmpty() -> showCenterToast(R.string.plz_input_auth_code)
                input(R.id.pwdInput).isEmpty() -> showCenterToast(R.string.plz_input_new_pwd)
                // 6 to 16 characters inclusive, the same range as sign-up.
                input(R.id.pwdInput).length !in 6..16 -> showCenterToast(R.string.hint_pwd_format)
                else -> execute(rxLifeScope, {
                    // The String reply is not used. A missing data parses to "", so a success
                    // without data still reaches the toast.
                    postRequest(
                        "/user/login/resetPwd",
                        hashMapOf("phone" to input(R.id.phoneInput), "password" to input(R.id.pwdInput), "verifyCode" to input(R.id.authCodeInput))
                    ).toParser(object : ResultBodyDataParser<String>() {}).await()
                    showSuccessToast(R.string.reset_password_success)
                    finish()
                }, null, { showProgressDialog(R.string.operating) }, { dismissProgressDialog() })
            }
        }
    }
}
