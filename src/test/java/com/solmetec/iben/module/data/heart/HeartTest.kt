/*
 * Checks the heart summary and daily detail against records seeded once in setUp: two heart rates
 * today and one on day(1), two PPG grades, one ECG and one HRV reading. The summary shows, for the
 * chosen day, the latest rate with a label, the highest rate, and the PPG and ECG counts. The
 * daily list leads to a detail screen that totals the same records.
 */
package com.solmetec.iben.module.data.heart

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solmetec.iben.Backend
import com.solmetec.iben.Host.click
import com.solmetec.iben.Host.idleUntil
import com.solmetec.iben.Host.next
import com.solmetec.iben.R
import com.solmetec.iben.module.data.day
import com.solmetec.iben.module.data.record
import com.solmetec.iben.module.data.signInAlice
import com.solmetec.iben.module.data.tapRow
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HeartTest {
    @get:Rule
    val backend = Backend()
    private val server get() = backend.server

    @Before
    fun setUp() {
        signInAlice()
        // Today's rates of 72 and 110 and the day(1) rate of 58 let the same summary show both a
        // fast and a slow label.
        server.record("heart_rate", day(0, "08:00"), 72)
        server.record("heart_rate", day(0, "09:30"), 110)
        server.record("heart_rate", day(1, "10:00"), 58)
        // The PPG grades differ, so the summary counts one normal and one abnormal.
        server.record("heart_ppg", day(0, "08:05"), 0, "grade" to "normal")
        server.record("heart_ppg", day(0, "09:35"), 0, "grade" to "af")
        server.record("heart_ecg", day(0, "08:10"), 0, "grade" to "SINUS_RHYTHM")
        server.record("hrv", day(0, "03:00"), 45, "grade" to "SINUS_RHYTHM")
    }

    private fun TextView.shown() = text.toString()

    @Test
    fun theDaysHeartDataShowAndAnotherDayReloadsThem() {
        val activity = Robolectric.buildActivity(HeartDataSummaryActivity::class.java).setup().get()
        val value = activity.findViewById<TextView>(R.id.heartRateValue)
        idleUntil { value.shown() == "110bpm" }
        assertEquals("Too fast", activity.findViewById<TextView>(R.id.heartRateLabel).shown())
        assertEquals("110\nHighest\n(bpm)\n", activity.findViewById<TextView>(R.id.maxHeartRate).shown())
        assertEquals("Normal\n1 times\n", activity.findViewById<TextView>(R.id.ppgNormalContent).shown())
        assertEquals("Abnormal\n1 times\n", activity.findViewById<TextView>(R.id.ppgAbNormalContent).shown())
        assertEquals("Normal\n1 times\n", activity.findViewById<TextView>(R.id.ecgNormalContent).shown())
        // The HRV value loads apart from the rate data, so it gets its own wait; its 45 shows with
        // one decimal.
        idleUntil { activity.findViewById<TextView>(R.id.hrvValue).shown() == "45.0" }
        assertEquals("Abnormal\n1 times", activity.findViewById<TextView>(R.id.headAbnormalCount).shown())
        // Stepping back one day leaves only the rate of 58.
        click(activity, R.id.previousDate)
        idleUntil { value.shown() == "58bpm" }
        assertEquals("Too slow", activity.findViewById<TextView>(R.id.heartRateLabel).shown())
    }

    @Test
    fun aDayOfTheDailyListOpensItsDetail() {
        click(Robolectric.buildActivity(HeartDataSummaryActivity::class.java).setup().get(), R.id.appBarCalendar)
        val list = next<HeartDailyDataListActivity>()
        val rows = list.findViewById<RecyclerView>(R.id.dailyDataRecyclerView)
        idleUntil { rows.adapter!!.itemCount > 0 }
        // Opens the last row, the day holding today's records, as the totals below show.
        rows.tapRow(rows.adapter!!.itemCount - 1)
        val detail = next<HeartDailyDataActivity>()
        val info = detail.findViewById<TextView>(R.id.hrMeasureInfo)
        // The test waits on the HRV line before reading any of the other lines.
        idleUntil { detail.findViewById<TextView>(R.id.hrvMeasureInfo).shown().isNotEmpty() }
        // The average covers today's two rates only: (72 + 110) / 2 = 91.
        assertEquals("2 times, highest 110, lowest 72, average 91", info.shown())
        assertEquals("2 in total", detail.findViewById<TextView>(R.id.ppgMeasureInfo).shown())
        assertEquals("Sinus rhythm: 1 times", detail.findViewById<TextView>(R.id.label2).shown())
        assertEquals("1 in total", detail.findViewById<TextView>(R.id.hrvMeasureInfo).shown())
    }
}
