/*
 * Checks the goal settings screen. Goals load from the server into the step, sleep and calorie
 * fields, a slider drag raises the step goal, and confirm saves it to the server and to the stored
 * user before the screen finishes. dragToEnd lays out the whole window at a fixed 1080x1920 before
 * sending touches, so the slider has a real width to map them onto. The second test opens the
 * screen with arg1 true and only checks that saving closes it.
 */
package com.solmetec.iben.module.home.mine

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.google.android.material.slider.Slider
import com.solmetec.iben.Backend
import com.solmetec.iben.Host.click
import com.solmetec.iben.Host.idleUntil
import com.solmetec.iben.R
import com.solmetec.iben.entity.User
import com.solmetec.iben.mmkv.UserConfigMMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GoalTest {
    @get:Rule
    val backend = Backend()
    private val server get() = backend.server

    @Before
    fun setUp() {
        UserConfigMMKV.user = User(uid = "10001", phone = "13800000001", token = "token-alice")
    }

    private fun GoalSettingActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Drags [slider] to its right end, as a finger would. */
    private fun GoalSettingActivity.dragToEnd(slider: Slider) {
        window.decorView.run {
            // Exact specs fix the window size, so the slider's width is known when its touches are
            // mapped.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 1920)
        }
        // Both events share one timestamp, forming a single tap.
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            // An x of width minus one is the last pixel inside the slider, which maps to its
            // maximum.
            slider.dispatchTouchEvent(MotionEvent.obtain(time, time, action, slider.width - 1f, slider.height / 2f, 0))
    }

    @Test
    fun goalsComeFromTheStandInAndAreSaved() {
        val activity = Robolectric.buildActivity(GoalSettingActivity::class.java).setup().get()
        idleUntil { activity.text(R.id.stepGoal) == "8000" }
        assertEquals("8.0", activity.text(R.id.sleepLengthGoal))
        assertEquals("2000", activity.text(R.id.calGoal))
        activity.dragToEnd(activity.findViewById(R.id.stepSlider))
        // The slider's right end is 22000 steps.
        assertEquals("22000", activity.text(R.id.stepGoal))
        assertTrue(activity.findViewById<View>(R.id.confirm).isEnabled)
        click(activity, R.id.confirm)
        idleUntil { activity.isFinishing }
        // The server holds the value as a Long and the stored user holds it as an Int, so the two
        // assertions use different types.
        assertEquals(22000L, server.account("10001")["stepTarget"])
        assertEquals(22000, UserConfigMMKV.user?.stepTarget)
        // A new screen is checked right after setup with no wait, so the saved goal must be shown
        // at once.
        val again = Robolectric.buildActivity(GoalSettingActivity::class.java).setup().get()
        assertEquals("22000", again.text(R.id.stepGoal))
    }

    @Test
    fun goalsSavedFromTheGuidanceLeaveTheScreen() {
        // arg1 true starts the screen in the guidance mode.
        val intent = Intent(RuntimeEnvironment.getApplication(), GoalSettingActivity::class.java).putExtra("arg1", true)
        val activity = Robolectric.buildActivity(GoalSettingActivity::class.java, intent).setup().get()
        idleUntil { activity.text(R.id.stepGoal) == "8000" }
        activity.dragToEnd(activity.findViewById(R.id.stepSlider))
        click(activity, R.id.confirm)
        idleUntil { activity.isFinishing }
    }
}
