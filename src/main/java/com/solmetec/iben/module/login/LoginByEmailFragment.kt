/*
 * Runs the e-mail side of the login screen, with two modes that the isRegister flag switches
 * between: password login, and registration by an e-mailed auth code. initialize prepares the
 * agreement link and the mode switch, and bindEvent wires every button. Registration first
 * verifies the code, then opens PwdSetFragment with the e-mail and code. Password login signs the
 * user in through App and opens either the home screen or the profile setup screen. Login,
 * registration and WeChat login all go through the agreement checkbox first, and if it is
 * unchecked a guide dialog ticks it before going on.
 */
package com.solmetec.iben.module.login

import android.content.Intent
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.rxLifeScope

import com.google.android.material.button.MaterialButton
import com.solmetec.iben.App
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonApp
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.entity.User
import com.solmetec.iben.module.home.HomeActivity
import com.solmetec.iben.module.launch.SplashScreenActivity
import com.solmetec.iben.module.userInfoInit.UserInfoSetActivity
import com.solmetec.iben.network.HttpKit
import com.solmetec.iben.network.ResultBodyDataParser
import com.solmetec.iben.network.ResultBodyParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.isRunning
import com.solmetec.iben.tools.pwdInputStyleChange
import com.solmetec.iben.tools.safeCancel
import com.solmetec.iben.tools.showCenterToast
import com.solmetec.iben.tools.showErrorToast
import com.solmetec.iben.tools.showSuccessToast
import com.solmetec.iben.wxapi.WXEntryActivity

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

class LoginByEmailFragment : CommonFragment() {

    /**
     * The cast happens on first access, so a host activity that is not a LoginActivity throws
     * ClassCastException the first time this is used.
     */
    private val loginActivity: LoginActivity by lazy { supportActivity as LoginActivity }

    override fun setViewLayout(): Int = R.layout.fragment_login_by_email

    override fun initialize() {
        // Reads the plain agreement text from the layout and replaces it with the spannable that
        // LoginActivity builds from it.
        requireView().findViewById<TextView>(R.id.agreement).text =
            loginActivity.getAgreementSpannable(requireView().findViewById<TextView>(R.id.agreement).text.toString())
        // LinkMovementMethod is needed for the clickable spans in the agreement text to respond to
        // taps.
        requireView().findViewById<TextView>(R.id.agreement).movementMethod = LinkMovementMethod.getInstance()
        // While the preview check is true the switch is hidden, so isRegister stays false and the
        // fragment only offers password login.
        requireView().findViewById<View>(R.id.switchEmailLogin).isVisible = !SplashScreenActivity.isPreviewingVersion()
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener { supportActivity.onBackPressedSupport() }
        requireView().findViewById<View>(R.id.phoneLoginBtn).setOnClickListener {
            replaceFragment(LoginByPhoneFragment(), false)
        }
        // Toggles between password login and e-mail registration by auth code
        requireView().findViewById<View>(R.id.switchEmailLogin).setOnClickListener {
            isRegister = !isRegister
            // Only one of the two inputs is visible at a time: the auth code in register mode, the
            // password in login mode. The click handler on loginBtn picks the action by the same
            // flag.
            requireView().findViewById<View>(R.id.authCodeInputLayout).isVisible = isRegister
            requireView().findViewById<View>(R.id.pwdInputLayout).isVisible = !isRegister
            requireView().findViewById<MaterialButton>(R.id.switchEmailLogin).setText(if (isRegister) R.string.to_login else R.string.email_register)
            requireView().findViewById<MaterialButton>(R.id.loginBtn).setText(if (isRegister) R.string.register else R.string.login)
        }
        requireView().findViewById<View>(R.id.pwdPreviewIcon).setOnClickListener {
            requireView().findViewById<EditText>(R.id.pwdInput).pwdInputStyleChange(requireView().findViewById<ImageView>(R.id.pwdPreviewIcon))
        }
        requireView().findViewById<View>(R.id.getAuthCode).setOnClickListener {
            // This only blocks taps while the countdown runs, and the countdown starts only after
            // a send succeeds, so a failed send can be retried at once.
            if (authCodeGetJob?.isRunning == true) return@setOnClickListener
            if (requireView().findViewById<EditText>(R.id.emailInput).text.isNullOrEmpty()) {
                showCenterToast(R.string.plz_input_email)
                return@setOnClickListener
            }
            rxLifeScope.execute({
                // setAssemblyEnabled(false) turns off the global parameter assembly for this
                // request, so every header it needs is added explicitly here.
                postRequest("/user/login/sendMailCode", hashMapOf(
                        "email" to requireView().findViewById<EditText>(R.id.emailInput).text.toString()))
                        .setAssemblyEnabled(false)
                        .addHeader("appId", "YOUR_APP_ID")
                        .addHeader("appSecret", "YOUR_APP_SECRET")
                        .addHeader("country", HttpKit.currentCountry)
                        .addHeader("deviceFlag", "e")
                        .addHeader("lang", HttpKit.currentLanguage)
                        .addHeader("version",HttpKit.appVersionName)
                        .toParser(object : ResultBodyParser<String>() {})
                        .await()
                // These lines run only if await returns without throwing, so a failed send shows
                // no success toast and starts no countdown.
                showSuccessToast(R.string.tip_email_auth_code_send_success)
                startGetAuthCodeCountDownJob()
            }, null, {
                // The progress dialog is shown before the request and dismissed in the last
                // lambda.
                showProgressDialog(R.string.operating)
            }, {
                dismissProgressDialog()
            })
        }
        requireView().findViewById<View>(R.id.loginBtn).setOnClickListener {
            if (isRegister) registerByAuthCode() else loginByPwd()
        }
        requireView().findViewById<View>(R.id.loginByWeChat).setOnClickListener {
            if (requireView().findViewById<CheckBox>(R.id.agreementCheck).isChecked) {
                WXEntryActivity.sendWeChatLoginReq()
            } else {
                AgreeGuideDialogFragment.show(parentFragmentManager) {
                    requireView().findViewById<CheckBox>(R.id.agreementCheck).isChecked = true
                    WXEntryActivity.sendWeChatLoginReq()
                }
            }

        }
    }


