/*
 * Shows the login-help page, which has back, reset-password and call-service actions.
 */
package com.solmetec.iben.module.login

import android.content.Intent
import android.net.Uri
import android.view.View
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonFragment

class LoginQuestionFragment : CommonFragment() {
    override fun setViewLayout() = R.layout.fragment_login_question

    override fun initialize() {
        setAppBarTitle(R.string.have_login_question)
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.appBarLeftButton).setOnClickListener {
            // The app-bar button goes through the activity's back handling, so the same rules
            // apply as for the system back key.
            supportActivity.onBackPressedSupport()
        }
        requireView().findViewById<View>(R.id.resetPwdLayout).setOnClickListener {
            startActivity(Intent(supportActivity, ResetPwdActivity::class.java))
        }
        requireView().findViewById<View>(R.id.callServiceLayout).setOnClickListener {
            // ACTION_DIAL only opens the dialer with the number filled in. It places no call, so
            // no call permission is needed.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-000-0000"))
            startActivity(intent)
        }
    }
}
