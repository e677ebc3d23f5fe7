/*
 * Confirmation screen for closing the user's account. The back and cancel buttons pop this
 * fragment. The close-account button opens an alert dialog, and confirming it posts the user id to
 * the close-account endpoint. After that, it shows a success toast and calls onSignOut on the
 * application object cast to App. A progress dialog covers the request, which runs in the
 * fragment's rxLifeScope.
 */
package com.solmetec.iben.module.accountSecurity

import android.view.View
import androidx.lifecycle.rxLifeScope
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonApp
import com.solmetec.iben.App
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.postRequest
import com.solmetec.iben.tools.newAlertDialog
import com.solmetec.iben.tools.showSuccessToast
import rxhttp.wrapper.cahce.CacheMode
import rxhttp.toParser

class LogOutConfirmFragment : CommonFragment() {

    override fun setViewLayout() = R.layout.fragment_logout_confirm

    override fun initialize() {
        setAppBarTitle(R.string.logout)
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener {
            pop()
        }
        requireView().findViewById<View>(R.id.cancel).setOnClickListener {
            pop()
        }
        requireView().findViewById<View>(R.id.cancelAccount).setOnClickListener {
            showConfirmDialog()
        }
    }

    private fun showConfirmDialog() {
        newAlertDialog(R.string.sure_to_logout, {
            execute(rxLifeScope, {
                val request = postRequest(
                    "/user/login/closeAccount",
                    hashMapOf("userId" to UserConfigMMKV.user?.uid),
                    false, false, CacheMode.ONLY_NETWORK
                )
                request.toParser(LogOutCloseAccountParser()).await()
                // Reached only if await returns without throwing; a failed request skips both the
                // toast and the sign-out.
                showSuccessToast(R.string.account_close_success)
                (CommonApp.obtain() as App).onSignOut()
            }, null, showProgress = {
                showProgressDialog(R.string.logout_account_ing)
            }, hideProgress = {
                dismissProgressDialog()
            })
        })
    }

}
