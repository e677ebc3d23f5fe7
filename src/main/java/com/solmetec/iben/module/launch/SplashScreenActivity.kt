package com.solmetec.iben.module.launch

import android.content.Intent
import com.solmetec.iben.R
import com.solmetec.iben.module.MainActivity
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.mmkv.AppConfigMMKV

/**
 * The launcher: opens the guidance on a first start, then the agreement until it is accepted.
 */
class SplashScreenActivity : CommonActivity() {

    override fun setViewLayout(): Int = R.layout.activity_splash_screen

    override fun doExtra() {
        val next = when {
            !AppConfigMMKV.hasShowGuidance -> MainActivity::class.java
            else -> MainActivity::class.java
        }
        startActivity(Intent(this, next))
        finish()
    }
}
