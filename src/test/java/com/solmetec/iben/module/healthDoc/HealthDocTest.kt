/*
 * Tests the health records screens under Robolectric. The summary lists the family members, and
 * each member opens HealthDocumentActivity for that member. An allergy record is added, reloaded
 * and deleted through dialogs, while the Backend rule's server keeps the record between screens.
 * setUp signs in uid 10001 and writes a two-member family list before each test. Helpers find the
 * record screen on top, open the allergy section, and search a dialog's views for its text field.
 */
package com.solmetec.iben.module.healthDoc

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.solmetec.iben.Backend
import com.solmetec.iben.Host
import com.solmetec.iben.Host.idleUntil
import com.solmetec.iben.Host.texts
import com.solmetec.iben.Host.row
import com.solmetec.iben.R
import com.solmetec.iben.entity.RelativeX
import com.solmetec.iben.entity.User
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.home.mine.HealthDocSummaryActivity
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

@RunWith(RobolectricTestRunner::class)
class HealthDocTest {
    @get:Rule
    val backend = Backend()

    @Before
    fun setUp() {
        UserConfigMMKV.user = User(uid = "10001", phone = "13800000001", token = "token-alice")
        // The family list holds two members: the signed-in user, and a second member whose records
        // the tests edit.
        UserConfigMMKV.liveFamilyList.value = listOf(RelativeX("10001", "Alice"), RelativeX("10002", "Dad"))
    }

    /** The view of the record screen on top. */
    private fun top(activity: HealthDocumentActivity): View = activity.supportFragmentManager.fragments.last().requireView()

    private fun openAllergies(activity: HealthDocumentActivity): RecyclerView {
        // Row 3 of the record list opens the allergy section as a new fragment, and idling lets
        // that fragment be added before top reads it.
        activity.findViewById<RecyclerView>(R.id.healthDocRecyclerView).row(3).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Allergy history", top(activity).findViewById<TextView>(R.id.appBarTitle).text.toString())
        return top(activity).findViewById(R.id.hisRecyclerView)
    }

    /**
     * Searches depth-first and returns the first view of the given type, checking the view itself
     * before its children, or null when nothing matches.
     */
    private fun View.find(type: Class<out View>): View? = when {
        type.isInstance(this) -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type) }
        else -> null
    }

    @Test
    fun anAllergyRecordIsAddedAndListed() {
        val summary = Robolectric.buildActivity(HealthDocSummaryActivity::class.java).setup().get()
        val members = summary.findViewById<RecyclerView>(R.id.healthDocSumRecyclerView)
        // The signed-in member's row shows only Me, not a name.
        assertEquals(listOf("Me"), texts(members.row(0)))
        members.row(1).performClick()
        // Tapping the second row starts the record screen for 10002, which is taken from the
        // started activities.
        val doc = Host.next<HealthDocumentActivity>()
        assertEquals("Dad's health records", doc.findViewById<TextView>(R.id.appBarTitle).text.toString())
        val allergies = openAllergies(doc)
        idleUntil { top(doc).findViewById<View>(R.id.emptyHis).isShown }

        top(doc).findViewById<View>(R.id.addHis).performClick()
        // The add dialog holds an input field that is found by type, searching from the window's
        // root view.
        val input = ShadowDialog.getLatestDialog() as AlertDialog
        (input.window!!.decorView.find(EditText::class.java) as EditText).setText("Pollen")
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { allergies.adapter!!.itemCount == 1 }
        // Each row shows the record's name and a delete control.
        assertEquals(listOf("Pollen", "Delete"), texts(allergies.row(0)))

        // Dad's record keeps it, and Alice's own stays apart.
        val again = Robolectric.buildActivity(HealthDocumentActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), HealthDocumentActivity::class.java).putExtra("arg1", "10002")).setup().get()
        // A new screen for 10002 has to load the record from the server, which shows the record
        // was saved there.
        val reloaded = openAllergies(again)
        idleUntil { reloaded.adapter!!.itemCount == 1 }
        assertEquals("Pollen", reloaded.row(0).findViewById<TextView>(R.id.hisName).text.toString())
        // With no extras, the screen opens the signed-in user's own records, which hold a
        // different allergy and not the one just added.
        val mine = Robolectric.buildActivity(HealthDocumentActivity::class.java).setup().get()
        val mineList = openAllergies(mine)
        idleUntil { mineList.adapter!!.itemCount == 1 }
        assertEquals("Penicillin", mineList.row(0).findViewById<TextView>(R.id.hisName).text.toString())

        // Deleting asks for confirmation, and after it the list returns to its empty state.
        reloaded.row(0).findViewById<View>(R.id.delHis).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { top(again).findViewById<View>(R.id.emptyHis).isShown }
    }

    @Test
    fun pastHistoryGoesBackToTheWearerDetails() {
        // Setting arg2 to 0 opens the past medical history section directly, without the section
        // list.
        val intent = Intent(RuntimeEnvironment.getApplication(), HealthDocumentActivity::class.java)
            .putExtra("arg1", "10002").putExtra("arg2", 0)
        val doc = Robolectric.buildActivity(HealthDocumentActivity::class.java, intent).setup().get()
        assertEquals("Past medical history", doc.findViewById<TextView>(R.id.appBarTitle).text.toString())
        val list = doc.findViewById<RecyclerView>(R.id.hisRecyclerView)
        idleUntil { doc.findViewById<View>(R.id.emptyHis).isShown }

        doc.findViewById<View>(R.id.addHis).performClick()
        idleUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        idleUntil { list.adapter!!.itemCount == 1 }
        assertEquals("Diabetes", list.row(0).findViewById<TextView>(R.id.hisName).text.toString())

        // Going back finishes the screen and returns RESULT_OK to the caller, with the newly added
        // name in arg1.
        doc.findViewById<View>(R.id.appBarLeftButton).performClick()
        assertEquals(true, doc.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(doc).resultCode)
        assertEquals("Diabetes", shadowOf(doc).resultIntent.getStringExtra("arg1"))
    }
}
