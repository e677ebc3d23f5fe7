/*
 * Checks where the splash screen leads, given the stored flags and user: guidance on first start,
 * then the agreement, login, profile setup or home. launch builds SplashScreenActivity, and
 * nextName reads the activity it started. Each step of laterStartsGoWhereTheUserLeftOff sets one
 * more piece of state and launches again, so the order of steps matters.
 */
package com.solmetec.iben.module.launch

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.solmetec.iben.Backend
import com.solmetec.iben.Host.click
import com.solmetec.iben.Host.next
import com.solmetec.iben.Host.nextName
import com.solmetec.iben.R
import com.solmetec.iben.entity.User
import com.solmetec.iben.mmkv.AppConfigMMKV
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.home.HomeActivity
import com.solmetec.iben.module.login.LoginActivity
import com.solmetec.iben.module.userInfoInit.UserInfoSetActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @get:Rule
    val backend = Backend()
    private val server get() = backend.server

    private fun launch() = Robolectric.buildActivity(SplashScreenActivity::class.java).setup()

    @Test
    fun firstStartShowsGuidanceWithStartUsingOnTheLastPageOnly() {
        launch()
        val guidance = next<GuidanceActivity>()
        val pager = guidance.findViewById<ViewPager2>(R.id.guidancePager)
        val startUsing = guidance.findViewById<View>(R.id.startUsing)
        assertEquals(3, pager.adapter!!.itemCount)
        // Pages are visited out of order, so the button must follow the current page and show only
        // on the last one, index 2.
        for (page in listOf(1, 0, 2)) {
            pager.currentItem = page
            // Runs the page-change callback before the check.
            ShadowLooper.idleMainLooper()
            assertEquals(page == 2, startUsing.visibility == View.VISIBLE)
        }
        click(guidance, R.id.startUsing)
        // Start using records the guidance as seen, finishes, and opens the agreement.
        assertTrue(AppConfigMMKV.hasShowGuidance)
        assertTrue(guidance.isFinishing)
        assertEquals(UserAgreementActivity::class.java.name, nextName())
    }

    @Test
    fun laterStartsGoWhereTheUserLeftOff() {
        AppConfigMMKV.hasShowGuidance = true
        launch()
        assertEquals(UserAgreementActivity::class.java.name, nextName())
        AppConfigMMKV.hasAgreedProtocol = true
        launch()
        assertEquals(LoginActivity::class.java.name, nextName())
        // A user without sex, birthday, height and weight is sent to profile setup.
        UserConfigMMKV.user = User(uid = "10003", token = "t")
        launch()
        assertEquals(UserInfoSetActivity::class.java.name, nextName())
        // With those fields filled in, the user goes straight home.
        UserConfigMMKV.user = User(uid = "10001", token = "t", sex = 0, birthday = "1990-05-12", height = 165.0, weight = 55.5)
        launch()
        assertEquals(HomeActivity::class.java.name, nextName())
    }
}
