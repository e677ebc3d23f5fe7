/*
 * Checks the followers screen: it loads the signed-in account's followers from the server, shows
 * each one with name, phone, date and a remove action, and removes one after a confirmation
 * dialog, ending on the empty-state text. The list is measured and laid out by hand so its view
 * holders can be fetched by position.
 */
package com.solmetec.iben.module.home.mine

import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.solmetec.iben.Backend
import com.solmetec.iben.Host.idleUntil
import com.solmetec.iben.Host.texts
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FollowersTest {
    @get:Rule
    val backend = Backend()

    @Before
    fun setUp() {
        // The account whose followers are loaded.
        UserConfigMMKV.user = User(uid = "10001", phone = "13800000001", token = "token-alice")
    }

    @Test
    fun followersAreListedAndOneIsRemoved() {
        val activity = Robolectric.buildActivity(PeopleFollowMeActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.relativeBindRecyclerView)
        // Exactly one follower is expected before removal.
        idleUntil { list.adapter!!.itemCount == 1 }
        // Manual measure and layout give the RecyclerView a size so it binds the holder at
        // position 0.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(listOf("Bob", "13800000002", "2026-11-03", "Remove"), texts(row))
        row.findViewById<TextView>(R.id.delUser).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Remove Bob from your followers?", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The remove action is wired to the negative button in this dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // Runs the work posted by the click before waiting on the list.
        shadowOf(Looper.getMainLooper()).idle()
        idleUntil { list.adapter!!.itemCount == 0 }
        // With the list empty, the screen's visible texts are only the title and the empty
        // message.
        assertEquals(listOf("People following me", "No one follows you yet"), texts(activity.window.decorView))
    }
}
