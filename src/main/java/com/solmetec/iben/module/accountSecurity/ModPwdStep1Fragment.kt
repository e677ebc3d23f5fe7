/*
 * First step of a password change: it shows the stored user's phone number as read-only, requests
 * an SMS code for it, counts down 60 seconds on the send button, and hands the typed code to
 * ModPwdStep2Fragment. bindEvent wires the clicks. A successful send starts the countdown job, and
 * the send button ignores clicks while that job is running.
 */
package com.solmetec.iben.module.accountSecurity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.rxLifeScope
import com.jstudio.jkit.StringKit
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.ResultBodyDataParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.isRunning
import com.solmetec.iben.tools.safeCancel
import com.solmetec.iben.tools.showCenterToast
import com.solmetec.iben.tools.showErrorToast
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class ModPwdStep1Fragment : CommonFragment() {

    /**
     * Holds the countdown coroutine; while it is active a new SMS code cannot be requested.
     */
    private var authCodeGetJob: Job? = null

    override fun setViewLayout(): Int {
        return R.layout.fragment_mod_pwd_step1
    }

    override fun initialize() {
        val user = UserConfigMMKV.user
        // A null user leaves the field empty; the field is then disabled and dimmed, so the
        // request always uses the stored number.
        view?.findViewById<EditText>(R.id.phoneInput)!!.setText(user?.phone)
        view?.findViewById<EditText>(R.id.phoneInput)!!.isEnabled = false
        view?.findViewById<EditText>(R.id.phoneInput)!!.alpha = 0.5f
    }

    override fun bindEvent() {
        view?.findViewById<View>(R.id.appBarLeftButton)!!.setOnClickListener {
            supportActivity.onBackPressedSupport()
        }

        view?.findViewById<View>(R.id.getAuthCode)!!.setOnClickListener {
            // Comparing with true also treats a job that was never started (null) as not running.
            if (authCodeGetJob?.isRunning() != true) {
                rxLifeScope.execute({
                    val phone = view?.findViewById<EditText>(R.id.phoneInput)!!.text.toString()
                    // An invalid phone shows an error and ends the block with no request and no
                    // countdown.
                    if (!StringKit.isPhone(phone)) {
                        showErrorToast(R.string.plz_input_correct_phone_num)
                        return@execute
                    }
                    val apiResult =
                        postRequest(
                            "/user/login/sendResetSMS",
                            hashMapOf(
                                "phone" to phone,
                                "type" to 7
                            ),
                            false,
                            false,
                            CacheMode.ONLY_NETWORK
                        ).toParser(object : ResultBodyDataParser<Boolean>() {}).await()
                    // A false result shows an error and starts no countdown, so the user can retry
                    // at once.
                    if (!apiResult) {
                        showErrorToast(R.string.tip_auth_code_send_fail)
                        return@execute
                    }
                    startGetAuthCodeCountDownJob()
                }, null, {
                    // This dialog is closed by dismissProgressDialog in the next lambda.
                    showProgressDialog(R.string.operating)
                }, {
                    dismissProgressDialog()
                })
            }

        }

        view?.findViewById<View>(R.id.nextStep)!!.setOnClickListener {
            // Both fields are only checked for being non-empty; the code is not verified here and
            // goes to step two as "arg1".
            if (view?.findViewById<EditText>(R.id.phoneInput)!!.text.isNullOrEmpty()) {
                showCenterToast(R.string.plz_input_phone_num)
                return@setOnClickListener
            }
            if (view?.findViewById<EditText>(R.id.authCodeInput)!!.text.isNullOrEmpty()) {
                showCenterToast(R.string.plz_input_auth_code)
                return@setOnClickListener
            }
            val fragment = ModPwdStep2Fragment::class.java.newInstance()
            fragment.arguments =
                bundleOf("arg1" to view?.findViewById<EditText>(R.id.authCodeInput)!!.text.toString())
            start(fragment)
        }
    }


    /**
     * 获取验证码倒计时
     */
    fun startGetAuthCodeCountDownJob() {
        // Cancels any earlier countdown so that two loops never write the same label.
        authCodeGetJob?.safeCancel()
        authCodeGetJob = rxLifeScope.launch {
            // With i = 0 the label reads "60s…", and with i = 59 it reads "1s…". After the last
            // one-second delay the original text comes back, about 60 seconds in all.
            for (i in 0 until 60) {
                view?.findViewById<TextView>(R.id.getAuthCode)!!.text =
                    "${60 - i}s${forString(R.string.auth_code_get_count_down)}"
                delay(1000)
            }
            view?.findViewById<TextView>(R.id.getAuthCode)!!.setText(R.string.get_auth_code)
        }
    }
}
