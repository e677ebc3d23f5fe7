/*
 * Subclasses set the title, type and row text. doExtra fetches from url with params and keeps the
 * result in records. It maps each record to a row from rowText plus the formatted record time. It
 * then switches the LoadSir layout to empty or success. Clicks index back into records, so the
 * adapter's rows must keep the same order and count as records.
 */
package com.solmetec.iben.module.data

import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.jstudio.jkit.TimeKit
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.common.FunctionItemAdapter
import com.solmetec.iben.entity.FunctionItem
import com.solmetec.iben.entity.MeasureRecord
import com.solmetec.iben.loadsir.ListEmptyCallback
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getList
import com.solmetec.iben.tools.addPaddingItemDecoration
import com.solmetec.iben.tools.forString
import rxhttp.wrapper.cahce.CacheMode

/**
 * The selected member's records of one kind, newest first: each row shows [rowText] and the record's time.
 */
abstract class RecordListActivity : CommonActivity() {

    abstract val titleRes: Int

    /** The record types the list asks for: a module code, or a code that stands for several. */
    abstract val measureItemType: String

    /**
     * The default history endpoint; a subclass may override it.
     */
    open val url = "/measure/getDataHistoryList"

    /**
     * A getter, so a fresh map is built on each read. Subclasses can add keys with super.params
     * plus their own map.
     */
    open val params: Map<String, Any?>
        get() = hashMapOf("uid" to UserConfigMMKV.selectedFamilyId, "measureItemType" to measureItemType)

    abstract fun rowText(record: MeasureRecord): String

    /**
     * Does nothing by default, so rows only react when a subclass overrides this.
     */
    open fun onRecordClick(record: MeasureRecord) {}

    private val adapter by lazy { FunctionItemAdapter(this) }
    /**
     * Assigned in initialize. The showCallback and showSuccess calls in doExtra need that to have
     * run first.
     */
    private lateinit var loadService: LoadService<Any>
    /**
     * Empty until a fetch succeeds. The click handler looks records up here by adapter position.
     */
    private var records = listOf<MeasureRecord>()

    override fun setViewLayout() = R.layout.activity_record_list

    override fun initialize() {
        setAppBarTitle(titleRes)
        loadService = LoadSir.getDefault().register(findViewById<FrameLayout>(R.id.recordListLayout))
        findViewById<RecyclerView>(R.id.recordList).adapter = adapter
        findViewById<RecyclerView>(R.id.recordList).addPaddingItemDecoration()
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener { onBackPressedSupport() }
        adapter.setOnItemClickBlock { _, position, _ -> onRecordClick(records[position]) }
    }

    override fun doExtra() {
        rxLifeScope.execute({
            // rxhttp's REQUEST_NETWORK_FAILED_READ_CACHE tries the network first and falls back to
            // the cached response. records is replaced before setData, so a click never indexes a
            // stale list.
            records = getList<MeasureRecord>(url, params, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE).await()
            adapter.setData(records.map {
                FunctionItem(0, rowText(it), TimeKit.toPatternString(it.recordTime, forString(R.string.yyyy_mm_dd_hh_mm)))
            })
            // An empty list swaps the layout for ListEmptyCallback, and any other list shows the
            // rows.
            if (records.isEmpty()) loadService.showCallback(ListEmptyCallback::class.java) else loadService.showSuccess()
        }, null, {
            showProgressDialog(R.string.loading)
        }, {
            dismissProgressDialog()
        })
    }
}
