/*
 * Follows an ECG record from the ECG list into its detail screen and full-trace view, and checks
 * the detail screen's error page and retry. addEcg seeds one heart_ecg record under a given duid
 * with a fixed six-point trace. The detail activity finds the record through the arg1 extra.
 * Assertions compare the shown labels, the indexes list and the diagram's points against the
 * seeded fields.
 */
package com.solmetec.iben.module.data.heart

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solmetec.iben.Backend
import com.solmetec.iben.Host.click
import com.solmetec.iben.Host.idleUntil
import com.solmetec.iben.Host.next
import com.solmetec.iben.Host.texts
import com.solmetec.iben.R
import com.solmetec.iben.module.data.day
import com.solmetec.iben.module.data.record
import com.solmetec.iben.module.data.signInAlice
import com.solmetec.iben.module.data.tapRow
import com.solmetec.iben.view.PreEcgDiagram
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EcgDetailTest {
    @get:Rule
    val backend = Backend()
    private val server get() = backend.server
    /**
     * Mixes integers and decimals as Number; comparisons convert each point with toFloat to match
     * the diagram's float points.
     */
    private val trace = listOf<Number>(0, 0.2, 1.1, -0.2, 0.3, 0)

    @Before
    fun setUp() = signInAlice()

    /**
     * The frequency of 250 reappears in the ECG hint, and the qt of 390 as the QT index; the hrv
     * of 0 does not appear among the indexes.
     */
    private fun addEcg(duid: String) = server.record("heart_ecg", day(0, "08:10"), 72, "grade" to "ATRIAL_PREMATURE_BEATS",
        "duid" to duid, "frequency" to 250, "qt" to 390, "hrv" to 0, "sign" to trace)

    private fun shown(activity: HeartEcgDetailXtActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun aRecordOpenedFromTheEcgListShowsItsTraceAndIndexes() {
        addEcg("ecg-today")
        val rows = Robolectric.buildActivity(HeartEcgSummaryXtActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.recordList)
        idleUntil { rows.adapter!!.itemCount > 0 }
        rows.tapRow(0)
        val detail = next<HeartEcgDetailXtActivity>()
        idleUntil { shown(detail, R.id.analyseContent).isNotEmpty() }
        assertEquals("Suspected premature beat", shown(detail, R.id.subModuleData1))
        assertEquals("Average 72 bpm", shown(detail, R.id.avgHeartRate))
        assertEquals("25mm/s, 10mm/mV, 250Hz", shown(detail, R.id.ecgHint))
        assertEquals(trace.map { it.toFloat() }, detail.findViewById<PreEcgDiagram>(R.id.ecgDiagram).points)
        val indexes = detail.findViewById<RecyclerView>(R.id.ecgDataList)
        // The indexes list is measured and laid out so its rows exist before their texts are read.
        indexes.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        indexes.layout(0, 0, 1000, 2000)
        assertEquals(listOf("Average", "72bpm", "QT interval", "390ms"), texts(indexes))
        // For this user the interpretation stays behind a join prompt and the blur view.
        assertEquals("Join to see the interpretation", shown(detail, R.id.analyseContent))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.memberBlurView).visibility)
        click(detail, R.id.checkFull)
        val full = next<HeartEcgCompleteImageActivity>()
        // The full view loads separately; waiting for all six points means the trace has arrived.
        idleUntil { full.findViewById<PreEcgDiagram>(R.id.ecgDiagram).points.size == trace.size }
        assertEquals("Suspected premature beat", full.findViewById<TextView>(R.id.appBarTitle).text.toString())
    }

    @Test
    fun aFailedLoadShowsTheErrorPageAndRetryReloads() {
        // The duid has no record yet, so the first load fails and shows the error page.
        val detail = Robolectric.buildActivity(HeartEcgDetailXtActivity::class.java, Intent().putExtra("arg1", "ecg-late")).setup().get()
        val content = detail.findViewById<ViewGroup>(android.R.id.content)
        idleUntil { "Failed to load, tap to retry" in texts(content) }
        assertEquals("no ECG record ecg-late", ShadowToast.getTextOfLatestToast())
        addEcg("ecg-late")
        // The error page is the last child of the content view; clicking it retries the load,
        // which now finds the record added just above.
        content.getChildAt(content.childCount - 1).performClick()
        idleUntil { shown(detail, R.id.subModuleData1) == "Suspected premature beat" }
        assertTrue("Failed to load, tap to retry" !in texts(content))
    }
}
