/*
 * Drives the watch-binding flow under Robolectric against the server held by the Backend rule,
 * from the family list through the scan screen into BindWatchActivity, then checks what the server
 * stored. BindWatchActivity works in two steps: a number lookup, then a wearer form with an SOS
 * list. The private helpers find the visible step fragment, tap views and drain the main looper.
 * They also fill and confirm AlertDialog inputs and confirm picker dialog fragments. Clicks post
 * their work, so every tap idles the main looper, and steps that wait on the network poll with
 * idleUntil.
 */
package com.solmetec.iben.module.bind

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.solmetec.iben.Backend
import com.solmetec.iben.Host
import com.solmetec.iben.Host.idleUntil
import com.solmetec.iben.Host.row
import com.solmetec.iben.R
import com.solmetec.iben.common.DatePickerDialogFragment
import com.solmetec.iben.common.EditGenderDialogFragment
import com.solmetec.iben.common.RulerDialogFragment
import com.solmetec.iben.entity.User
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.family.FamilyManageActivity
import com.solmetec.iben.module.healthDoc.HealthDocumentActivity
import com.solmetec.iben.module.scan.ScanQRCodeActivity
import com.solmetec.iben.network.ResultBodyParser
import com.solmetec.iben.network.postRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import rxhttp.toParser
import java.net.URL
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class BindWatchTest {
    @get:Rule
    val backend = Backend()
    /**
     * Reads the rule's server on every access, so the stop and restart in the SOS test act on the
     * server the rule currently holds.
     */
    private val server get() = backend.server

    @Before
    fun setUp() {
        // Every test starts signed in as user 10001; the family request in the first test is sent
        // under this user.
        UserConfigMMKV.user = User(uid = "10001", phone = "13800000001", token = "token-alice", nickName = "Alice")
    }

    /**
     * Skips dialog fragments so an open picker never hides the step behind it. Of the rest, the
     * last attached, visible one is the step on screen. If no fragment matches, last throws
     * NoSuchElementException.
     */
    private fun BindWatchActivity.top() = supportFragmentManager.fragments.last { it !is DialogFragment && !it.isHidden && it.view != null }.requireView()

    private fun BindWatchActivity.tap(id: Int) {
        top().findViewById<View>(id).performClick()
        // Idling runs the posted main-thread work, such as fragment transactions and dialogs,
        // before the next lookup.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The wearer's form, once the number in the first step was looked up and the member, without SOS numbers, loaded. */
    private fun BindWatchActivity.form(imei: String): RecyclerView {
        top().findViewById<EditText>(R.id.imeiInput).setText(imei)
        tap(R.id.nextStep)
        // The safe call keeps the condition false while the second step's view is not attached
        // yet, so idleUntil keeps polling instead of throwing.
        idleUntil { top().findViewById<View>(R.id.sosContactRecyclerView)?.visibility == View.GONE }
        return top().findViewById(R.id.wearerInfoRecyclerView)
    }

    private fun RecyclerView.content(position: Int) = row(position).findViewById<TextView>(R.id.content).text.toString()

    private fun RecyclerView.tap(position: Int) {
        row(position).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Depth-first search that returns this view if it is an EditText, otherwise the first EditText
     * found among the children in order, or null when there is none.
     */
    private fun View.editText(): EditText? = this as? EditText
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).editText() } }

    /** Types [text] into the input dialog on top and confirms it. */
    private fun typeInDialog(text: String) {
        // Throws if the latest dialog is not an AlertDialog or, on the next line, if it holds no
        // EditText.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.window!!.decorView.editText()!!.setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private inline fun <reified T : DialogFragment> BindWatchActivity.confirmPicker(set: (View) -> Unit = {}) {
        // single() needs exactly one fragment of type T. The ruler loop below calls this three
        // times, so a ruler picker still in the manager after its confirm would make the next call
        // throw.
        val picker = supportFragmentManager.fragments.filterIsInstance<T>().single().requireView()
        set(picker)
        picker.findViewById<View>(R.id.confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aWatchIsBoundForAMemberFromTheScannedNumberAndTheStandInHoldsTheBinding() {
        runBlocking {
            // The member is added through the app's own request helper and awaited, so it is
            // stored before the family screen loads and the list reaches four rows.
            postRequest("/family/addFamily", mapOf("mainUserId" to "10001", "nickName" to "Ann", "relation" to "Daughter"))
                .toParser(object : ResultBodyParser<Any>() {}).await()
        }
        val familyScreen = Robolectric.buildActivity(FamilyManageActivity::class.java).setup()
        val family = familyScreen.get()
        val members = family.findViewById<RecyclerView>(R.id.familyRecyclerView)
        idleUntil { members.adapter?.itemCount == 4 }
        members.row(3).findViewById<View>(R.id.familyBindWatch).performClick()
        // The same intent has to be handed back to receiveResult later so that the family screen
        // matches the result to its request.
        val scanning = shadowOf(family).nextStartedActivityForResult.intent
        val scan = Robolectric.buildActivity(ScanQRCodeActivity::class.java, scanning).setup().get()
        scan.findViewById<EditText>(R.id.watchNumInput).setText("860000000000002")
        scan.findViewById<View>(R.id.confirm).performClick()
        // The scan result reaches the family screen, which then starts BindWatchActivity. The
        // check below expects the id the server gave the new member.
        shadowOf(family).receiveResult(scanning, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        val bind = Host.next<BindWatchActivity>()
        assertEquals("20001", bind.userIdOrEmpty)

        // Reuses the number already in the first step's input, which came in through the scan
        // result.
        val rows = bind.form(bind.top().findViewById<EditText>(R.id.imeiInput).text.toString())
        assertEquals("Device number：860000000000002", bind.top().findViewById<TextView>(R.id.watchBasicInfo).text.toString())
        rows.tap(0)
        typeInDialog("Ann Lee")
        rows.tap(1)
        // DatePicker months are zero-based, so month 2 is the third month; that is why the server
        // is later expected to hold month 03.
        bind.confirmPicker<DatePickerDialogFragment> { it.findViewById<DatePicker>(R.id.datePicker).updateDate(1980, 2, 8) }
        rows.tap(2)
        bind.confirmPicker<EditGenderDialogFragment> { it.findViewById<RadioGroup>(R.id.genderGroup).check(R.id.female) }
        rows.tap(3)
        typeInDialog("13900000021")
        // The code is requested from the server first, then read back from it once it exists and
        // typed into row 4.
        rows.row(4).findViewById<View>(R.id.getContentAuthCode).performClick()
        idleUntil { server.code("13900000021") != null }
        rows.tap(4)
        typeInDialog(server.code("13900000021")!!)
        // Rows 5 to 7 are confirmed at the ruler defaults, which the check below expects as 165.0,
        // 60.0 and 70.0.
        for (ruler in 5..7) {
            rows.tap(ruler)
            bind.confirmPicker<RulerDialogFragment>()
        }
        rows.tap(8)
        val history = shadowOf(bind).nextStartedActivityForResult.intent
        val doc = Robolectric.buildActivity(HealthDocumentActivity::class.java, history).setup().get()
        idleUntil { doc.findViewById<View>(R.id.emptyHis).isShown }
        doc.findViewById<View>(R.id.addHis).performClick()
        idleUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        idleUntil { doc.findViewById<RecyclerView>(R.id.hisRecyclerView).adapter!!.itemCount == 1 }
        doc.findViewById<View>(R.id.appBarLeftButton).performClick()
        // Forwards the health document result so that row 8 shows the chosen condition.
        shadowOf(bind).receiveResult(history, shadowOf(doc).resultCode, shadowOf(doc).resultIntent)
        // Rows 1 (age) and 4 (code) are left out of this check.
        assertEquals(listOf("Ann Lee", "Female", "13900000021", "165.0", "60.0", "70.0", "Diabetes"), listOf(0, 2, 3, 5, 6, 7, 8).map { rows.content(it) })
        bind.tap(R.id.addSosContact)
        typeInDialog("13900000031")
        idleUntil { ShadowToast.getTextOfLatestToast() == "SOS contact saved" }
        bind.tap(R.id.sureBind)
        idleUntil { bind.isFinishing }

        assertEquals("860000000000002", server.watch.deviceOf("20001")["imei"])
        val ann = server.account("20001")
        // Choosing female in the gender picker is stored as sex 0.
        assertEquals(listOf("13900000021", "Ann Lee", 0L, "1980-03-08"), listOf(ann["phone"], ann["userName"], ann["sex"], ann["birthday"]))
        assertEquals("13900000031", server.watch.config("20001")["sos"])
        // Pausing and resuming makes the family screen load again, so the new member's row shows a
        // status.
        familyScreen.pause().resume()
        idleUntil { members.row(3).findViewById<TextView>(R.id.familyStatus).text == "Offline" }
    }

    @Test
    fun anUnknownNumberAndAnEmptyWearerRowAreRefused() {
        // The activity gets the member id and a number through extras; the unsupported number in
        // the first step is refused with a toast.
        val intent = Intent(RuntimeEnvironment.getApplication(), BindWatchActivity::class.java)
            .putExtra("arg1", "10004").putExtra("arg2", "860000000000099")
        val bind = Robolectric.buildActivity(BindWatchActivity::class.java, intent).setup().get()
        bind.tap(R.id.nextStep)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Device not supported" }

        val rows = bind.form("860000000000002")
        idleUntil { rows.content(0) == "Mary Lee" }
        // The dialog count is taken first, so a refused tap on row 3 shows up as no new dialog.
        val dialogs = ShadowDialog.getShownDialogs().size
        rows.tap(3)
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        bind.tap(R.id.sureBind)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Enter the code" }
        assertFalse(bind.isFinishing)
        // The refused bind leaves the member's earlier number on the server.
        assertEquals("860000000000001", server.watch.deviceOf("10004")["imei"])
    }

    /**
     * Opens the form for member 10004 and returns once row 0 has loaded the member's name.
     */
    private fun memberForm(): Pair<BindWatchActivity, RecyclerView> {
        val intent = Intent(RuntimeEnvironment.getApplication(), BindWatchActivity::class.java)
            .putExtra("arg1", "10004").putExtra("arg2", "860000000000002")
        val bind = Robolectric.buildActivity(BindWatchActivity::class.java, intent).setup().get()
        val rows = bind.form("860000000000002")
        idleUntil { rows.content(0) == "Mary Lee" }
        return bind to rows
    }

    @Test
    fun theAgeIsInWholeYearsAndAClearedRowShowsItsHint() {
        val (bind, rows) = memberForm()
        // Thirty years and seven months back: whole years round down, so the age row must read 30
        // and not 31.
        val born = Calendar.getInstance().apply { add(Calendar.YEAR, -30); add(Calendar.MONTH, -7) }
        rows.tap(1)
        bind.confirmPicker<DatePickerDialogFragment> {
            it.findViewById<DatePicker>(R.id.datePicker).updateDate(born[Calendar.YEAR], born[Calendar.MONTH], born[Calendar.DAY_OF_MONTH])
        }
        assertEquals("30", rows.content(1))
        rows.tap(0)
        // Confirming an empty input clears the row's text to "", so the row displays its hint.
        typeInDialog("")
        assertEquals("", rows.content(0))
    }

    @Test
    fun sosChangesThatCannotReachTheServerLeaveTheListAsTheServerHasIt() {
        val (bind, _) = memberForm()
        val addSos = { number: String ->
            bind.tap(R.id.addSosContact)
            typeInDialog(number)
        }
        addSos("13900000031")
        idleUntil { ShadowToast.getTextOfLatestToast() == "SOS contact saved" }
        // Keeps the port so the server can restart at the same address the app already uses.
        val port = URL(server.url()).port
        server.stop()
        addSos("13900000032")
        idleUntil { ShadowToast.getTextOfLatestToast() == "Network error, please try again" }
        // Resets the toast record so the next wait cannot be satisfied by the toast from the
        // failed add.
        ShadowToast.reset()
        bind.top().findViewById<RecyclerView>(R.id.sosContactRecyclerView).row(0).findViewById<View>(R.id.sosDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Network error, please try again" }
        server.start(port)
        addSos("13900000033")
        idleUntil { ShadowToast.getTextOfLatestToast() == "SOS contact saved" }
        // Only the first and third numbers are on the server: the failed add is absent, and the
        // failed delete left the first number in place.
        assertEquals("13900000031, 13900000033", server.watch.config("10004")["sos"])
    }
}
