/*
 * Extension helpers drive the temperature summary screen from outside its class. The selected tab
 * position picks one of four calendars, and paging or picking a date changes that calendar in
 * place before calling onSetDate. Each fetch sends the tab's period code and date to the backend,
 * fills that tab's chart, and refreshes the touch and evaluate info. Every load shares
 * loadChartJob, so only the newest load gets to draw.
 */
package com.solmetec.iben.module.data.temperature

import android.view.View
import androidx.lifecycle.rxLifeScope
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.tabs.TabLayout
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.gone
import com.jstudio.jkit.visible
import com.solmetec.iben.R
import com.solmetec.iben.common.CalendarDialogFragment
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.data.nextBySelect
import com.solmetec.iben.module.data.previousBySelect
import com.solmetec.iben.network.getErrorMsg
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.tools.fillXtTemperatureDailyChartData
import com.solmetec.iben.tools.fillXtTemperatureMultiDaysChartData
import com.solmetec.iben.tools.getModuleData
import com.solmetec.iben.tools.showCenterToast
import java.util.Calendar
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

/*
 * The temperature screen's date paging and chart loads: each tab's calendar moves by its own period, and each
 * load draws that tab's chart, shows its latest reading and refreshes the status box and counts.
 */

private val TemperatureDataSummaryXtActivity.tab get() = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition

/**
 * Positions 0 to 2 map to the day, week and month calendars. Any other position, including 3 and
 * -1 when no tab is selected, falls back to yearCalendar.
 */
private val TemperatureDataSummaryXtActivity.tabCalendar: Calendar
    get() = when (tab) {
        0 -> dayCalendar
        1 -> weekCalendar
        2 -> monthCalendar
        else -> yearCalendar
    }

/**
 * The calendar moves first and onSetDate runs after it, so the refresh sees the new date. The tab
 * index tells previousBySelect how far to step.
 */
fun previous(activity: TemperatureDataSummaryXtActivity) {
    activity.tabCalendar.previousBySelect(activity.tab)
    activity.onSetDate()
}

fun next(activity: TemperatureDataSummaryXtActivity) {
    activity.tabCalendar.nextBySelect(activity.tab)
    activity.onSetDate()
}

/** The calendar picker, on the day, week and month tabs of a selected member. */
fun pickDate(activity: TemperatureDataSummaryXtActivity) {
    // The year tab gets no picker and returns before any dialog opens.
    if (activity.tab >= 3) return
    val calendar = activity.tabCalendar
    // java.util.Calendar months start at 0 and the picker's start at 1, so March goes in as 2 + 1
    // = 3, and the callback below subtracts 1 again.
    CalendarDialogFragment.newSelectedDateDialog("tw", UserConfigMMKV.selectedFamilyId, com.haibin.calendarview.Calendar().apply {
        year = TimeKit.getYear(calendar)
        month = TimeKit.getMonth(calendar) + 1
        day = TimeKit.getDayOfMonth(calendar)
    }) {
        // This sets the tab's own Calendar object, which is the same instance the fetch for that
        // tab reads.
        calendar.set(it.year, it.month - 1, it.day)
        activity.onSetDate()
    }.show(activity.supportFragmentManager, null)
}

fun fetchDailyData(activity: TemperatureDataSummaryXtActivity) = activity.fetch(1, activity.dayCalendar, R.id.chartDaily)

fun fetchWeeklyData(activity: TemperatureDataSummaryXtActivity) = activity.fetch(7, activity.weekCalendar, R.id.chartWeekly)

fun fetchMonthlyData(activity: TemperatureDataSummaryXtActivity) = activity.fetch(30, activity.monthCalendar, R.id.chartMonthly)

fun fetchYearlyData(activity: TemperatureDataSummaryXtActivity) = activity.fetch(12, activity.yearCalendar, R.id.chartYearly)

/** Loads the [type] (1 day, 7 week, 30 month, 12 year) readings around [calendar] into [chartId]; a newer load cancels it. */
private fun TemperatureDataSummaryXtActivity.fetch(type: Int, calendar: Calendar, chartId: Int) {
    // Cancelling the running load stops a slower, older response from drawing over the newer tab
    // or date.
    loadChartJob?.cancel()
    loadChartJob = rxLifeScope.launch({
        // dateRange is the type's index plus one: 1→1, 7→2, 30→3, 12→4. A type outside the list
        // gives -1 + 1 = 0.
        val params = hashMapOf<String, Any?>(
            "familyUserId" to UserConfigMMKV.selectedFamilyId,
            "mainUserId" to UserConfigMMKV.user?.uid,
            "cardType" to "Temperature",
            "dateRange" to listOf(1, 7, 30, 12).indexOf(type) + 1,
            "dateStr" to TimeKit.toPatternString(calendar, "yyyy-MM-dd")
        )
        // The request goes to the network and falls back to the cache only when the network fails.
        // A missing "tw" module or pack anywhere in the chain ends as an empty list.
        val temperatureList = getRequest("/user/module/getMeasureDataBox", params, false, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
            .toParser(ModuleDataListParser()).await()
            .getModuleData("tw")?.itemData?.temperaturePack?.valueList.orEmpty()
        val chart = findViewById<LineChart>(chartId)
        // The day chart has its own filler. The week, month and year charts share one filler that
        // takes the type.
        if (type == 1) fillXtTemperatureDailyChartData(calendar, temperatureList, this@fetch, chart)
        else fillXtTemperatureMultiDaysChartData(calendar, temperatureList, type, this@fetch, chart)
        // The newest reading is taken to be the last one in the list. With no readings,
        // setTouchInfo is called without arguments.
        temperatureList.lastOrNull()?.run { setTouchInfo(recordTime, avgValue, minValue, maxValue) } ?: setTouchInfo()
        setEvaluateInfo()
    }, { showCenterToast(it.getErrorMsg()) }, { findViewById<View>(R.id.chartLoadingLayout).visible() }, {
        findViewById<View>(R.id.chartLoadingLayout).gone()
    })
}
