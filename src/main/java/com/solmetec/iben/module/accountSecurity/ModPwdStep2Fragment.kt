/*
 * Second step of a password change: the user types a new password twice, it is checked locally,
 * and then it is posted to a reset endpoint together with the stored user's phone and a
 * verification code passed in as a fragment argument. The commit click runs the request in a
 * lifecycle-bound scope, with a progress dialog shown and dismissed through the start and end
 * callbacks. On success a toast is shown and the app's sign-out runs. No request is sent unless
 * inputCheck passes.
 */
package com.solmetec.iben.module.accountSecurity

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.rxLifeScope
import com.solmetec.iben.App
import com.solmetec.iben.BuildConfig
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonApp
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.HttpKit
import com.solmetec.iben.network.ResultBodyDataParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.pwdInputStyleChange
import com.solmetec.iben.tools.showErrorToast
import com.solmetec.iben.tools.showSuccessToast
import rxhttp.toParser

class ModPwdStep2Fragment : CommonFragment() {

    /**
     * Read lazily from the "arg1" argument on first use; if no arguments were set it is null and
     * is sent as a null verifyCode.
     */
    private val authCode by lazy { arguments?.getString("arg1") }

    override fun setViewLayout(): Int = R.layout.fragment_mod_pwd_step2

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }
        // Each preview icon toggles only its own input, passing that field and icon to
        // pwdInputStyleChange.
        requireView().findViewById<View>(R.id.pwdPreviewIcon1).setOnClickListener {
            val editText: EditText = requireView().findViewById(R.id.pwdInput1)
            val imageView: ImageView = requireView().findViewById(R.id.pwdPreviewIcon1)
            pwdInputStyleChange(editText, imageView)
        }
        requireView().findViewById<View>(R.id.pwdPreviewIcon2).setOnClickListener {
            val editText: EditText = requireView().findViewById(R.id.pwdInput2)
            val imageView: ImageView = requireView().findViewById(R.id.pwdPreviewIcon2)
            pwdInputStyleChange(editText, imageView)
        }
        requireView().findViewById<View>(R.id.commit).setOnClickListener {
            rxLifeScope.execute({
                // Returning here ends the block before any request is built.
                if (!inputCheck()) {
                    return@execute
                }
                val params = HashMap<String, Any?>()
                params["phone"] = UserConfigMMKV.user?.phone
                // Only the second field is sent; inputCheck has already required it to equal the
                // first.
                params["password"] = requireView().findViewById<EditText>(R.id.pwdInput2)
                    .text.toString()
                params["verifyCode"] = authCode
                // The response is parsed as a String result and awaited, so the toast and sign-out
                // below run only if the call completes without throwing.
                postRequest("/user/login/resetPwd", params)
                    .setAssemblyEnabled(false)
                    .addHeader("appId", BuildConfig.APP_ID)
                    .addHeader("appSecret", BuildConfig.APP_SECRET)
                    .addHeader("country", HttpKit.currentCountry)
                    .addHeader("deviceFlag", "e")
                    .addHeader("lang", HttpKit.currentLanguage)
                    .addHeader("version", HttpKit.appVersionName)
                    .toParser(object : ResultBodyDataParser<String>() {})
                    .await()
                showSuccessToast(R.string.mod_account_pwd_success)
                (CommonApp.obtain() as App).onSignOut()
            }, null, {
                showProgressDialog(R.string.loading)
            }, {
                dismissProgressDialog()
            })
        }
    }

    // 输入校验
    private fun inputCheck(): Boolean {
        // The text may be null, hence the safe call; isNullOrEmpty rejects both null and "".
        val newPwd = requireView().findViewById<EditText>(R.id.pwdInput1).text?.toString()
        if (newPwd.isNullOrEmpty()) {
            showErrorToast(R.string.plz_input_new_pwd)
            return false
        }
        val newPwdAgain = requireView().findViewById<EditText>(R.id.pwdInput2).text?.toString()
        if (newPwdAgain.isNullOrEmpty()) {
            showErrorToast(R.string.plz_input_new_pwd_again)
            return false
        }

        // The match check runs before the length check, so "abc" against "abcd" shows pwd_no_same
        // rather than the format hint.
        if (newPwd != newPwdAgain) {
            showErrorToast(R.string.pwd_no_same)
            return false
        }
        // 密码 6 - 16 个字符
        if (newPwd.length !in 6..16) {
            // The range is inclusive: 5 characters fail, 6 and 16 pass. Only newPwd is checked
            // because both are equal by now.
            showErrorToast(R.string.hint_pwd_format)
            return false
        }
        return true
    }

}
