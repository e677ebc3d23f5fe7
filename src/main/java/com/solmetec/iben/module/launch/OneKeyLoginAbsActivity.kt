/*
 * Chooses the login route for its subclasses. initPhoneNumAuth creates the carrier one-tap helper,
 * and startAuthPage uses it only when its environment check passes. Until initPhoneNumAuth runs,
 * phoneNumberAuth is null, accelerate does nothing and startAuthPage takes the fallback.
 */
package com.solmetec.iben.module.launch

import android.content.Intent
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.module.login.LoginActivity
import onekey.PhoneNumberAuth

/**
 * Base of the screens that lead to login: the carrier's one-tap login where it can run, else the phone login.
 */
abstract class OneKeyLoginAbsActivity : CommonActivity() {

    private var phoneNumberAuth: PhoneNumberAuth? = null

    fun initPhoneNumAuth() {
        phoneNumberAuth = PhoneNumberAuth(this)
    }

    fun accelerate() {
        phoneNumberAuth?.accelerateLoginPage()
    }

    /**
     * Opens login; [finishCurrent] closes this screen behind it. From the login page itself ([fromLoginPage])
     * there is no other login to open, so the login page closes.
     */
    fun startAuthPage(finishCurrent: Boolean = true, fromLoginPage: Boolean = false) {
        when {
            // The one-tap page opens over this screen, and finishCurrent is not applied on this
            // path.
            phoneNumberAuth?.checkEnvAvailable() == true -> phoneNumberAuth?.openAuthPage()
            fromLoginPage -> finish()
            else -> {
                startActivity(Intent(this, LoginActivity::class.java))
                if (finishCurrent) finish()
            }
        }
    }
}
