/*
 * Base screen that lists the days of a chosen month that have measurements of the subclass's
 * dataModel type. initialize must run before bindEvent, because bindEvent uses the lateinit
 * functionItemAdapter and would throw if it were unset. The month button opens a picker bounded by
 * minCal and maxCal. Picking a month updates cal, relabels the button and reruns doExtra, which
 * fetches the measured dates, refills schemeList and rebuilds the rows. Clicking a row passes that
 * row's date to onDaySelect as yyyy-MM-dd.
 */
package com.solmetec.iben.module.data

import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.jstudio.jkit.TimeKit
import com.jstudio.loadinglayout.LoadService
import com.jstudio.loadinglayout.LoadSir
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.common.FunctionItemAdapter
import com.solmetec.iben.common.MonthPickerDialogFragment
import com.solmetec.iben.entity.CalendarScheme
import com.solmetec.iben.entity.FunctionItem
import com.solmetec.iben.loadsir.ListEmptyCallback
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.network.ResultBodyArrayParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.tools.addPaddingItemDecoration
import com.solmetec.iben.tools.forString
import java.util.Calendar
import rxhttp.async
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

abstract class DailyDataListActivity : CommonActivity() {

    private lateinit var functionItemAdapter: FunctionItemAdapter

    private lateinit var loadService: LoadService<Any>

    /**
     * The month currently shown. The picker callback writes it, and doExtra and the button label
     * read it.
     */
    val cal: Calendar = Calendar.getInstance()
    /**
     * The earliest pickable date is five years before construction time; for a current year Y, its
     * year becomes Y-5.
     */
    private val minCal = Calendar.getInstance().apply {
        TimeKit.setYear(this, TimeKit.getYear(this) - 5)
    }
    /**
     * The latest pickable date is fixed when the activity is created.
     */
    private val maxCal = Calendar.getInstance()

    /**
     * Row positions line up with this list's indices because doExtra builds the rows by mapping it
     * in order. The item click relies on that.
     */
    private val schemeList = mutableListOf<CalendarScheme>()

    override fun setViewLayout(): Int {
        return R.layout.activity_daily_data
    }

    override fun initialize() {
        setAppBarTitle(R.string.daily_data)
        // Registering the container lets doExtra swap between the list and the empty-state
        // callback.
        loadService = LoadSir.getDefault().register(findViewById<FrameLayout>(R.id.recyclerViewLayout))
        functionItemAdapter = FunctionItemAdapter(this)
        findViewById<RecyclerView>(R.id.dailyDataRecyclerView).adapter = functionItemAdapter
        findViewById<RecyclerView>(R.id.dailyDataRecyclerView).addPaddingItemDecoration()

        findViewById<MaterialButton>(R.id.dailyMonth).text =
            TimeKit.toPatternString(cal, forString(R.string.yyyy_mm))
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            onBackPressedSupport()
        }
        findViewById<MaterialButton>(R.id.dailyMonth).setOnClickListener {
            MonthPickerDialogFragment.show(
                supportFragmentManager,
                cal,
                minCal,
                maxCal
            ) { date ->
                cal.timeInMillis = date.time
                // The label is refreshed before the reload so it already shows the newly picked
                // month.
                findViewById<MaterialButton>(R.id.dailyMonth).text =
                    TimeKit.toPatternString(cal, forString(R.string.yyyy_mm))
                doExtra()
            }
        }

        // Falls back to the current time when the clicked position has no scheme
        functionItemAdapter.setOnItemClickBlock { _, position, _ ->
            val time = schemeList.getOrNull(position)?.recordTime ?: System.currentTimeMillis()
            onDaySelect(TimeKit.toPatternString(time, "yyyy-MM-dd"))
        }
    }

    abstract fun onDaySelect(date: String)

    abstract val dataModel: String

    override fun doExtra() {

        // The last two blocks show a loading dialog when the request starts and dismiss it when it
        // ends.
        rxLifeScope.execute({
            hashMapOf<String, Any?>().apply {
                // The full date of cal is sent, so the day of the month is included along with the
                // month.
                put("date", TimeKit.toPatternString(cal, "yyyy-MM-dd"))
                put("uid", UserConfigMMKV.selectedFamilyId)
                put("measureItemType", dataModel)
            }.also {
                // The list is cleared before adding. A failed request yields null, then an empty
                // list, so no stale days from the previous month remain.
                schemeList.apply {
                    clear()
                    addAll(
                        "/measure/hasMeasuredDate".getRequest(
                            it, false, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
                        ).toParser(object : ResultBodyArrayParser<CalendarScheme>() {})
                            .async(this@execute)
                            .tryAwait() ?: listOf()
                    )
                }.map {
                    // Month and day are parsed to Int, which drops leading zeros. For example,
                    // "03" and "07" become 3 and 7 before formatting.
                    FunctionItem(
                        0,
                        String.format(
                            forString(R.string.format_mm_dd_monitor_data),
                            TimeKit.toPatternString(
                                it.recordTime, "MM"
                            ).toInt(),
                            TimeKit.toPatternString(it.recordTime, "dd").toInt()
                        ),
                        hasNext = true
                    )
                }.also {
                    functionItemAdapter.setData(it.toMutableList())
                }

                // The empty-state callback is shown whenever the fetch produced no rows, including
                // after a failed request.
                if (functionItemAdapter.itemCount > 0) {
                    loadService.showSuccess()
                } else {
                    loadService.showCallback(ListEmptyCallback::class.java)
                }
            }
        }, null, {
            showProgressDialog(R.string.loading)
        }, {
            dismissProgressDialog()
        })
    }

}
