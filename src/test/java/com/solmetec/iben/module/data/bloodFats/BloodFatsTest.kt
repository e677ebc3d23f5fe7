/*
 * Checks the blood-lipid summary. Seeded records appear in its three-row list for the shown day,
 * and moving the date reloads the rows. The risk history stays behind a dialog until the account
 * gains a benefit. The local row helper forces a layout so view holders exist, then reduces each
 * row to its visible value and status text.
 */
package com.solmetec.iben.module.data.bloodFats

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solmetec.iben.Backend
import com.solmetec.iben.Host.click
import com.solmetec.iben.Host.idleUntil
import com.solmetec.iben.Host.nextName
import com.solmetec.iben.R
import com.solmetec.iben.common.VipOpenTipDialogFragment
import com.solmetec.iben.module.data.RiskHistoryActivity
import com.solmetec.iben.module.data.day
import com.solmetec.iben.module.data.record
import com.solmetec.iben.module.data.signInAlice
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

@RunWith(RobolectricTestRunner::class)
class BloodFatsTest {
    @get:Rule
    val backend = Backend()
    private val server get() = backend.server

    @Before
    fun setUp() = signInAlice()

    private fun summary() = Robolectric.buildActivity(BloodFatsDataSummaryActivity::class.java).setup().get()

    /** The value and status that row [position] shows, or "-" for a hidden one. */
    private fun RecyclerView.row(position: Int): String {
        // The list is measured and laid out at a fixed size first; without a layout,
        // findViewHolderForAdapterPosition returns null and the !! throws.
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 3000)
        val row = findViewHolderForAdapterPosition(position)!!.itemView
        // Value and status are joined with a space and each hidden view becomes "-", so a row with
        // neither reads "- -".
        return listOf(R.id.bfValue, R.id.bfStatus).joinToString(" ") { id ->
            row.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text.toString() else "-" }
        }
    }

    @Test
    fun theDaysLipidsShowAndAnotherDayReloadsThem() {
        server.record("blood_fat", day(0), 3.9)
        server.record("blood_fat_t", day(0), 4.6)
        server.record("blood_fat_h", day(1), 1.4)
        val activity = summary()
        val list = activity.findViewById<RecyclerView>(R.id.bloodFatsModuleList)
        // The list has three rows; today's two records fill rows 0 and 1, while the third row,
        // recorded only on day(1), stays empty.
        idleUntil { list.adapter!!.itemCount == 3 && list.row(0) == "3.9 High" }
        assertEquals("4.6 Normal", list.row(1))
        assertEquals("- -", list.row(2))
        click(activity, R.id.previousDate)
        // One tap back reaches the day(1) record, which fills row 2 and empties row 0.
        idleUntil { list.row(2) == "1.4 Normal" }
        assertEquals("- -", list.row(0))
    }

    @Test
    fun theRiskHistoryOpensOnlyWithTheMembersBenefit() {
        val activity = summary()
        idleUntil { activity.findViewById<RecyclerView>(R.id.bloodFatsModuleList).adapter!!.itemCount == 3 }
        click(activity, R.id.bfLatestInfoLayout)
        idleUntil { activity.supportFragmentManager.fragments.any { it is VipOpenTipDialogFragment } }
        // Without the benefit only the dialog appears and no activity is started.
        assertNull(nextName())
        // Giving the account a benefits list lets the same tap start the history screen.
        server.account("10001")["benefits"] = listOf(39)
        click(activity, R.id.bfLatestInfoLayout)
        idleUntil { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        assertEquals(RiskHistoryActivity::class.java.name, nextName())
    }
}
