/*
 * Drives the weight screens under Robolectric against a fake backend rule, with a signed-in user
 * set in the config store before each test. Each test seeds the backend's account or records,
 * builds an activity, then polls with idleUntil until the loaded view reaches the expected state
 * before asserting. Control flows from the weight summary to manual input and the full record
 * list, and from the home screen's member card into the summary and its share panel.
 */
package com.solmetec.iben.module.data

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.solmetec.iben.Backend
import com.solmetec.iben.Host.click
import com.solmetec.iben.Host.idleUntil
import com.solmetec.iben.Host.next
import com.solmetec.iben.Host.row
import com.solmetec.iben.Host.text
import com.solmetec.iben.R
import com.solmetec.iben.common.SharePanelDialogFragment
import com.solmetec.iben.entity.User
import com.solmetec.iben.mmkv.AppConfigMMKV
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.data.weight.AllWeightDataActivity
import com.solmetec.iben.module.data.weight.InputWeightActivity
import com.solmetec.iben.module.data.weight.WeightDataSummaryXtActivity
import com.solmetec.iben.module.home.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class WeightTest {
    @get:Rule
    val backend = Backend()
    private val server get() = backend.server

    @Before
    fun signIn() {
        // Every test starts signed in as uid 10003; the share-panel test replaces this user before
        // building any activity.
        UserConfigMMKV.user = User(uid = "10003", token = "token-new")
    }

    @Test
    fun withoutRecordsTheEmptyItemShows() {
        val activity = Robolectric.buildActivity(WeightDataSummaryXtActivity::class.java).setup().get()
        // Loading is asynchronous, so the test waits until the chart area is hidden before
        // checking that the empty item took its place.
        idleUntil { !activity.findViewById<View>(R.id.chartAndDataLayout).isShown }
        assertTrue(activity.findViewById<View>(R.id.emptyWeightItem).isShown)
    }

    @Test
    fun aNewWeightShowsWithItsBmiAndAmongAllRecords() {
        server.account("10003")["height"] = 170.0
        // The record is stamped at midnight of today, formatted with Locale.US so the date digits
        // stay ASCII whatever the JVM locale.
        server.data.addRecord(mapOf("uid" to "10003", "type" to "weight", "time" to SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().time) + " 00:00", "value" to 70.0))
        val controller = Robolectric.buildActivity(WeightDataSummaryXtActivity::class.java).setup()
        val activity = controller.get()
        idleUntil { activity.text(R.id.subModuleData1) == "70.0" }
        // The BMI comes from the seeded height and weight: 70 / (1.70 × 1.70) ≈ 24.22, shown to
        // one decimal as 24.2.
        assertEquals("24.2", activity.text(R.id.currentBmi))

        click(activity, R.id.inputManually)
        val input = next<InputWeightActivity>()
        input.findViewById<EditText>(R.id.inputValue).setText("69.4")
        click(input, R.id.submit)
        idleUntil { input.isFinishing }
        // Pausing and resuming the original summary makes it load again, so the newer 69.4 reading
        // replaces 70.0.
        controller.pause().resume()
        idleUntil { activity.text(R.id.subModuleData1) == "69.4" }
        val trend = activity.findViewById<RecyclerView>(R.id.trendRecyclerView).adapter!!
        assertEquals(3, trend.itemCount)

        click(activity, R.id.hisData)
        val all = next<AllWeightDataActivity>()
        // The full list holds both the seeded reading and the typed one.
        idleUntil { all.findViewById<RecyclerView>(R.id.weightDataList).adapter!!.itemCount == 2 }
    }

    @Test
    fun theSummaryOpenedFromAMembersHomeCardSharesUnderTheirName() {
        AppConfigMMKV.setHasShowFirstUseGuide(true)
        UserConfigMMKV.user = User(uid = "10001", token = "token-alice")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val tabs = home.findViewById<TabLayout>(R.id.userTabLayout)
        idleUntil { tabs.tabCount == 3 }
        tabs.getTabAt(1)!!.select()
        val cards = home.findViewById<RecyclerView>(R.id.healthCardRecyclerView)
        // Waits for both the selected member's name and the full set of nine cards, since row 6
        // must exist before it can be clicked.
        idleUntil { home.text(R.id.currentUserName) == "Dad" && (cards.adapter?.itemCount ?: 0) == 9 }
        cards.row(6).performClick()
        // A single pass of idleUntil drains pending main-thread work so the activity start from
        // the click is recorded.
        idleUntil { true }
        val weight = next<WeightDataSummaryXtActivity>()
        assertTrue(weight.findViewById<View>(R.id.appBarRightButton).isShown)
        click(weight, R.id.appBarRightButton)
        idleUntil { weight.supportFragmentManager.fragments.any { it is SharePanelDialogFragment } }
        val panel = weight.supportFragmentManager.fragments.filterIsInstance<SharePanelDialogFragment>().single()
        // The title is passed as the failure message so a mismatch prints it.
        assertTrue(panel.shareTitle, panel.shareTitle!!.startsWith("Dad's Weight report"))
    }
}
