/*
 * Tests the sport summary screen for user 10003: today's steps and distance against the target,
 * and the year tab grouped by month. It also covers the footprint screen started from the summary,
 * first with location refused and then with location granted. Records and locations go onto the
 * server before the screen opens.
 */
package com.solmetec.iben.module.data

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.solmetec.iben.Backend
import com.solmetec.iben.Host.click
import com.solmetec.iben.Host.idleUntil
import com.solmetec.iben.Host.next
import com.solmetec.iben.Host.text
import com.solmetec.iben.R
import com.solmetec.iben.entity.User
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.data.sport.SportDataSummaryActivity
import com.solmetec.iben.module.home.mine.MyFootPrintActivity
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SportTest {
    @get:Rule
    val backend = Backend()
    private val server get() = backend.server

    @Before
    fun signIn() {
        UserConfigMMKV.user = User(uid = "10003", token = "token-new")
    }

    @Test
    fun stepsAndDistanceShowAgainstTheTargetAndTheYearTabByMonth() {
        val now = Calendar.getInstance().time
        // A distance of 6234 has to show as "6.23" with the km unit: 6234 / 1000 = 6.234, shown to
        // two decimals.
        server.data.addRecord(mapOf("uid" to "10003", "type" to "sport_step", "time" to SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now) + " 00:00", "value" to 9000, "distance" to 6234))
        val activity = Robolectric.buildActivity(SportDataSummaryActivity::class.java).setup().get()
        idleUntil { activity.text(R.id.stepCount) == "9000" }
        assertEquals("6.23", activity.text(R.id.distance))
        assertEquals(activity.getString(R.string.km), activity.text(R.id.distanceUnit))
        // The target loads on its own, so the test waits until the "--" placeholder is gone.
        idleUntil { !activity.text(R.id.stepCountTarget).contains("--") }

        val tabs = activity.findViewById<TabLayout>(R.id.dateTabLayout)
        // Tab 2 is the year view: the date label switches to the month, and the step count is that
        // month's total.
        tabs.selectTab(tabs.getTabAt(2))
        idleUntil { activity.text(R.id.stepCountDate) == SimpleDateFormat("yyyy-MM", Locale.US).format(now) }
        assertEquals("9000", activity.text(R.id.stepCount))
    }

    @Test
    fun footprintListsTheDaysPlacesOnceLocationIsAllowed() {
        // One location for today on the watch number, which the footprint list should show as one
        // item.
        server.watch.addLocation(mapOf("imei" to "860000000000033", "time" to SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().time) + " 00:00", "lat" to 31.23, "lon" to 121.47))
        val activity = Robolectric.buildActivity(SportDataSummaryActivity::class.java).setup().get()
        click(activity, R.id.sportFootPrintLayout)
        val refused = next<MyFootPrintActivity>()
        // The permission result is delivered straight to the activity as denied, so the tip must
        // show the refused text.
        refused.onRequestPermissionsResult(2, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(refused.getString(R.string.location_refused), refused.text(R.id.footPrintTip))

        // Once the permission is granted, a second footprint screen is opened and loads the day's
        // places.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        click(activity, R.id.sportFootPrintLayout)
        val footprint = next<MyFootPrintActivity>()
        val list = footprint.findViewById<RecyclerView>(R.id.footPrintList)
        idleUntil { list.adapter!!.itemCount == 1 }
        // The map is expected to hold two overlays once the list has its one item.
        assertEquals(2, footprint.findViewById<com.amap.api.maps.MapView>(R.id.mapView).map.overlays.size)
        assertEquals(View.GONE, footprint.findViewById<View>(R.id.footPrintTip).visibility)
    }
}
