/*
 * Tests the sleep summary screen for user 10003. Sleep stretches and SpO2 readings are seeded on
 * the server before the screen opens. The tests follow the day and week tabs and the previous-date
 * arrow, open the SpO2 screen from the night SpO2 row, and bind the summary adapter directly to
 * check each row's value and grade at the edges. Times are local wall-clock strings built from
 * now, so they move with the day the tests run.
 */
package com.solmetec.iben.module.data

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.BarChart
import com.google.android.material.tabs.TabLayout
import com.solmetec.iben.Backend
import com.solmetec.iben.Host.click
import com.solmetec.iben.Host.idleUntil
import com.solmetec.iben.Host.next
import com.solmetec.iben.R
import com.solmetec.iben.entity.SleepDurationStatistics
import com.solmetec.iben.entity.User
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.tools.toListStructure
import com.solmetec.iben.module.data.sleep.SleepDataSummaryXtActivity
import com.solmetec.iben.module.data.spo2h.Spo2hDataSummaryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
class SleepTest {
    @get:Rule
    val backend = Backend()
    private val server get() = backend.server

    @Before
    fun signIn() {
        UserConfigMMKV.user = User(uid = "10003", token = "token-new")
    }

    /**
     * Sets the hour and minute on a day daysAgo back; the current seconds stay in the Calendar,
     * but the pattern leaves them out.
     */
    private fun time(daysAgo: Int, hour: Int, minute: Int = 0) = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(
        Calendar.getInstance().apply {
            add(Calendar.DATE, -daysAgo)
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
        }.time
    )

    /** A stretch of the new user's sleep: [minutes] in [stage] (1 deep, 2 light, 3 REM, 4 awake). */
    private fun stretch(time: String, minutes: Int, stage: Int) =
        server.data.addRecord(mapOf("uid" to "10003", "type" to "sleep", "time" to time, "value" to minutes, "stage" to stage))

    private fun spo2h(time: String, value: Int) = server.data.addRecord(mapOf("uid" to "10003", "type" to "spo2", "time" to time, "value" to value))

    private fun open(): SleepDataSummaryXtActivity =
        Robolectric.buildActivity(SleepDataSummaryXtActivity::class.java).setup().get()

    private fun SleepDataSummaryXtActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun lastNightShowsAndTheWeekTabReloads() {
        // The stretches add up to 480 minutes, but the total must read 7h0min: the 60 awake
        // minutes at 04:00 are not counted.
        stretch(time(1, 23), 120, 1)
        stretch(time(0, 1), 180, 2)
        stretch(time(0, 4), 60, 4)
        stretch(time(0, 5), 120, 3)
        // One reading of 92 during the night is what the night SpO2 row and its too_low label
        // show.
        spo2h(time(0, 3), 92)
        val activity = open()
        idleUntil { activity.text(R.id.sleepTotalTime).isNotEmpty() }
        assertEquals("7h0min", activity.text(R.id.sleepTotalTime))
        assertFalse(activity.findViewById<View>(R.id.emptySleepItem).isShown)
        assertEquals("92", activity.text(R.id.nightSpo2hValue))
        assertEquals(activity.getString(R.string.too_low), activity.text(R.id.label))

        val tabs = activity.findViewById<TabLayout>(R.id.dateTabLayout)
        // Tab 1 shows the weekly chart, and the night SpO2 row is hidden there.
        tabs.selectTab(tabs.getTabAt(1))
        idleUntil { activity.findViewById<BarChart>(R.id.chartWeekly).data != null }
        assertTrue(activity.findViewById<BarChart>(R.id.chartWeekly).isShown)
        assertFalse(activity.findViewById<View>(R.id.validNightSpo2hItem).isShown)

        // The week before holds no records, so the empty item shows.
        click(activity, R.id.previousDate)
        idleUntil { activity.findViewById<View>(R.id.emptySleepItem).isShown }
    }

