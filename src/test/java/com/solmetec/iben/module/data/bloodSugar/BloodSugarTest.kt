/*
 * Covers the blood-sugar summary, its manual input, glucometer binding and the ketone history,
 * each under the user from signInAlice and a fake backend rule. Records carry a flag alongside the
 * value. The summary shows the latest reading, a daily highest, targets, and ketone and uric-acid
 * values, and it reloads when the period filter or date tab changes. Screens started from the
 * summary are taken with next, and state saved elsewhere is checked by building a fresh summary.
 */
package com.solmetec.iben.module.data.bloodSugar

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.solmetec.iben.Backend
import com.solmetec.iben.Host.click
import com.solmetec.iben.Host.idleUntil
import com.solmetec.iben.Host.next
import com.solmetec.iben.R
import com.solmetec.iben.module.data.bloodSugar.glucometer.BindGlucometerActivity
import com.solmetec.iben.module.data.bloodSugar.glucometer.GlucometerInfoActivity
import com.solmetec.iben.module.data.day
import com.solmetec.iben.module.data.record
import com.solmetec.iben.module.data.signInAlice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class BloodSugarTest {
    @get:Rule
    val backend = Backend()
    private val server get() = backend.server

    @Before
    fun setUp() = signInAlice()

    private fun summary() = Robolectric.buildActivity(BloodSugarDataSummaryXtActivity::class.java).setup().get()

    private fun TextView.shown() = text.toString()

    @Test
    fun theWeeksReadingsShowAndThePeriodFilterAndTheYearTabReloadThem() {
        server.record("bs", day(0, "07:30"), 5.4, "flag" to 3)
        server.record("bs", day(0, "13:00"), 9.1, "flag" to 2)
        val activity = summary()
        val value = activity.findViewById<TextView>(R.id.bsValue)
        // 9.1 is both the later reading and the day's highest.
        idleUntil { value.shown() == "9.1" }
        assertEquals("9.1mmol/L\nHighest", activity.findViewById<TextView>(R.id.maxBs).shown())
        // The targets load separately from the readings, so they get their own wait.
        idleUntil { activity.findViewById<TextView>(R.id.bsControlTarget1).shown() == "Fasting goal\n4.4-7.0" }
        // The ketone and uric-acid values are not seeded in this test, yet the summary shows them.
        assertEquals("0.3 mmol/L", activity.findViewById<TextView>(R.id.bkValue).shown())
        assertEquals("Normal", activity.findViewById<TextView>(R.id.bkFlag).shown())
        assertEquals("380.0 μmol/L", activity.findViewById<TextView>(R.id.uaValue).shown())
        // Clicking list position 3 in the period dialog narrows the shown reading to 5.4 and
        // changes the normal-range tip.
        click(activity, R.id.bsPeriod)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 3, 3)
        idleUntil { value.shown() == "5.4" }
        assertEquals("Normal fasting: 3.9–6.1 mmol/L", activity.findViewById<TextView>(R.id.bsNormalRangeTip).shown())
        // Tab index 2 switches to the year view, whose date label shows the current year and month
        // as yyyy-MM.
        activity.findViewById<TabLayout>(R.id.dateTabLayout).getTabAt(2)!!.select()
        val date = activity.findViewById<TextView>(R.id.bsDate)
        idleUntil { date.shown() == SimpleDateFormat("yyyy-MM", Locale.ROOT).format(Date()) }
        assertTrue(activity.findViewById<View>(R.id.bsYearChart).isShown)
    }

    @Test
    fun aManualReadingIsSavedAndShownAndAnEmptyFieldIsRefused() {
        val activity = summary()
        click(activity, R.id.headChartCenterButton)
        val input = next<InputBloodSugarActivity>()
        // A submit before any value is typed is refused with a toast.
        click(input, R.id.submit)
        assertEquals("Please fill in every value", ShadowToast.getTextOfLatestToast())
        input.findViewById<EditText>(R.id.inputValue1).setText("6.2")
        click(input, R.id.submit)
        idleUntil { input.isFinishing }
        // The new summary loads the saved 6.2 from the backend rather than reusing the first one.
        val again = summary()
        idleUntil { again.findViewById<TextView>(R.id.bsValue).shown() == "6.2" }
    }

    @Test
    fun aGlucometerIsBoundByItsNumberAndThenShown() {
        val activity = summary()
        val bindInfo = activity.findViewById<TextView>(R.id.glucometerBindInfo)
        idleUntil { bindInfo.shown() == "Bind glucometer" }
        click(activity, R.id.glucometerBindInfo)
        val bind = next<BindGlucometerActivity>()
        // The typed monitor number is echoed back by the info screen once bound.
        bind.findViewById<EditText>(R.id.monitorNumber).setText("GM20260001")
        click(bind, R.id.bindMonitor)
        idleUntil { bind.isFinishing }
        // The bound state is read when a summary loads, so a new one is built to see it.
        val again = summary()
        val bound = again.findViewById<TextView>(R.id.glucometerBindInfo)
        idleUntil { bound.shown() == "Glucometer bound" }
        click(again, R.id.glucometerBindInfo)
        val info = next<GlucometerInfoActivity>()
        assertEquals("Bound monitor: GM20260001", info.findViewById<TextView>(R.id.monitorInfo).shown())
    }

    @Test
    fun theKetoneReadingOpensItsHistory() {
        val activity = summary()
        // The ketone layout is clicked only after its value has loaded.
        idleUntil { activity.findViewById<TextView>(R.id.bkValue).shown().isNotEmpty() }
        click(activity, R.id.validBkDataLayout)
        val history = next<UcOrUaHistoryActivity>()
        val rows = history.findViewById<RecyclerView>(R.id.recordList)
        // One history row exists although no ketone record is seeded in this test.
        idleUntil { rows.adapter!!.itemCount == 1 }
        assertEquals("Blood ketone", history.findViewById<TextView>(R.id.appBarTitle).shown())
    }
}
