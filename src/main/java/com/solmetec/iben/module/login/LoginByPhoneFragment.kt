/*
 * Runs phone-number login inside LoginActivity, by SMS code or by password, and hands off to email
 * login, WeChat login and a help screen. Handlers set in bindEvent check the inputs, then need the
 * agreement checkbox; if it is unticked, AgreeGuideDialogFragment is shown and its callback ticks
 * the box before going on. Both login paths post to the same login endpoint with a different
 * loginType, parse a User and pass it to App.onSignIn. They then open the home screen or the
 * profile setup screen depending on isCompleteInfo, and finish the activity. A successful code
 * request starts a 60-second countdown job on the get-code button, and taps are ignored while that
 * job runs.
 */
package com.solmetec.iben.module.login

import android.content.Intent
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.lifecycle.rxLifeScope
import com.jstudio.jkit.StringKit
import com.solmetec.iben.App
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonApp
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.entity.User
import com.solmetec.iben.module.home.HomeActivity
import com.solmetec.iben.module.userInfoInit.UserInfoSetActivity
import com.solmetec.iben.network.HttpKit
import com.solmetec.iben.network.ResultBodyDataParser
import com.solmetec.iben.network.ResultBodyParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.isRunning
import com.solmetec.iben.tools.pwdInputStyleChange
import com.solmetec.iben.tools.safeCancel
import com.solmetec.iben.tools.showCenterToast
import com.solmetec.iben.tools.showErrorToast
import com.solmetec.iben.tools.showSuccessToast
import com.solmetec.iben.wxapi.WXEntryActivity
import kotlinx.android.synthetic.main.fragment_login_by_phone.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class LoginByPhoneFragment : CommonFragment() {

    /**
     * The cast happens on first use, in initialize, and throws ClassCastException if the host
     * activity is not a LoginActivity.
     */
    private val loginActivity by lazy {
        supportActivity as LoginActivity
    }

    /**
     * Starts true, so code login is the default until switchLoginBtn flips it; loginBtn reads it
     * to choose loginByAuthCode or loginByPwd.
     */
    private var isAuthCodeLogin = true

    /**
     * Keeps its reference after the countdown ends, so the click guard checks isRunning rather
     * than null.
     */
    private var authCodeGetJob: Job? = null

    override fun initialize() {
        // The activity builds a spannable from the current text; without the LinkMovementMethod
        // set next, its link spans would not react to taps.
        agreement.text = loginActivity.getAgreementSpannable(agreement.text.toString())
        agreement.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun setViewLayout(): Int {
        return R.layout.fragment_login_by_phone
    }

    override fun bindEvent() {
        appBarLeftButton.setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        switchLoginBtn.setOnClickListener {
            // 切换登录方式
            isAuthCodeLogin = !isAuthCodeLogin
            authCodeInputLayout.visibility = if (isAuthCodeLogin) View.VISIBLE else View.GONE
            pwdInputLayout.visibility = if (isAuthCodeLogin) View.GONE else View.VISIBLE
            // The label names the other mode: password login while in code mode, and code login
            // while in password mode.
            switchLoginBtn.setText(
                if (isAuthCodeLogin) {
                    R.string.login_by_pwd
                } else {
                    R.string.login_by_auth_code
                }
            )
        }
        pwdPreviewIcon.setOnClickListener {
            pwdInputStyleChange(pwdInput, pwdPreviewIcon)
        }
        getAuthCode.setOnClickListener {
            // A null or finished job lets the request through; a running countdown blocks
            // resending.
            if (authCodeGetJob?.let { isRunning(it) } == true) return@setOnClickListener
            // startGetAuthCodeCountDownJob is reached only after await returns, so a failed send
            // leaves the button ready for another try.
            execute(rxLifeScope, onExecuteAction = {
                val phoneNum = phoneInput.text.toString()
                if (!StringKit.isPhone(phoneNum)) {
                    showErrorToast(R.string.plz_input_correct_phone_num)
                    // Returning here skips both the request and the countdown, so an invalid
                    // number never locks the button.
                    return@execute
                }
                postRequest(
                    "/user/login/sendSmsCode",
                    hashMapOf(
                        "phone" to phoneNum,
                    )
                )
                    .setAssemblyEnabled(false)
                    .addHeader(
                        "appId",
                        "YOUR_APP_ID"
                    )
                    .addHeader(
                        "appSecret",
                        "YOUR_APP_SECRET"
                    )
                    .addHeader(
                        "country",
                        HttpKit.currentCountry
                    )
                    .addHeader(
                        "deviceFlag",
                        "e"
                    )
                    .addHeader(
                        "lang",
                        HttpKit.currentLanguage
                    )
                    .addHeader(
                        "version",
                        HttpKit.appVersionName
                    ).toParser(object : ResultBodyParser<String>() {}).await()
                showSuccessToast(R.string.tip_auth_code_send_success)
                startGetAuthCodeCountDownJob()
            }, onExecuteStart = {
                showProgressDialog(R.string.sending)
            }, onExecuteEnd = {
                dismissProgressDialog()
            })
        }
        emailLoginBtn.setOnClickListener {
            replaceFragment(LoginByEmailFragment(), false)
        }
        loginBtn.setOnClickListener {
            if (isAuthCodeLogin) {
                loginByAuthCode()
            } else {
                loginByPwd()
            }
        }
        loginByWeChat.setOnClickListener {
            // WeChat login needs the same agreement consent as the phone paths, and the dialog's
            // callback ticks the box before sending the request.
            if (agreementCheck.isChecked) {
                WXEntryActivity.sendWeChatLoginReq()
            } else {
                AgreeGuideDialogFragment.show(parentFragmentManager) {
                    agreementCheck.isChecked = true
                    WXEntryActivity.sendWeChatLoginReq()
                }
            }
        }
        questionBtn.setOnClickListener {
            start(LoginQuestionFragment())
        }
    }

    /**
     * Checks run in order: phone not empty, password not empty, password length 6 to 16 inclusive.
     * For example, 5 characters are rejected and 16 pass. Unlike the code request, the phone
     * format is not checked here.
     */
    private fun loginByPwd() {
        if (phoneInput.text.isNullOrEmpty()) {
            showCenterToast(R.string.plz_input_phone_num)
            return
        }
        if (pwdInput.text.isNullOrEmpty()) {
            showCenterToast(R.string.plz_input_pwd)
            return
        }
        if (!(6..16).contains(pwdInput.text.toString().length)) {
            showCenterToast(R.string.pwd_length_invalid)
            return
        }
        if (agreementCheck.isChecked) {
            pwdLogin()
        } else {
            AgreeGuideDialogFragment.show(parentFragmentManager) {
                agreementCheck.isChecked = true
                pwdLogin()
            }
        }
    }

    /**
     * Only non-emptiness is checked for the phone and the code, with no format check, before the
     * agreement gate.
     */
    private fun loginByAuthCode() {
        if (phoneInput.text.isNullOrEmpty()) {
            showCenterToast(R.string.plz_input_phone_num)
            return
        }
        if (authCodeInput.text.isNullOrEmpty()) {
            showCenterToast(R.string.plz_input_auth_code)
            return
        }
        if (agreementCheck.isChecked) {
            authCodeLogin()
        } else {
            AgreeGuideDialogFragment.show(parentFragmentManager) {
                agreementCheck.isChecked = true
                authCodeLogin()
            }
        }
    }

    /**
     * Sends loginType 2 with the SMS code. Cache is disabled and the mode is network-only, so an
     * earlier login response is never reused. Sign-in and navigation match pwdLogin.
     */
    private fun authCodeLogin() = execute(rxLifeScope, onExecuteAction = {
        val user =
            postRequest(
                "/user/login/login",
                hashMapOf<String, Any>().also {
                    it["loginType"] = 2
                    it["smsVerifyCode"] = authCodeInput.text.toString()
                    it["phone"] = phoneInput.text.toString()
                },
                enableEncrypt = false,
                enableCache = false,
                cacheMode = CacheMode.ONLY_NETWORK
            ).toParser(object : ResultBodyDataParser<User>() {}).await()
        (CommonApp.obtain() as App).onSignIn(user)
        startActivity(
            Intent(
                supportActivity,
                if (user.isCompleteInfo) {
                    // Users whose isCompleteInfo is false go to profile setup first instead of
                    // home.
                    HomeActivity::class.java
                } else {
                    UserInfoSetActivity::class.java
                }
            )
        )
        supportActivity.finish()
    }, onExecuteStart = {
        showProgressDialog(R.string.login_ing)
    }, onExecuteEnd = {
        dismissProgressDialog()
    })

    /**
     * Same flow as authCodeLogin, but loginType 1 sends the password in place of the SMS code.
     */
    private fun pwdLogin() = execute(rxLifeScope, onExecuteAction = {
        val user = postRequest(
            "/user/login/login",
            hashMapOf<String, Any>().also {
                it["loginType"] = 1
                it["password"] = pwdInput.text.toString()
                it["phone"] = phoneInput.text.toString()
            },
            enableEncrypt = false,
            enableCache = false,
            cacheMode = CacheMode.ONLY_NETWORK
        ).toParser(object : ResultBodyDataParser<User>() {}).await()
        (CommonApp.obtain() as App).onSignIn(user)
        startActivity(
            Intent(
                supportActivity,
                if (user.isCompleteInfo) {
                    HomeActivity::class.java
                } else {
                    UserInfoSetActivity::class.java
                }
            )
        )
        supportActivity.finish()
    }, onExecuteStart = {
        showProgressDialog(R.string.login_ing)
    }, onExecuteEnd = {
        dismissProgressDialog()
    })

    /**
     * Any earlier countdown is cancelled before launching a new one, so two loops never write the
     * button text at once.
     */
    private fun startGetAuthCodeCountDownJob() {
        authCodeGetJob?.apply {
            safeCancel(this)
        }
        authCodeGetJob = rxLifeScope.launch {
            // Each of the 60 passes waits one second, so the default label comes back after about
            // 60 seconds, unless rxLifeScope cancels the job first.
            repeat(60) {
                // The index counts up from 0, so the text goes from 60s on the first pass down to
                // 1s on the last, each followed by the countdown string.
                getAuthCode.text =
                    (60 - it).toString() + "s${forString(R.string.auth_code_get_count_down)}"
                delay(1000)
            }
            getAuthCode.setText(R.string.get_auth_code)
        }
    }
}
