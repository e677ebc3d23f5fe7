/*
 * Tests the temperature summary screen for user 10003. Manual entry returns its time and reloads
 * that day, and the risk detail is gated behind member benefits. The daily list opens a day's
 * readings, and a reading shows to one decimal with its label. Readings are seeded on the server
 * for today, and screens started along the way are picked up with next.
 */
package com.solmetec.iben.module.data

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.solmetec.iben.Backend
import com.solmetec.iben.Host.click
import com.solmetec.iben.Host.idleUntil
import com.solmetec.iben.Host.next
import com.solmetec.iben.Host.nextName
import com.solmetec.iben.Host.text
import com.solmetec.iben.R
import com.solmetec.iben.common.VipOpenTipDialogFragment
import com.solmetec.iben.entity.User
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.data.temperature.InputTemperatureActivity
import com.solmetec.iben.module.data.temperature.TemperatureDailyDataActivity
import com.solmetec.iben.module.data.temperature.TemperatureDailyDataListActivity
import com.solmetec.iben.module.data.temperature.TemperatureDataSummaryXtActivity
import com.solmetec.iben.module.data.temperature.TemperatureRagingDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class TemperatureTest {
    @get:Rule
    val backend = Backend()
    private val server get() = backend.server

    @Before
    fun signIn() {
        UserConfigMMKV.user = User(uid = "10003", token = "token-new")
    }

    private fun open() = Robolectric.buildActivity(TemperatureDataSummaryXtActivity::class.java).setup().get()

    /**
     * Today's date followed by the hour with zero minutes, so today(0) ends in "00:00".
     */
    private fun today(hour: Int) = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().time) + String.format(" %02d:00", hour)

    @Test
    fun manualEntryReturnsItsTimeAndTheDayReloads() {
        val activity = open()
        // The day before has no reading, so the point time shows "--:--".
        click(activity, R.id.previousDate)
        idleUntil { activity.text(R.id.dataPointTime) == "--:--" }
        click(activity, R.id.headChartCenterButton)
        // peek keeps the request intent without taking it, because next below takes the started
        // activity.
        val request = shadowOf(activity).peekNextStartedActivityForResult().intent
        val input = next<InputTemperatureActivity>()
        click(input, R.id.submit)
        // An empty submit only shows the prompt toast; the screen must stay open.
        assertEquals(input.getString(R.string.plz_input_value), ShadowToast.getTextOfLatestToast())
        input.findViewById<EditText>(R.id.inputValue).setText("37.6")
        click(input, R.id.submit)
        idleUntil { input.isFinishing }
        val result = shadowOf(input).resultIntent
        shadowOf(activity).receiveResult(request, shadowOf(input).resultCode, result)
        // The result carries the reading's time in milliseconds under arg1, and the summary moves
        // to that day and time. The 37.6 entry is graded too_high.
        val time = result.getLongExtra("arg1", 0)
        idleUntil { activity.text(R.id.dataPointTime) == SimpleDateFormat("HH:mm", Locale.US).format(time) }
        assertEquals(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(time), activity.text(R.id.selectedDate))
        assertEquals(activity.getString(R.string.too_high), activity.text(R.id.tempLabel))
    }

    @Test
    fun riskDetailIsForMembersOnly() {
        server.data.addRecord(mapOf("uid" to "10003", "type" to "tw", "time" to today(0), "value" to 38.2))
        val activity = open()
        click(activity, R.id.tempLatestInfoLayout)
        // Without benefits, the tap opens the VIP dialog and starts no activity.
        idleUntil { activity.supportFragmentManager.fragments.any { it is VipOpenTipDialogFragment } }
        assertNull(nextName())

        // After the account gets a benefits entry, the same tap starts the detail screen, whose
        // list must fill.
        server.account("10003")["benefits"] = listOf(50)
        click(activity, R.id.tempLatestInfoLayout)
        idleUntil { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        val detail = next<TemperatureRagingDetailActivity>()
        idleUntil { detail.findViewById<RecyclerView>(R.id.ragingList).adapter!!.itemCount > 0 }
    }

    @Test
    fun theDailyListOpensADaysReadings() {
        // replace turns "00:00" into "00:10" and "00:20": two readings on one day.
        server.data.addRecord(mapOf("uid" to "10003", "type" to "tw", "time" to today(0).replace(":00", ":10"), "value" to 36.5))
        server.data.addRecord(mapOf("uid" to "10003", "type" to "tw", "time" to today(0).replace(":00", ":20"), "value" to 37.4))
        click(open(), R.id.appBarCalendar)
        val days = next<TemperatureDailyDataListActivity>()
        val list = days.findViewById<RecyclerView>(R.id.dailyDataRecyclerView)
        idleUntil { list.adapter!!.itemCount == 1 }
        // Measures and lays out the list so a view holder exists for position 0; without a layout
        // pass findViewHolderForAdapterPosition returns null.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val day = next<TemperatureDailyDataActivity>()
        idleUntil { day.findViewById<LineChart>(R.id.tempLineChart).data != null }
        assertEquals(2, day.findViewById<LineChart>(R.id.tempLineChart).data.entryCount)
        // The day screen shows the highest and lowest of the two readings: 37.4 and 36.5.
        assertEquals(day.getString(R.string.current_max_temp) + ": 37.4°C", day.text(R.id.maxTemp))
        assertEquals(day.getString(R.string.current_min_temp) + ": 36.5°C", day.text(R.id.minTemp))
    }

    @Test
    fun aReadingShowsToOneDecimal() {
        // A reading of 35.8 must show as "35.8°C" with the too_low label.
        server.data.addRecord(mapOf("uid" to "10003", "type" to "tw", "time" to today(0), "value" to 35.8))
        val activity = open()
        idleUntil { activity.text(R.id.subModuleData1) == "35.8°C" }
        assertEquals(activity.getString(R.string.too_low), activity.text(R.id.tempLabel))
    }
}
