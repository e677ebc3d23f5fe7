/*
 * Exercises the blood-pressure screens: the daily summary with its counters and chart, the manual
 * input form, the daily list with its month picker, and a day's detail. Tests seed paired
 * systolic/diastolic records through value and value2, open the summary, and follow each started
 * activity with next. They poll with idleUntil because the data loads asynchronously. Two small
 * helpers read a TextView's text and collect every NumberPicker under a view.
 */
package com.solmetec.iben.module.data.bloodPressure

import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.data.LineData
import com.solmetec.iben.Backend
import com.solmetec.iben.Host.click
import com.solmetec.iben.Host.idleUntil
import com.solmetec.iben.Host.next
import com.solmetec.iben.Host.row
import com.solmetec.iben.Host.texts
import com.solmetec.iben.R
import com.solmetec.iben.module.data.day
import com.solmetec.iben.module.data.record
import com.solmetec.iben.module.data.signInAlice
import com.solmetec.iben.module.data.tapRow
import com.solmetec.iben.view.DoubleMarkerLineChart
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
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class BloodPressureTest {
    @get:Rule
    val backend = Backend()
    private val server get() = backend.server

    @Before
    fun setUp() = signInAlice()

    private fun summary() = Robolectric.buildActivity(BloodPressureDataSummaryXtActivity::class.java).setup().get()

    private fun TextView.shown() = text.toString()

    @Test
    fun readingsShowByDayAndATapOnTheChartShowsItsReading() {
        server.record("bp", day(0, "08:00"), 152, "value2" to 95)
        server.record("bp", day(0, "20:00"), 118, "value2" to 76)
        server.record("bp", day(1, "09:00"), 124, "value2" to 81)
        val activity = summary()
        val sbp = activity.findViewById<TextView>(R.id.sBp)
        // Polls until today's latest reading, the 20:00 one, is shown.
        idleUntil { sbp.shown() == "118mmHg" }
        // Of today's two readings only 152/95 is counted abnormal, giving 1 abnormal and 2
        // measurements.
        assertEquals("Abnormal\n1 times", activity.findViewById<TextView>(R.id.headAbnormalCount).shown())
        assertEquals("Measurements\n2 times", activity.findViewById<TextView>(R.id.headNormalCount).shown())
        val chart = activity.findViewById<DoubleMarkerLineChart>(R.id.bpDayChart)
        assertEquals(2, (chart.data as LineData).getDataSetByIndex(0).entryCount)
        // The chart needs a size before a touch can map to an entry; an up event near its left
        // edge picks the first reading, the one at 08:00.
        chart.layout(0, 0, 800, 400)
        val t = SystemClock.uptimeMillis()
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1f, 1f, 0))
        assertEquals("152mmHg", sbp.shown())
        assertEquals("95mmHg", activity.findViewById<TextView>(R.id.dBp).shown())
        // The previous day has only 124/81, so its abnormal count drops to 0.
        click(activity, R.id.previousDate)
        idleUntil { sbp.shown() == "124mmHg" }
        assertEquals("Abnormal\n0 times", activity.findViewById<TextView>(R.id.headAbnormalCount).shown())
    }

    @Test
    fun aManualReadingIsSavedAndShownAndAnEmptyFieldIsRefused() {
        val activity = summary()
        click(activity, R.id.headChartCenterButton)
        val input = next<InputBloodPressureActivity>()
        input.findViewById<EditText>(R.id.inputValue1).setText("131")
        // With the diastolic field empty the submit is refused with a toast and the form stays
        // open.
        click(input, R.id.submit)
        assertEquals("Please fill in every value", ShadowToast.getTextOfLatestToast())
        input.findViewById<EditText>(R.id.inputValue2).setText("84")
        click(input, R.id.submit)
        idleUntil { input.isFinishing }
        // A freshly built summary loads the saved reading from the backend.
        val again = summary()
        idleUntil { again.findViewById<TextView>(R.id.sBp).shown() == "131mmHg" }
        assertEquals("84mmHg", again.findViewById<TextView>(R.id.dBp).shown())
    }

    @Test
    fun aDayOfTheDailyListOpensItsDetail() {
        server.record("bp", day(0, "07:00"), 141, "value2" to 88)
        server.record("bp", day(0, "19:00"), 122, "value2" to 79)
        click(summary(), R.id.appBarCalendar)
        val list = next<BloodPressureDailyDataListActivity>()
        val rows = list.findViewById<RecyclerView>(R.id.dailyDataRecyclerView)
        idleUntil { rows.adapter!!.itemCount > 0 }
        // Days run in order, so today is the last row.
        rows.tapRow(rows.adapter!!.itemCount - 1)
        val detail = next<BloodPressureDailyDataActivity>()
        val info = detail.findViewById<TextView>(R.id.bpInfo)
        idleUntil { info.shown().isNotEmpty() }
        // Highest systolic and lowest diastolic come from different readings: 141 from the morning
        // one and 79 from the evening one.
        assertEquals("Measurements: 2 times;\nHighest systolic: 141mmHg;\nLowest diastolic: 79mmHg;\n", info.shown())
    }

    /**
     * Depth-first over the view tree, so pickers come back in layout order; the test destructures
     * the first two as year and month.
     */
    private fun pickers(view: View): List<NumberPicker> = when (view) {
        is NumberPicker -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { pickers(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theDailyListMovesToThePreviousMonthsDays() {
        // Pinning the day to the 10th before stepping back a month gives a date that exists in
        // every month and a fixed label such as "5/10 data".
        val earlier = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 10); add(Calendar.MONTH, -1) }
        server.record("bp", SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(earlier.time) + " 08:00", 128, "value2" to 82)
        click(summary(), R.id.appBarCalendar)
        val list = next<BloodPressureDailyDataListActivity>()
        click(list, R.id.dailyMonth)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val (year, month) = pickers(dialog.window!!.decorView)
        year.value = earlier.get(Calendar.YEAR)
        // Calendar months are zero-based while the picker shows 1–12, hence the +1.
        month.value = earlier.get(Calendar.MONTH) + 1
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val rows = list.findViewById<RecyclerView>(R.id.dailyDataRecyclerView)
        val label = "${month.value}/10 data"
        // Collects every text in every row, so the check below sees each label, not only the date
        // ones.
        val labels = { (0 until rows.adapter!!.itemCount).flatMap { texts(rows.row(it)) } }
        idleUntil { label in labels() }
        // Every label must belong to the picked month, so none of the current month's days remain.
        assertTrue(labels().toString(), labels().all { it.startsWith("${month.value}/") })
    }
}
