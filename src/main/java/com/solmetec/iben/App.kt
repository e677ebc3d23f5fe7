/*
 * Application entry point that adds push set-up to the shared start-up, and swaps the stored user
 * and the push binding on sign-in and sign-out.
 */
package com.solmetec.iben

import android.content.Intent
import com.solmetec.iben.common.CommonApp
import com.solmetec.iben.entity.User
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.login.LoginActivity
import com.solmetec.iben.push.PushManager

class App : CommonApp() {

    override fun onCreate() {
        super.onCreate()
        // Runs after the base start-up, so MMKV and the network are already initialised when push
        // starts.
        PushManager.initializePush()
    }

    /** Keeps the signed-in user, whose token goes with every request from now on, and binds push to it. */
    fun onSignIn(user: User) {
        // Clears the previous account's stored settings first, so nothing of an earlier user is
        // left beside the new one.
        UserConfigMMKV.clear()
        UserConfigMMKV.user = user
        PushManager.bindPushTokenToUserId()
    }

    /** Forgets the user and returns to login, closing every other screen. */
    fun onSignOut() {
        PushManager.unbindTokenOfUser()
        UserConfigMMKV.clear()
        // NEW_TASK is required to start an activity from the application context, and CLEAR_TASK
        // together with it drops the existing back stack.
        startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }
}
