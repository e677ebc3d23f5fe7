/*
 * Drives the watch overview and its sub-screens for several members against the fake backend,
 * whose watch part records sent commands and per-device settings. overview opens the screen for a
 * member uid and waits for its header and function rows. tapRow and confirmDialog then click a
 * function by its label and accept the dialog it opens, idling the main looper after each.
 * Sub-screens are fragments inside the same activity, so topFragment tells which one is showing. A
 * reload is seen by returning to the overview and reading the activity's cached models, and
 * results are checked both on screen and in the backend's stored state.
 */
package com.solmetec.iben.module.device

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.MapView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.solmetec.iben.Backend
import com.solmetec.iben.Host
import com.solmetec.iben.Host.click
import com.solmetec.iben.Host.idleUntil
import com.solmetec.iben.R
import com.solmetec.iben.entity.User
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.device.l18mf5.JiAiFSeriesSleepTimeFragment
import com.solmetec.iben.module.fence.FenceSettingActivity
import com.solmetec.iben.module.scan.ScanQRCodeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WatchTest {
    @get:Rule
    val backend = Backend()
    private val server get() = backend.server

    @Before
    fun setUp() {
        // The signed-in user's phone number is set too; some tests switch to another user before
        // opening a screen.
        UserConfigMMKV.user = User(uid = "10001", phone = "13800000001", token = "token-alice")
    }

    /** The watch overview of [member], once filled. */
    private fun overview(member: String): UserWatchInfoActivity {
        // The member whose watch is shown goes in the arg1 extra.
        val intent = Intent(RuntimeEnvironment.getApplication(), UserWatchInfoActivity::class.java).putExtra("arg1", member)
        val activity = Robolectric.buildActivity(UserWatchInfoActivity::class.java, intent).setup().get()
        // Both the header time and the function list must be filled, since tests tap rows right
        // after this returns.
        idleUntil { activity.text(R.id.latestTime).isNotEmpty() && activity.functionRows().isNotEmpty() }
        return activity
    }

    /**
     * Returns an empty string for a missing view or null text, so polling predicates can run
     * before the layout exists.
     */
    private fun Activity.text(id: Int) = findViewById<TextView>(id)?.text?.toString().orEmpty()

    /** The function rows laid out, by label. */
    private fun Activity.functionRows(): Map<String, View> {
        val list = findViewById<RecyclerView>(R.id.watchFunRecyclerView) ?: return emptyMap()
        // A tall fixed size lays out every row at once, so rows far down the list are children
        // too.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 8000)
        // Only children with a function name are kept, keyed by that label; a repeated label keeps
        // the last row.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .filter { it.findViewById<TextView>(R.id.functionName) != null }
            .associateBy { it.findViewById<TextView>(R.id.functionName).text.toString() }
    }

    private fun Activity.tapRow(label: Int) {
        // Takes a string resource so the key matches the label as the app renders it; getValue
        // throws if no row has it.
        functionRows().getValue(getString(label)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun confirmDialog() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The last visible fragment in the manager's list is taken as the one on top.
     */
    private fun topFragment(activity: UserWatchInfoActivity) = activity.supportFragmentManager.fragments.last { it.isVisible }

    @Test
    fun ownL18WatchIsShownFromTheServer() {
        val activity = overview("10001")
        assertEquals("My health watch", activity.text(R.id.appBarTitle))
        assertEquals("iBen Watch L18", activity.text(R.id.watchName))
        assertEquals("Device No.: 860000000000018", activity.text(R.id.watchImei))
        assertEquals("Last location: Civic Centre, Futian, Shenzhen", activity.text(R.id.latestLocation))
        // The right-hand app-bar text is hidden on the user's own watch and shown for a member's,
        // as the next test checks.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.appBarRightText).visibility)
        assertTrue(activity.functionRows().keys.containsAll(listOf("Sleep time", "Only contacts may call", "Restart watch")))
        assertEquals("IBEN-L18", activity.modelInfo?.product)
        // The settings model keeps times as HHmm without a colon; the sleep screen shows this one
        // as 22:30.
        assertEquals("2230", activity.l18Setting?.sleepTimeStart)
    }

    @Test
    fun membersMf2WatchIsShownWithItsOwnFunctions() {
        val activity = overview("10002")
        assertEquals("Dad's watch", activity.text(R.id.appBarTitle))
        assertEquals("iBen Watch MF2", activity.text(R.id.watchName))
        assertEquals("Last location: Shenzhen Bay Park, Nanshan, Shenzhen", activity.text(R.id.latestLocation))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.appBarRightText).visibility)
        assertTrue(activity.functionRows().keys.containsAll(listOf("Find watch", "Factory reset", "PPG")))
        assertFalse(activity.functionRows().containsKey("Sleep time"))
        assertEquals(1, activity.alertConfig?.heartSwitch)
    }

    @Test
    fun restartIsSentToTheWatch() {
        val activity = overview("10001")
        activity.tapRow(R.string.restart_device)
        confirmDialog()
        idleUntil { server.watch.commands().isNotEmpty() }
        assertEquals("restart", server.watch.commands().last()["command"])
        // Each recorded command carries the command name and the watch's IMEI.
        assertEquals("860000000000018", server.watch.commands().last()["imei"])
        idleUntil { ShadowToast.getTextOfLatestToast() == "Command sent" }
    }

    @Test
    fun aShutDownWatchTakesNoMoreCommands() {
        val activity = overview("10002")
        activity.tapRow(R.string.remote_shut_down)
        confirmDialog()
        idleUntil { server.watch.commands().size == 1 }
        activity.tapRow(R.string.find_device)
        // The find command after shutdown is still recorded, as the count of two shows, while the
        // device stays reported offline.
        confirmDialog()
        idleUntil { server.watch.commands().size == 2 }
        assertEquals("0", server.watch.deviceOf("10002")!!["online"].toString())
    }

    @Test
    fun whiteListToggleChangesTheWatch() {
        val activity = overview("10001")
        activity.functionRows().getValue("Only contacts may call").findViewById<SwitchMaterial>(R.id.functionToggle).performClick()
        // Numbers in the stored settings compare as Long, hence 1L.
        idleUntil { settings("10001")["white"] == 1L }
        // a refresh of the overview shows the switch on and sends nothing more
        topFragment(activity).onResume()
        idleUntil { activity.functionRows().getValue("Only contacts may call").findViewById<SwitchMaterial>(R.id.functionToggle).isChecked }
        // Draining the looper once more lets any command the refresh would trigger reach the
        // backend before the count is taken.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, server.watch.commands().size)
    }

    @Suppress("UNCHECKED_CAST")
    private fun settings(uid: String) = server.watch.deviceOf(uid)!!["settings"] as Map<String, Any?>

    /** Asks to change the watch and types [number] on the scan screen; returns the overview. */
    private fun changeTo(member: String, number: String): UserWatchInfoActivity {
        val activity = overview(member)
        click(activity, R.id.changeWatch)
        confirmDialog()
        // The overview starts the scanner for a result; Robolectric does not run it, so the test
        // builds it from the same intent and hands its result back.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ScanQRCodeActivity::class.java.name, started.intent.component!!.className)
        val scan = Robolectric.buildActivity(ScanQRCodeActivity::class.java, started.intent).setup().get()
        scan.findViewById<EditText>(R.id.watchNumInput).setText(number)
        click(scan, R.id.confirm)
        // Confirming a typed number finishes the scanner with its result set.
        assertTrue(scan.isFinishing)
        shadowOf(activity).receiveResult(started.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun changeToAnUnknownWatchIsRefused() {
        changeTo("10001", "123456789")
        idleUntil { ShadowToast.getTextOfLatestToast() == "Change failed" }
        // More than one toast appears on the way, and the last one reports the failure.
        assertTrue(ShadowToast.shownToastCount() >= 2)
        // The refused change leaves the stored IMEI as it was.
        assertEquals("860000000000018", server.watch.deviceOf("10001")!!["imei"])
    }

    @Test
    fun ownWatchIsChangedToAFreeOne() {
        val activity = changeTo("10001", "860000000000019")
        idleUntil { topFragment(activity) is UserWatchResultFragment }
        assertEquals("860000000000019", server.watch.deviceOf("10001")!!["imei"])
    }

    @Test
    fun membersWatchIsUnboundWithTheSmsCode() {
        val activity = overview("10002")
        click(activity, R.id.unbindWatch)
        confirmDialog()
        // The phone field is prefilled with the member's number.
        assertEquals("13800000002", activity.text(R.id.phoneInput))
        click(activity, R.id.getAuthCode)
        idleUntil { server.code("13800000002") != null }
        // Picks 000000 unless it happens to be the real code, and 111111 otherwise, so this
        // attempt is always wrong.
        activity.findViewById<EditText>(R.id.authCodeInput).setText("000000".takeIf { it != server.code("13800000002") } ?: "111111")
        click(activity, R.id.nextStep)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Unbind failed" }
        activity.findViewById<EditText>(R.id.authCodeInput).setText(server.code("13800000002"))
        click(activity, R.id.nextStep)
        idleUntil { topFragment(activity) is UserWatchResultFragment }
        assertEquals("Unbound", activity.text(R.id.resultTitle))
        // A successful unbind removes the member's device from the backend.
        assertNull(server.watch.deviceOf("10002"))
        click(activity, R.id.finish)
        assertTrue(activity.isFinishing)
    }

    /** Picks [hour]:00 in the open time picker. */
    private fun pickTime(hour: Int) {
        val dialog = ShadowDialog.getLatestDialog() as android.app.TimePickerDialog
        // Sets the hour with minute 0 and accepts, as a user confirming the picker would.
        dialog.updateTime(hour, 0)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun l18SleepTimeIsSavedAndShownAgainAfterTheReload() {
        val activity = overview("10001")
        activity.tapRow(R.string.sleep_time)
        assertTrue(topFragment(activity) is JiAiFSeriesSleepTimeFragment)
        assertEquals("22:30", activity.text(R.id.startSleepTime))
        click(activity, R.id.startSleepTime)
        pickTime(20)
        // 20:00 is outside the allowed bedtime range, so a toast refuses it and the shown start
        // stays 22:30.
        assertEquals("Bedtime must be 21:00–23:59", ShadowToast.getTextOfLatestToast())
        assertEquals("22:30", activity.text(R.id.startSleepTime))
        click(activity, R.id.endSleepTime)
        pickTime(6)
        click(activity, R.id.saveSetting)
        idleUntil { topFragment(activity) is UserWatchInfoFragment }
        // Times are stored without a colon, so 06:00 becomes 0600.
        assertEquals("0600", settings("10001")["sleepTimeEnd"])
        // The overview reloads its settings on return, so reopening the screen shows the saved end
        // time.
        idleUntil { activity.l18Setting?.sleepTimeEnd == "0600" }
        activity.tapRow(R.string.sleep_time)
        assertEquals("06:00", activity.text(R.id.endSleepTime))
    }

    @Test
    fun mf2AlarmIsSavedAndShownAgainAfterTheReload() {
        // Switches to the member's own account for this test.
        UserConfigMMKV.user = User(uid = "10002", phone = "13800000002", token = "token-bob")
        val activity = overview("10002")
        activity.tapRow(R.string.alarm_settings)
        // A lambda so that every call fetches the newest dialog, since each addItem click opens a
        // fresh one.
        val input = { (ShadowDialog.getLatestDialog() as AlertDialog) }
        click(activity, R.id.addItem)
        ((input().window!!.decorView as ViewGroup).findEditText()).setText("25:00")
        input().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // 25:00 is not a valid HH:mm time and is refused with a toast.
        assertEquals("Enter a time as HH:mm", ShadowToast.getTextOfLatestToast())
        click(activity, R.id.addItem)
        ((input().window!!.decorView as ViewGroup).findEditText()).setText("21:30")
        input().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The new alarm is appended to the existing one, joined by a comma.
        idleUntil { settings("10002")["alarms"] == "07:00,21:30" }
        // Going back returns to the overview, which reloads the settings it caches.
        activity.onBackPressed()
        idleUntil { activity.mf2Setting?.alarms == "07:00,21:30" }
        activity.tapRow(R.string.alarm_settings)
        // Only texts with a colon are kept, dropping labels that are not times.
        assertEquals(listOf("07:00", "21:30"), Host.texts(activity.findViewById(R.id.listRecyclerView)).filter { it.contains(":") })
    }

    /**
     * Depth-first search for the first EditText. runCatching skips groups without one, because
     * firstNotNullOf throws when nothing matches; the top-level call still throws when the whole
     * tree has none.
     */
    private fun ViewGroup.findEditText(): EditText = (0 until childCount).map { getChildAt(it) }.firstNotNullOf {
        it as? EditText ?: (it as? ViewGroup)?.let { g -> runCatching { g.findEditText() }.getOrNull() }
    }

    @Test
    fun aNicknameEditedForAMemberOrOneselfStaysAfterTheReload() {
        // Runs once for a member's watch and once for the user's own.
        for ((member, name) in listOf("10002" to "Papa", "10001" to "Ally")) {
            val activity = overview(member)
            click(activity, R.id.nickNameLayout)
            val input = ShadowDialog.getLatestDialog() as AlertDialog
            (input.window!!.decorView as ViewGroup).findEditText().setText(name)
            input.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idleUntil { activity.text(R.id.nickName) == name }
            // A second, freshly opened overview shows the name, so it was saved and not only set
            // on screen.
            assertEquals(name, overview(member).text(R.id.nickName))
        }
    }

    @Test
    fun mf3AlertSwitchIsSavedAndShownAgainAfterTheReload() {
        UserConfigMMKV.user = User(uid = "10003", phone = "13800000003", token = "token-new")
        val activity = overview("10003")
        activity.tapRow(R.string.alert_reminder)
        val list = activity.findViewById<RecyclerView>(R.id.alertRecyclerView)
        // measure(0, 0) is unspecified in both directions; the layout then gives the rows room so
        // that position 2 gets a view holder.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.functionToggle).performClick()
        // The server stores the switch as a Long, while the app's model compares it as an Int.
        idleUntil { server.watch.config("10003")["twSwitch"] == 1L }
        activity.onBackPressed()
        idleUntil { activity.alertConfig?.twSwitch == 1 }
    }

    @Test
    fun footprintsOfADayAreDrawnOnTheMap() {
        val activity = overview("10001")
        activity.tapRow(R.string.check_foot_print)
        val map = activity.findViewById<MapView>(R.id.mapView).map
        // Steps one day at a time towards the wanted date; yyyy-MM-dd strings compare in date
        // order, so comparing the strings picks the direction.
        while (activity.text(R.id.footPrintDate) != "2026-12-15") {
            click(activity, if (activity.text(R.id.footPrintDate) > "2026-12-15") R.id.previousDay else R.id.nextDay)
        }
        // The wanted day's footprints give four overlays and centre the map at the asserted
        // latitude.
        idleUntil { map.overlays.size == 4 }
        assertEquals(22.5432, map.target.latitude, 1e-9)
        click(activity, R.id.previousDay)
        // The day before has no locations, so the overlays are cleared and a toast says so.
        idleUntil { map.overlays.isEmpty() && ShadowToast.getTextOfLatestToast() == "No locations recorded this day" }
    }

    private fun RecyclerView.rowTexts(): List<String> {
        // Laid out at a fixed size so rows exist before their texts are read.
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 2000)
        return Host.texts(this)
    }

    @Test
    fun fenceIsCreatedOnTheMapAndListed() {
        // Fine location is granted before the screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val intent = Intent(RuntimeEnvironment.getApplication(), FenceSettingActivity::class.java).putExtra("arg1", "10001")
        val activity = Robolectric.buildActivity(FenceSettingActivity::class.java, intent).setup().get()
        idleUntil { activity.findViewById<RecyclerView>(R.id.fenceRecyclerView).rowTexts().contains("Home (300 m)") }
        click(activity, R.id.addFence)
        val map = activity.findViewById<MapView>(R.id.mapView)
        // The map gets a 600×600 size so the tap at its centre, 300,300, lands on it.
        map.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        map.layout(0, 0, 600, 600)
        val now = SystemClock.uptimeMillis()
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300f, 300f, 0))
        // The tap places exactly one overlay, the new fence.
        assertEquals(1, map.map.overlays.size)
        activity.findViewById<EditText>(R.id.fenceName).setText("School")
        click(activity, R.id.saveFence)
        // The saved fence appears with a 200 m radius that this test never entered.
        idleUntil { activity.findViewById<RecyclerView>(R.id.fenceRecyclerView).rowTexts().contains("School (200 m)") }
    }
}
