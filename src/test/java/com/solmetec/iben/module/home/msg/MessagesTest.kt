/*
 * Tests the message detail screen opened on the alerts group. It covers listing with unread flags,
 * opening a message into MsgDetailContentFragment with dialable SOS numbers, multi-select and
 * swipe deletes, and a failed load-more. alerts() builds the screen and waits for its list, and
 * the row helpers lay the list out by hand so holders exist. A second alerts() screen reloads from
 * the server, which is how read and delete state are shown to persist.
 */
package com.solmetec.iben.module.home.msg

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.solmetec.iben.Backend
import com.solmetec.iben.Host.click
import com.solmetec.iben.Host.idleUntil
import com.solmetec.iben.R
import com.solmetec.iben.entity.User
import com.solmetec.iben.mmkv.UserConfigMMKV
import org.junit.Assert.assertEquals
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
class MessagesTest {
    @get:Rule
    val backend = Backend()

    @Before
    fun setUp() {
        UserConfigMMKV.user = User(uid = "10001", phone = "13800000001", token = "token-alice")
    }

    /** The alerts screen, once its list is loaded. */
    private fun alerts(): MsgDetailActivity {
        // arg1 of 3 selects the alerts group, the value HomeTest expects the home chooser to pass.
        val intent = Intent(RuntimeEnvironment.getApplication(), MsgDetailActivity::class.java).putExtra("arg1", 3)
        val activity = Robolectric.buildActivity(MsgDetailActivity::class.java, intent).setup().get()
        idleUntil { activity.list().adapter!!.itemCount > 0 }
        return activity
    }

    private fun MsgDetailActivity.list() = findViewById<RecyclerView>(R.id.msgDetailRecyclerView)

    private fun MsgDetailActivity.row(position: Int): View {
        list().measure(0, 0)
        list().layout(0, 0, 1000, 2000)
        return list().findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Titles of all rows in adapter order, read from each laid-out holder.
     */
    private fun MsgDetailActivity.titles() = (0 until list().adapter!!.itemCount).map { row(it).findViewById<TextView>(R.id.msgTitle).text.toString() }

    /**
     * A visible flag means the message is unread.
     */
    private fun MsgDetailActivity.unread(position: Int) = row(position).findViewById<View>(R.id.unreadFlag).visibility == View.VISIBLE

    @Test
    fun anOpenedMessageStaysReadAndItsSosNumbersDial() {
        val activity = alerts()
        assertEquals(listOf("【High heart rate】", "【Low blood oxygen】", "【Watch battery low】"), activity.titles())
        // The first two messages start unread and the third read.
        assertEquals(listOf(true, true, false), (0..2).map { activity.unread(it) })
        activity.row(0).findViewById<View>(R.id.msgDetailLayout).performClick()
        // Runs the posted open so the content fragment is attached.
        shadowOf(Looper.getMainLooper()).idle()
        val detail = activity.supportFragmentManager.fragments.filterIsInstance<MsgDetailContentFragment>().single().requireView()
        assertEquals("Heart rate was 128 bpm at 14:05.", detail.findViewById<TextView>(R.id.msgContent).text.toString())
        val sos = detail.findViewById<RecyclerView>(R.id.sosRecyclerView)
        // Three SOS numbers are expected for this message.
        idleUntil { sos.adapter!!.itemCount == 3 }
        sos.measure(0, 0)
        sos.layout(0, 0, 1000, 1000)
        sos.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Tapping the first number starts a dial with a tel: URI.
        assertEquals("tel:13900000011", shadowOf(activity).nextStartedActivity.data.toString())
        val again = alerts()
        // In a reloaded screen only the opened message has lost its flag.
        idleUntil { !again.unread(0) }
        assertEquals(true, again.unread(1))
    }

    @Test
    fun selectedMessagesAreDeleted() {
        val activity = alerts()
        // Checks rows 1 and 2, then deletes both together after confirmation.
        activity.row(1).findViewById<CheckBox>(R.id.msgCheckBox).performClick()
        activity.row(2).findViewById<CheckBox>(R.id.msgCheckBox).performClick()
        click(activity, R.id.del)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { activity.list().adapter!!.itemCount == 1 }
        assertEquals(listOf("【High heart rate】"), activity.titles())
        // A fresh screen shows the same single message, so the delete reached the server.
        assertEquals(listOf("【High heart rate】"), alerts().titles())
    }

    @Test
    fun aMessageTappedAfterAnEarlierOneIsSwipeDeletedOpensItself() {
        val activity = alerts()
        // Deletes the first message through its swipe action.
        activity.row(0).findViewById<View>(R.id.delMsg).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { activity.list().adapter!!.itemCount == 2 }
        // After the removal the former third message sits at position 1; tapping it must open its
        // own battery text, not the content of the message that used to sit there.
        activity.row(1).findViewById<View>(R.id.msgDetailLayout).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val detail = activity.supportFragmentManager.fragments.filterIsInstance<MsgDetailContentFragment>().single().requireView()
        assertEquals("The watch has 15% battery left.", detail.findViewById<TextView>(R.id.msgContent).text.toString())
    }

    @Test
    fun aFailedLoadMoreEndsItsSpinner() {
        val activity = alerts()
        val refresh = activity.findViewById<SmartRefreshLayout>(R.id.msgRefreshLayout)
        // Stopping the server makes the next request fail.
        backend.server.stop()
        refresh.autoLoadMore()
        // The failure shows a toast, and then the layout must return to RefreshState.None so the
        // load-more spinner stops.
        idleUntil { ShadowToast.getLatestToast() != null }
        idleUntil { refresh.state == RefreshState.None }
    }
}
