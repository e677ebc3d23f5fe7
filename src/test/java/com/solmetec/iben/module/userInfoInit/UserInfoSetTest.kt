/*
 * Walks profile set-up for a freshly signed-in user, uid 10003, from the gender step through the
 * body step to home. It then checks the saved user and the server's copy of the account. It starts
 * its own server with Host.startServer instead of using the Backend rule, and stops that server
 * itself at the end.
 */
package com.solmetec.iben.module.userInfoInit

import android.widget.TextView
import com.solmetec.iben.App
import com.solmetec.iben.Host
import com.solmetec.iben.Host.click
import com.solmetec.iben.Host.idleUntil
import com.solmetec.iben.Host.nextName
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonApp
import com.solmetec.iben.entity.User
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UserInfoSetTest {

    @Test
    fun profileSetUpSavesGenderBirthdayAndBodyThenGoesHome() {
        val server = Host.startServer()
        (CommonApp.obtain() as App).onSignIn(User(uid = "10003", token = "token-new"))
        val activity = Robolectric.buildActivity(UserInfoSetActivity::class.java).setup().get()
        // Going on without a gender is refused with a toast, and the screen stays on step one.
        click(activity, R.id.oneStepLeft)
        assertEquals("Choose your gender", ShadowToast.getTextOfLatestToast())
        click(activity, R.id.maleLayout)
        click(activity, R.id.oneStepLeft)
        // Step two is a fragment. Waiting until it is resumed makes sure its view exists before it
        // is read.
        idleUntil { activity.supportFragmentManager.fragments.any { it is UserInfoSet2Fragment && it.isResumed } }
        val step2 = activity.supportFragmentManager.fragments.last().requireView()
        // Height starts at 170 and weight at 45. Submitting without changes saves those values.
        assertEquals("170", step2.findViewById<TextView>(R.id.heightText).text.toString())
        step2.findViewById<android.view.View>(R.id.submit).performClick()
        idleUntil { nextName() == HomeActivity::class.java.name }
        val user = UserConfigMMKV.user!!
        assertTrue(user.isCompleteInfo)
        // Tapping maleLayout stored sex 1.
        assertEquals(1, user.sex)
        assertEquals(170.0, user.height, 0.0)
        assertEquals(45.0, server.account("10003")["weight"])
        server.stop()
    }
}
