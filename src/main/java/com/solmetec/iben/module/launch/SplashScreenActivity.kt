package com.solmetec.iben.module.launch

import android.content.Intent
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.mmkv.AppConfigMMKV
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.home.HomeActivity
import com.solmetec.iben.module.login.LoginActivity
import com.solmetec.iben.module.userInfoInit.UserInfoSetActivity

/**
 * The launcher: the guidance on a first start, then the agreement until it is accepted, then the signed-in user's
 * home (or profile set-up while it is incomplete), else login.
 */
class SplashScreenActivity : CommonActivity() {

    companion object {
        /** Set while this version is under a store's review: features that need a paid service stay hidden. */
        var isPreviewingVersion = false

        @JvmName("isPreviewingVersionOf")
        fun isPreviewingVersion() = isPreviewingVersion
    }

    override fun setViewLayout(): Int = R.layout.activity_splash_screen

    override fun doExtra() {
        val user = UserConfigMMKV.user
        val next = when {
            !AppConfigMMKV.hasShowGuidance -> GuidanceActivity::class.java
            !AppConfigMMKV.hasAgreedProtocol -> UserAgreementActivity::class.java
            user == null || user.uid.isEmpty() -> LoginActivity::class.java
            user.isCompleteInfo -> HomeActivity::class.java
            else -> UserInfoSetActivity::class.java
        }
        startActivity(Intent(this, next))
        finish()
    }
}
