/*
 * Tests the SpO2 summary screen for user 10003 with two readings seeded for today. The day tab
 * shows the latest reading, its label, the average and maximum, and one chart bar per reading.
 * Switching to the monthly tab reloads and folds the day into a single entry.
 */
package com.solmetec.iben.module.data

import android.app.Activity
import android.widget.TextView
import com.github.mikephil.charting.charts.BarChart
import com.google.android.material.tabs.TabLayout
import com.solmetec.iben.Backend
import com.solmetec.iben.Host.idleUntil
import com.solmetec.iben.Host.text
import com.solmetec.iben.R
import com.solmetec.iben.entity.User
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.data.spo2h.Spo2hDataSummaryActivity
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
class Spo2hTest {
    @get:Rule
    val backend = Backend()
    private val server get() = backend.server

    @Before
    fun signIn() {
        UserConfigMMKV.user = User(uid = "10003", token = "token-new")
    }

    @Test
    fun readingsShowAndATabChangeReloads() {
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().time)
        // Readings of 97 and 92 give an average of 94.5; below, the average text is expected to
        // start with 94% and the latest value to be the later 92.
        server.data.addRecord(mapOf("uid" to "10003", "type" to "spo2", "time" to "$day 00:10", "value" to 97))
        server.data.addRecord(mapOf("uid" to "10003", "type" to "spo2", "time" to "$day 00:20", "value" to 92))
        val activity = Robolectric.buildActivity(Spo2hDataSummaryActivity::class.java).setup().get()
        idleUntil { activity.text(R.id.dataPointTime) == "00:20" }
        assertEquals("92%", activity.text(R.id.subModuleData1))
        assertEquals(activity.getString(R.string.too_low), activity.text(R.id.spo2hLabel))
        assertTrue(activity.text(R.id.avgSpo2h).startsWith("94%"))
        assertTrue(activity.text(R.id.maxSpo2h).startsWith("97%"))
        // The daily chart has one entry per reading, here 2.
        assertEquals(2, activity.findViewById<BarChart>(R.id.chartDaily).data.entryCount)

        val tabs = activity.findViewById<TabLayout>(R.id.dateTabLayout)
        // Tab 2 is the monthly view: both readings share one day, so they form one entry, and the
        // point time becomes the day's date.
        tabs.selectTab(tabs.getTabAt(2))
        idleUntil { activity.findViewById<BarChart>(R.id.chartMonthly).data != null }
        assertEquals(1, activity.findViewById<BarChart>(R.id.chartMonthly).data.entryCount)
        assertEquals(day, activity.text(R.id.dataPointTime))
    }
}