    /**
     * Starts as false, so the screen opens in password login mode.
     */
    private var isRegister = false
    /**
     * Holds the current countdown coroutine. Its running state is what blocks repeat auth code
     * requests.
     */
    private var authCodeGetJob: Job? = null


    private fun registerByAuthCode() {
        // The safe call plus isNullOrEmpty treat both a null and an empty field as missing.
        val emailInput = requireView().findViewById<EditText>(R.id.emailInput).text?.toString()
        if (emailInput.isNullOrEmpty()) {
            showErrorToast(R.string.plz_input_email)
            return
        }
        val authCodeInput = requireView().findViewById<EditText>(R.id.authCodeInput).text?.toString()
        if (authCodeInput.isNullOrEmpty()) {
            showErrorToast(R.string.plz_input_auth_code)
            return
        }
        rxLifeScope.launch {
            val result = getRequest("/user/login/mailCodeVerify", hashMapOf(
                    "email" to emailInput,
                    "verifyCode" to authCodeInput))
                    .toParser(object : ResultBodyParser<Any>() {})
                    .tryAwait()
            // tryAwait yields null on failure instead of throwing, so a network error and any code
            // other than 200 (for example 400) both end with the auth_code_error toast and no
            // navigation.
            if (result?.code != 200) {
                showErrorToast(R.string.auth_code_error)
                return@launch
            }
            val pwdSetFragment = PwdSetFragment()
            // PwdSetFragment receives the e-mail under arg1 and the verified code under arg2.
            pwdSetFragment.arguments = bundleOf(
                    "arg1" to emailInput,
                    "arg2" to authCodeInput
            )
            // The agreement check comes after the code is verified, so declining the dialog leaves
            // the code verified but no page opened.
            if (requireView().findViewById<CheckBox>(R.id.agreementCheck).isChecked) {
                start(pwdSetFragment)
            } else {
                AgreeGuideDialogFragment.show(parentFragmentManager, R.string.content_agree_guide_by_register) {
                    requireView().findViewById<CheckBox>(R.id.agreementCheck).isChecked = true
                    start(pwdSetFragment)
                }
            }
        }
    }


    private fun loginByPwd() {
        // The checks run in order: e-mail present, password present, then a password length of 6
        // to 16 inclusive. A 5-character password gets pwd_length_invalid, a 16-character one
        // passes, and a 17-character one fails.
        if (requireView().findViewById<EditText>(R.id.emailInput).text.isNullOrEmpty()) {
            showCenterToast(R.string.plz_input_email)
            return
        } else if (requireView().findViewById<EditText>(R.id.pwdInput).text.isNullOrEmpty()) {
            showCenterToast(R.string.plz_input_pwd)
            return
        } else if (requireView().findViewById<EditText>(R.id.pwdInput).text.length < 6 || requireView().findViewById<EditText>(R.id.pwdInput).text.length > 16) {
            showCenterToast(R.string.pwd_length_invalid)
            return
        }
        if (requireView().findViewById<CheckBox>(R.id.agreementCheck).isChecked) {
            login()
        } else {
            AgreeGuideDialogFragment.show(parentFragmentManager) {
                requireView().findViewById<CheckBox>(R.id.agreementCheck).isChecked = true
                login()
            }
        }
    }

    private fun login() {
        rxLifeScope.execute({
            // The e-mail and password are read when the request starts, so after the dialog they
            // are whatever the fields hold at that moment. ONLY_NETWORK skips any cache, and await
            // throws on failure, which skips sign-in and navigation.
            val user: User = postRequest("/user/login/login", hashMapOf(
                    "loginType" to 6,
                    "email" to requireView().findViewById<EditText>(R.id.emailInput).text.toString(),
                    "password" to requireView().findViewById<EditText>(R.id.pwdInput).text.toString()
            ), false, false, CacheMode.ONLY_NETWORK)
                    .toParser(object : ResultBodyDataParser<User>() {})
                    .await()
            (CommonApp.obtain() as App).onSignIn(user)
            // A user with complete info goes to HomeActivity, anyone else to UserInfoSetActivity.
            startActivity(Intent(supportActivity, if (user.isCompleteInfo) HomeActivity::class.java else UserInfoSetActivity::class.java))
            // Finishing the host activity means Back from the next screen does not return to
            // login.
            supportActivity.finish()
        }, null, {
            showProgressDialog(R.string.login_ing)
        }, {
            dismissProgressDialog()
        })
    }

    // Shows a 60 second countdown on the auth code button, then restores its label
    internal fun startGetAuthCodeCountDownJob() {
        // The previous job is cancelled first so that two loops never write to the same button
        // label.
        authCodeGetJob?.let { safeCancel(it) }
        authCodeGetJob = rxLifeScope.launch {
            // The range 0..59 runs 60 times, so the label shows 60s down to 1s at one-second
            // steps. Each label is the number, an "s", then the text of auth_code_get_count_down.
            for (i in 0..59) {
                requireView().findViewById<TextView>(R.id.getAuthCode).text = "${60 - i}s${R.string.auth_code_get_count_down.forString()}"
                delay(1000)
            }
            // Once the label is restored the job finishes, isRunning becomes false, and taps on
            // getAuthCode are accepted again.
            requireView().findViewById<TextView>(R.id.getAuthCode).setText(R.string.get_auth_code)
        }
    }
}
