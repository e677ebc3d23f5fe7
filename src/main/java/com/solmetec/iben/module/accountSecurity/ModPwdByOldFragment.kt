/*
 * Lets a user change their password by giving the old one and a new one. bindEvent wires the back
 * button, the two show/hide icons, the submit button and a link to the code-based flow. On submit,
 * inputCheck validates the fields, then the old password, new password and stored uid are posted
 * to the reset endpoint. The reply is turned into a Boolean by RestPwdResultParser: true shows a
 * success toast and signs out, false shows a failure toast.
 */
package com.solmetec.iben.module.accountSecurity

import android.view.View
import android.widget.EditText
import androidx.lifecycle.rxLifeScope
import com.solmetec.iben.App
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonApp
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.pwdInputStyleChange
import com.solmetec.iben.tools.showErrorToast
import com.solmetec.iben.tools.showSuccessToast
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class ModPwdByOldFragment : CommonFragment() {
    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener {
            supportActivity.onBackPressedSupport()
        }

        requireView().findViewById<View>(R.id.oldPwdPreviewIcon).setOnClickListener {
            pwdInputStyleChange(
                requireView().findViewById(R.id.oldPwdInput),
                requireView().findViewById(R.id.oldPwdPreviewIcon)
            )
        }

        requireView().findViewById<View>(R.id.newPwdPreviewIcon).setOnClickListener {
            pwdInputStyleChange(
                requireView().findViewById(R.id.newPwdInput),
                requireView().findViewById(R.id.newPwdPreviewIcon)
            )
        }

        requireView().findViewById<View>(R.id.commit).setOnClickListener {
            execute(rxLifeScope, {
                // Validation runs inside the execute block, so a failed check returns before any
                // request is sent.
                if (!inputCheck()) {
                    return@execute
                }
                // The uid comes from the cached user and is sent as null when no user is stored.
                val params = hashMapOf<String, Any?>(
                    "oldPassword" to requireView().findViewById<EditText>(R.id.oldPwdInput)?.text?.toString(),
                    "password" to requireView().findViewById<EditText>(R.id.newPwdInput)?.text?.toString(),
                    "uid" to UserConfigMMKV.user?.uid
                )
                val response = postRequest(
                    "/user/login/restPwdWithOldPwd", params, false, false,
                    CacheMode.ONLY_NETWORK
                )
                val success = response.toParser(RestPwdResultParser()).await()
                // After a successful change the current session is ended through App.onSignOut.
                if (success) {
                    showSuccessToast(R.string.mod_account_pwd_success)
                    (CommonApp.obtain() as App).onSignOut()
                } else {
                    showErrorToast(R.string.mod_pwd_fail)
                }
            }, null, {
                // These last two lambdas show and dismiss the loading dialog around the request.
                showProgressDialog(R.string.loading)
            }, {
                dismissProgressDialog()
            })
        }

        requireView().findViewById<View>(R.id.modByAuthCode).setOnClickListener {
            start(ModPwdStep1Fragment())
        }
    }


    /**
     * Checks stop at the first failure, so only one error toast appears; true only when every
     * check passes.
     */
    fun inputCheck(): Boolean {
        val oldPwd = requireView().findViewById<EditText>(R.id.oldPwdInput).text?.toString()
        if (oldPwd.isNullOrEmpty()) {
            showErrorToast(R.string.plz_input_old_pwd)
            return false
        }
        val newPwd = requireView().findViewById<EditText>(R.id.newPwdInput).text?.toString()
        if (newPwd.isNullOrEmpty()) {
            showErrorToast(R.string.plz_input_new_pwd)
            return false
        }
        // The range is inclusive: 6 or 16 characters pass, 5 or 17 fail; the old password gets no
        // length check.
        if (newPwd.length !in 6..16) {
            showErrorToast(R.string.hint_pwd_format)
            return false
        }
        return true
    }

    override fun setViewLayout(): Int = R.layout.fragment_mod_pwd_by_old
}
