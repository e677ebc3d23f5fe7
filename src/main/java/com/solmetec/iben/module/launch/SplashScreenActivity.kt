/*
 * Decides the first screen at every launch and closes itself at once. The version check runs
 * alongside on its own scope and leaves its answer in the companion fields for other screens to
 * read; the route does not wait for it. The route order is fixed: guidance, then agreement, then
 * sign-in, then profile completeness.
 */
package com.solmetec.iben.module.launch

import android.content.Intent
import androidx.core.content.pm.PackageInfoCompat
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.entity.VersionInfo
import com.solmetec.iben.mmkv.AppConfigMMKV
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.home.HomeActivity
import com.solmetec.iben.module.login.LoginActivity
import com.solmetec.iben.module.userInfoInit.UserInfoSetActivity
import com.solmetec.iben.network.Api
import com.solmetec.iben.network.ResultBodyDataParser
import com.solmetec.iben.network.getRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rxhttp.toParser
import rxhttp.tryAwait

/**
 * The launcher: the guidance on a first start, then the agreement until it is accepted, then the signed-in user's
 * home (or profile set-up while it is incomplete), else login.
 */
class SplashScreenActivity : CommonActivity() {

    companion object {
        /** Set while this version is under a store's review: features that need a paid service stay hidden. */
        var isPreviewingVersion = false

        /**
         * The property's getter already takes the JVM name isPreviewingVersion, so this function
         * needs another JVM name to compile.
         */
        @JvmName("isPreviewingVersionOf")
        fun isPreviewingVersion() = isPreviewingVersion

        /** The newer version the server offers, once the check at start has found one. */
        var latestVersionInfo: VersionInfo? = null

        /**
         * True only after a check found a higher versionCode; it stays as it was when the check
         * fails.
         */
        var hasNewVersion = false
    }

    override fun setViewLayout(): Int = R.layout.activity_splash_screen

    override fun doExtra() {
        checkVersion()
        val user = UserConfigMMKV.user
        val next = when {
            !AppConfigMMKV.hasShowGuidance -> GuidanceActivity::class.java
            !AppConfigMMKV.hasAgreedProtocol -> UserAgreementActivity::class.java
            // A stored user with an empty uid counts as signed out.
            user == null || user.uid.isEmpty() -> LoginActivity::class.java
            user.isCompleteInfo -> HomeActivity::class.java
            else -> UserInfoSetActivity::class.java
        }
        startActivity(Intent(this, next))
        finish()
    }

    /** Asks the server for the latest version, in the background: the start does not wait for it. */
    private fun checkVersion() {
        // Read as a long so it compares with the server's versionCode as one number.
        val current = PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0))
        // This scope is not bound to the activity, so the request keeps going after finish() and
        // still writes the companion fields.
        CoroutineScope(Dispatchers.Main).launch {
            val latest = getRequest(Api.Platform.GET_SYS_CONFIG_BY_KEY + "androidVersion", emptyMap())
                .toParser(object : ResultBodyDataParser<VersionInfo>() {}).tryAwait() ?: return@launch
            // Example: server 12 against app 11 gives true and keeps latest; 11 against 11 gives
            // false and clears latestVersionInfo.
            hasNewVersion = latest.versionCode > current
            latestVersionInfo = latest.takeIf { hasNewVersion }
        }
    }
}
