/*
 * Subclasses give the module type and title. initialize shows the "arg1" to "arg2" range as dates.
 * doExtra fetches the risk summary for that range and builds one list: abnormal risks first, then
 * normal ones, each with its count. Whether the summary is empty or missing, the result is an
 * empty list and the empty view is shown.
 */
package com.solmetec.iben.module.data

import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.jstudio.jkit.TimeKit
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.common.FunctionItemAdapter
import com.solmetec.iben.entity.FunctionItem
import com.solmetec.iben.network.execute
import com.solmetec.iben.tools.addPaddingItemDecoration
import com.solmetec.iben.tools.forString
import rxhttp.tryAwait

/**
 * The evaluated risks of [moduleType] between "arg1" and "arg2" (millis): each risk with how often it was found,
 * abnormal ones first.
 */
abstract class RagingDetailActivity : CommonActivity() {

    abstract val moduleType: String

    @get:StringRes
    abstract val titleRes: Int

    /**
     * Lazy, so it is created on first use and then shared by initialize and doExtra.
     */
    private val adapter by lazy { FunctionItemAdapter(this) }

    override fun setViewLayout(): Int = R.layout.activity_raging_detail

    override fun initialize() {
        setAppBarTitle(titleRes)
        findViewById<RecyclerView>(R.id.ragingList).adapter = adapter
        findViewById<RecyclerView>(R.id.ragingList).addPaddingItemDecoration()
        val pattern = forString(R.string.yyyy_mm_dd)
        // A missing extra defaults to 0, which formats as the epoch's start date.
        findViewById<TextView>(R.id.ragingRange).text = TimeKit.toPatternString(intent.getLongExtra("arg1", 0), pattern) +
            " ~ " + TimeKit.toPatternString(intent.getLongExtra("arg2", 0), pattern)
    }

    override fun bindEvent() {
        findViewById<View>(R.id.appBarLeftButton).setOnClickListener { onBackPressedSupport() }
    }

    override fun doExtra() {
        execute(rxLifeScope, {
            // A null from the call and a failure in tryAwait both leave summary null. The rows
            // below then come out empty, and no error reaches the user.
            val summary = getRagingSummaryAsync(moduleType, intent.getLongExtra("arg1", 0), intent.getLongExtra("arg2", 0))?.tryAwait()
            val rows = summary?.abnormalRiskList.orEmpty().map {
                // Abnormal rows get a suffix. For example, a count of 3 reads as "3" plus the
                // times string, then " · " and the abnormal string.
                FunctionItem(0, it.name.orEmpty(), it.count.toString() + forString(R.string.times) + " · " + forString(R.string.abnormal))
            } + summary?.normalRiskList.orEmpty().map {
                FunctionItem(0, it.name.orEmpty(), it.count.toString() + forString(R.string.times))
            }
            adapter.setData(rows)
            // Tied to the row count, so an empty summary and a failed fetch look the same.
            findViewById<View>(R.id.emptyRaging).visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
        }, null, { showProgressDialog(R.string.loading) }, { dismissProgressDialog() })
    }
}