    @Test
    fun nightSpo2hRowOpensSpo2hOnTheSameTabAndDay() {
        // Yesterday's sleep and reading; the previous-date arrow below moves the day tab onto
        // them.
        stretch(time(1, 0), 420, 2)
        spo2h(time(1, 3), 97)
        val activity = open()
        click(activity, R.id.previousDate)
        idleUntil { activity.findViewById<View>(R.id.validNightSpo2hItem).isShown }
        click(activity, R.id.validNightSpo2hItem)
        val spo2h = next<Spo2hDataSummaryActivity>()
        // The SpO2 screen must open on tab 0 with the same selected date as the sleep screen.
        assertEquals(0, spo2h.findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition)
        assertEquals(activity.text(R.id.selectedDate), spo2h.findViewById<TextView>(R.id.selectedDate).text.toString())
    }

    /** The value and grade of each item row for [statistics], hidden rows as null; rows are bound to [holders] again and again. */
    private fun SleepDataSummaryXtActivity.rows(holders: MutableMap<Int, RecyclerView.ViewHolder>, statistics: SleepDurationStatistics): List<String?> {
        // Binds rows straight through the adapter without a layout pass, so the result does not
        // depend on a RecyclerView size.
        val adapter = findViewById<RecyclerView>(R.id.sleepDataList).adapter as SleepDataSummaryXtActivity.Companion.SleepDurationAdapter
        adapter.setData(statistics.toListStructure())
        return (0 until adapter.itemCount).map { position ->
            val holder = holders.getOrPut(position) { adapter.createViewHolder(FrameLayout(this), 0) }
            // bindViewHolder is typed on the adapter's own holder class, so the adapter is cast to
            // accept a plain ViewHolder.
            @Suppress("UNCHECKED_CAST")
            (adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, position)
            val view = holder.itemView
            // Rows whose layout is not VISIBLE count as hidden and give null.
            if (view.findViewById<View>(R.id.sleepItemLayout).visibility != View.VISIBLE) null
            else view.findViewById<TextView>(R.id.itemData).text.toString() + " " + view.findViewById<TextView>(R.id.itemGrade).text
        }
    }

    @Test
    fun itemGradesChangeAtTheirEdgesAndHiddenRowsComeBack() {
        val activity = open()
        val holders = mutableMapOf<Int, RecyclerView.ViewHolder>()
        // Durations are in seconds, with h one hour.
        val h = 3600
        assertEquals(
            listOf("6h Normal", "20% Normal", "55% High", "10% Normal", "2  times Normal"),
            activity.rows(holders, SleepDurationStatistics(allSleepTime = 6 * h, deepSleepTime = 6 * h / 5, lowSleepTime = 6 * h * 55 / 100, remSleepTime = 6 * h / 10, wakeCount = 2.0))
        )
        // One minute short: 5h59min is Low, 19% deep and 9% REM are Low, 54% light is Normal, and
        // 3 wakes are High.
        val short = 6 * h - 60
        assertEquals(
            listOf("5h59min Low", "19% Low", "54% Normal", "9% Low", "3  times High"),
            activity.rows(holders, SleepDurationStatistics(allSleepTime = short, deepSleepTime = short * 19 / 100, lowSleepTime = short * 54 / 100, remSleepTime = short * 9 / 100, wakeCount = 3.0))
        )
        assertEquals(
            listOf("10h Normal", "60% Normal", "30% Normal", "30% Normal", null),
            activity.rows(holders, SleepDurationStatistics(allSleepTime = 10 * h, deepSleepTime = 6 * h, lowSleepTime = 3 * h, remSleepTime = 3 * h))
        )
        // 10h1min and 61% deep are High. REM is left out, so its row hides, and the wake row comes
        // back with 1 wake.
        val long = 10 * h + 60
        assertEquals(
            listOf("10h1min High", "61% High", "39% Normal", null, "1  times Normal"),
            activity.rows(holders, SleepDurationStatistics(allSleepTime = long, deepSleepTime = long * 61 / 100, lowSleepTime = long * 39 / 100, wakeCount = 1.0))
        )
    }
}
