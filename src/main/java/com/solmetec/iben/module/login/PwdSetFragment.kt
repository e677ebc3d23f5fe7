/*
 * Collects the password, checks it, and sends the e-mail, code and password in one POST that
 * creates the account. The reply's user goes to the app's onSignIn before the next screen opens.
 * The whole host activity then finishes, so back does not return to the sign-up steps. Home opens
 * when the profile is complete; otherwise profile set-up opens.
 */
package com.solmetec.iben.module.login

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.rxLifeScope
import com.solmetec.iben.App
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonApp
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.entity.User
import com.solmetec.iben.module.home.HomeActivity
import com.solmetec.iben.module.userInfoInit.UserInfoSetActivity
import com.solmetec.iben.network.ResultBodyDataParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.pwdInputStyleChange
import com.solmetec.iben.tools.showCenterToast
import rxhttp.toParser

/**
 * The last step of e-mail sign-up: the password for the e-mail in arg1, verified by the code in arg2.
 */
class PwdSetFragment : CommonFragment() {

    override fun setViewLayout(): Int = R.layout.fragment_pwd_set

    override fun initialize() {
        setAppBarTitle(R.string.set_password)
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener { pop() }
        requireView().findViewById<View>(R.id.pwdPreviewIcon).setOnClickListener {
            pwdInputStyleChange(requireView().findViewById(R.id.pwdInput), requireView().findViewById<ImageView>(R.id.pwdPreviewIcon))
        }
        requireView().findViewById<View>(R.id.commit).setOnClickListener {
            // Not trimmed: spaces count toward the length and are sent as typed.
            val password = requireView().findViewById<EditText>(R.id.pwdInput).text.toString()
            if (password.isEmpty()) {
                showCenterToast(R.string.plz_input_pwd)
            } else if (password.length !in 6..16) {
                showCenterToast(R.string.pwd_length_invalid)
            } else {
                register(password)
            }
        }
    }

    private fun register(password: String) = execute(rxLifeScope, {
        val user = postRequest(
            "/user/login/register",
            hashMapOf("email" to arguments?.getString("arg1"), "verifyCode" to arguments?.getString("arg2"), "password" to password)
        ).toParser(object : ResultBodyDataParser<User>() {}).await()
        (CommonApp.obtain() as App).onSignIn(user)
        startActivity(Intent(supportActivity, if (user.isCompleteInfo) HomeActivity::class.java else UserInfoSetActivity::class.java))
        // Finishing the host activity, not just this fragment, takes every sign-up step off the
        // back stack.
        supportActivity.finish()
    }, null, {
        showProgressDialog(R.string.operating)
    }, {
        dismissProgressDialog()
    })
}
