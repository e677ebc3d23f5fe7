/*
 * Drives the home screen under Robolectric against the server from the Backend rule. Each test
 * signs in by writing a user and current family into UserConfigMMKV, builds HomeActivity, and then
 * works its bottom tabs, health cards, family tabs, dialogs and popups. Dashboard content arrives
 * asynchronously, so assertions wait on view state with idleUntil. Navigation is checked through
 * nextName or next, which read the activity that was started. Stored state must be set before an
 * activity is built, because each build reads it as the activity starts, and tests that switch
 * accounts call signIn again before building a fresh one.
 */
package com.solmetec.iben.module.home

import android.app.Activity
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.solmetec.iben.Backend
import com.solmetec.iben.Host.idleUntil
import com.solmetec.iben.Host.next
import com.solmetec.iben.Host.nextName
import com.solmetec.iben.Host.texts
import com.solmetec.iben.Host.row
import com.solmetec.iben.Host.text
import com.solmetec.iben.R
import com.solmetec.iben.common.FirstUseGuideDialogFragment
import com.solmetec.iben.common.VipOpenTipDialogFragment
import com.solmetec.iben.common.WearMethodDialogFragment
import com.solmetec.iben.entity.User
import com.solmetec.iben.mmkv.AppConfigMMKV
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.data.heart.HeartDataSummaryActivity
import com.solmetec.iben.module.home.health.HealthFragment
import com.solmetec.iben.module.home.main.CardEditActivity
import com.solmetec.iben.module.home.main.HomeFragment
import com.solmetec.iben.module.home.main.PreMsgDetailActivity
import com.solmetec.iben.module.home.mine.ChooseBindingMgrTypeDialog
import com.solmetec.iben.module.home.mine.MyDeviceActivity
import com.solmetec.iben.module.home.msg.MsgDetailActivity
import com.solmetec.iben.module.scan.ScanQRCodeActivity
import com.solmetec.iben.view.SleepBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import razerdp.basepopup.BasePopupWindow
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Declared as a JUnit rule so it wraps each test; tests seed records and read account fields
     * through its server.
     */
    @get:Rule
    val backend = Backend()
    /**
     * A getter rather than a stored value, so every use reads backend.server at that moment.
     */
    private val server get() = backend.server

    @Before
    fun setUp() {
        // Marks the first-use guide as shown so it doesn't open over the dashboard;
        // theFirstUseGuideShowsOnce sets it back to false to test the guide itself.
        AppConfigMMKV.setHasShowFirstUseGuide(true)
        // Default account for most tests, set before any activity is built so the first build
        // reads it.
        signIn("10001", "token-alice")
    }

    private fun signIn(uid: String, token: String) {
        // Replaces the stored user; the family id below is set to the same uid, so the dashboard
        // opens on the signed-in member's own data.
        UserConfigMMKV.user = User(uid = uid, token = token)
        UserConfigMMKV.setCurrentFamilyId(uid)
    }

    /**
     * Runs HomeActivity through its full setup lifecycle and returns the live instance; every call
     * makes a new activity that reads whatever MMKV holds at that point.
     */
    private fun home() = Robolectric.buildActivity(HomeActivity::class.java).setup().get()

    private fun HomeActivity.tab(id: Int) {
        // Setting selectedItemId goes through BottomNavigationView's normal selection, the same
        // route a tap takes.
        findViewById<BottomNavigationView>(R.id.homeTabs).selectedItemId = id
        // The condition is always true, so nothing in particular is waited for beyond what
        // idleUntil does before its first check.
        idleUntil { true }
    }

    private fun HomeActivity.mineRow(list: Int, position: Int) {
        tab(R.id.tabMine)
        // row takes an adapter position; clicking its item view runs that row's handler.
        findViewById<RecyclerView>(list).row(position).performClick()
        idleUntil { true }
    }

    @Test
    fun theDashboardShowsTheWatchTheRisksAndTheCardsAndACardOpensItsScreen() {
        val home = home()
        val cards = home.findViewById<RecyclerView>(R.id.healthCardRecyclerView)
        // Cards and battery text load separately, so the wait covers both before any assertion;
        // 80% is the expected battery for the default account.
        idleUntil { (cards.adapter?.itemCount ?: 0) > 0 && home.text(R.id.textWatchStatus) == "80%" }
        assertEquals("Wearing", home.text(R.id.watchStatus))
        // Only the yyyy-MM-dd shape is checked, so the assertion holds on any day.
        assertTrue(home.text(R.id.titleStatus).matches(Regex("\\d{4}-\\d{2}-\\d{2}")))
        val heart = texts(cards.row(0))
        // The failure message carries the whole text list, so a failing run shows what the first
        // card held.
        assertTrue(heart.toString(), heart[0] == "Heart rate" && heart.any { it.endsWith(" bpm") })
        cards.row(0).performClick()
        // The first card, heart rate, must start the heart rate summary; the test ends once that
        // is the next started activity.
        idleUntil { nextName() == HeartDataSummaryActivity::class.java.name }
    }

    @Test
    fun theSleepBarSpansTheNightWithTheGapBetweenTwoSleeps() {
        // Adds a sleep record for the default account, giving the sleep card a second sleep so the
        // span has a gap in it.
        server.data.addRecord(mapOf("uid" to "10001", "type" to "sleep", "time" to "2026-12-14 07:20", "value" to 30, "stage" to 2))
        val cards = home().findViewById<RecyclerView>(R.id.healthCardRecyclerView)
        // Nine is the full card set for this account; waiting for it ensures the sleep card exists
        // before it is searched for.
        idleUntil { (cards.adapter?.itemCount ?: 0) == 9 }
        // Finds the sleep card by its first text rather than a fixed position, so card order
        // doesn't matter.
        val sleep = (0 until 9).first { texts(cards.row(it)).firstOrNull() == "Sleep" }
        val bar = cards.row(sleep).findViewById<FrameLayout>(R.id.itemChartLayout).getChildAt(0) as SleepBar
        // curve is private, so it is read by reflection.
        val curve = SleepBar::class.java.getDeclaredField("curve").apply { isAccessible = true }.get(bar) as String
        // The millisecond span divided by 60,000 gives minutes, and the curve must have one
        // character per minute, gaps included; for example, a 25,200,000 ms span needs a
        // 420-character curve.
        assertEquals((bar.sleepUp - bar.sleepDown) / 60_000, curve.length.toLong())
    }

    @Test
    fun switchingToAFamilyMemberReloadsTheirDashboard() {
        val home = home()
        val tabs = home.findViewById<TabLayout>(R.id.userTabLayout)
        // Three tabs means the user and two members have loaded; the battery text confirms that
        // the first dashboard finished before the switch.
        idleUntil { tabs.tabCount == 3 && home.text(R.id.textWatchStatus) == "80%" }
        // The second tab must switch to member 10002, as the assertion below checks.
        tabs.getTabAt(1)!!.select()
        // A battery text different from 80% shows that the dashboard data reloaded, not only the
        // name label.
        idleUntil { home.text(R.id.currentUserName) == "Dad" && home.text(R.id.textWatchStatus) != "80%" }
        // The choice is also persisted in MMKV, where later screens read it.
        assertEquals("10002", UserConfigMMKV.selectedFamilyId)
    }

    @Test
    fun withNoWatchTheHeaderSaysSoAndATapStartsBinding() {
        // Gives the server's record for this account the same token that signIn stores locally.
        server.account("10005")!!["token"] = "token-tom"
        signIn("10005", "token-tom")
        val home = home()
        // Only the prefix is matched, so the rest of the tip can change.
        idleUntil { home.text(R.id.evaluateStatusTip).startsWith("You haven't bound a watch.") }
        // The click sits inside the wait, so it is repeated on every check until the scanner is
        // the next started activity.
        idleUntil {
            home.findViewById<View>(R.id.imgWatchStatus).performClick()
            nextName() == ScanQRCodeActivity::class.java.name
        }
    }

    @Test
    fun theFirstUseGuideShowsOnce() {
        // With the flag false the first build shows the guide; the second build shows none, which
        // holds only if showing the guide sets the flag.
        AppConfigMMKV.setHasShowFirstUseGuide(false)
        val first = home()
        // Counted right after setup with no wait, so the guide must be added while the activity
        // starts.
        assertEquals(1, first.supportFragmentManager.fragments.filterIsInstance<FirstUseGuideDialogFragment>().size)
        val again = home()
        assertEquals(0, again.supportFragmentManager.fragments.filterIsInstance<FirstUseGuideDialogFragment>().size)
    }

    @Test
    fun theHealthTabShowsTheMembersRiskChips() {
        // Today's date in yyyy-MM-dd with Locale.US, so the digits are ASCII whatever the host
        // locale.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        // A 165/105 blood pressure reading dated today, so it counts among the member's current
        // data.
        server.data.addRecord(mapOf("uid" to "10001", "type" to "bp", "time" to "$today 08:00", "value" to 165, "value2" to 105))
        val home = home()
        home.tab(R.id.tabHealth)
        val chips = home.findViewById<RecyclerView>(R.id.riskRecyclerView)
        // More than two chips must show, so position 2 exists for the check below.
        idleUntil { (chips.adapter?.itemCount ?: 0) > 2 }
        assertTrue(chips.row(2).findViewById<TextView>(R.id.riskName).text.isNotBlank())
    }

    @Test
    fun howToWearOnTheHealthTabOpensTheWearMethod() {
        val home = home()
        home.tab(R.id.tabHealth)
        // single() fails unless the health tab added exactly one HealthFragment.
        val health = home.supportFragmentManager.fragments.filterIsInstance<HealthFragment>().single()
        health.requireView().findViewById<View>(R.id.checkWearMethod).performClick()
        // The wear method opens as a dialog fragment, found by type among the activity's
        // fragments.
        idleUntil { home.supportFragmentManager.fragments.any { it is WearMethodDialogFragment } }
    }

    @Test
    fun theMineTabShowsMembershipAndItsRowsOpenTheirScreens() {
        val home = home()
        home.tab(R.id.tabMine)
        // Waits for membership to load; the subtitle and the Renew label reflect this account's
        // membership.
        idleUntil { home.text(R.id.memberSubtitle).startsWith("Gold member") }
        assertEquals("Renew", home.text(R.id.memberActionBt))
        // The first row of the first function list must open the device screen.
        home.mineRow(R.id.mineFun1RecyclerView, 0)
        assertEquals(MyDeviceActivity::class.java.name, nextName())
    }

    @Test
    fun theStewardAsksANonMemberToJoinAndBindsAMembersDefaultDoctor() {
        // Signs in as the non-member account first.
        signIn("10002", "token-bob")
        val bob = home()
        // Row 3 of the first list is the steward entry; for this account it must show the
        // membership prompt instead of binding.
        bob.mineRow(R.id.mineFun1RecyclerView, 3)
        idleUntil { bob.supportFragmentManager.fragments.any { it is VipOpenTipDialogFragment } }

        // signIn also resets the current family to the member account.
        signIn("10001", "token-alice")
        val alice = home()
        alice.mineRow(R.id.mineFun1RecyclerView, 3)
        idleUntil { alice.supportFragmentManager.fragments.any { it is ChooseBindingMgrTypeDialog } }
        val choose = alice.supportFragmentManager.fragments.filterIsInstance<ChooseBindingMgrTypeDialog>().single()
        // Choosing the default doctor sends the binding request.
        choose.requireView().findViewById<View>(R.id.defaultDoctor).performClick()
        // A doctor name on the server's account record shows that the binding reached the server.
        idleUntil { server.account("10001")["doctorName"] != null }
        // The toast text is read from its view, cast to TextView.
        idleUntil { (ShadowToast.getLatestToast()?.view as? TextView)?.text == "Doctor bound" }
    }

    @Test
    fun aCardHiddenInTheEditorIsGoneFromHome() {
        val home = home()
        val cards = home.findViewById<RecyclerView>(R.id.healthCardRecyclerView)
        // The full nine first, so the drop to eight below is measured against the whole set.
        idleUntil { (cards.adapter?.itemCount ?: 0) == 9 }
        home.findViewById<View>(R.id.editCardShow).performClick()
        val edit = next<CardEditActivity>()
        val list = edit.findViewById<RecyclerView>(R.id.cardRecyclerView)
        idleUntil { (list.adapter?.itemCount ?: 0) == 9 }
        // Toggles the show switch of the first card, heart rate.
        list.row(0).findViewById<CompoundButton>(R.id.cardShow).performClick()
        edit.findViewById<View>(R.id.save).performClick()
        // Saving finishes the editor, so isFinishing confirms that the save ran.
        idleUntil { edit.isFinishing }
        // A fresh home activity reads the saved visibility; eight cards with a first card other
        // than heart rate show that the hidden card is gone.
        val again = home().findViewById<RecyclerView>(R.id.healthCardRecyclerView)
        idleUntil { (again.adapter?.itemCount ?: 0) == 8 }
        assertTrue(texts(again.row(0))[0] != "Heart rate")
    }

    @Test
    fun theMessagesTabCountsTheUnreadAndOpensAGroup() {
        val home = home()
        val tabs = home.findViewById<BottomNavigationView>(R.id.homeTabs)
        // The badge on the messages tab counts unread messages; two is expected for this account.
        idleUntil { tabs.getBadge(R.id.tabMsg)?.number == 2 }
        // Selecting the messages tab opens a group chooser as an AlertDialog, which is clicked
        // next.
        tabs.selectedItemId = R.id.tabMsg
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 0)
        // Item 2 must start MsgDetailActivity with arg1 of 3, the value MessagesTest passes to
        // open alerts.
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(MsgDetailActivity::class.java.name, intent.component!!.className)
        assertEquals(3, intent.getIntExtra("arg1", 0))
    }

    @Test
    fun theBellListsTheWarningsAndOneOpensInFull() {
        val home = home()
        // The bell hint shows once warnings have loaded.
        idleUntil { home.findViewById<View>(R.id.bellTip).isShown }
        home.findViewById<View>(R.id.bellBtn).performClick()
        val fragment = home.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        // The popup is a Kotlin lazy property, so its backing field carries the $delegate suffix;
        // reading value creates the popup if it doesn't exist yet.
        val popup = HomeFragment::class.java.getDeclaredField("preWarnListPopup\$delegate").apply { isAccessible = true }.get(fragment) as Lazy<*>
        val warnings = (popup.value as BasePopupWindow).contentView.findViewById<RecyclerView>(R.id.preWarnRecyclerView)
        // Three warnings are expected for this account.
        idleUntil { (warnings.adapter?.itemCount ?: 0) == 3 }
        warnings.row(0).performClick()
        // next builds the started detail screen so its content can be read.
        val detail = next<PreMsgDetailActivity>()
        assertTrue(detail.text(R.id.msgContent).isNotEmpty())
    }
}
