/*
 * Shows SpO2 measurements for a chosen day, week, month or year, keyed everywhere by the date tab
 * position 0–3, which picks the matching calendar, bar chart and date type. Resuming, switching
 * tabs, stepping the date or picking it in the calendar dialog all call loadSummaryInfo. That runs
 * the status, raging and measurement requests one after another, then loads articles once. The
 * measurement result is posted to spo2hPackLiveData, whose observer fills the visible chart, the
 * pie chart and the average, max and min texts. The latest value and any chart tap then go through
 * onTouchInfo to fill the detail row.
 */
package com.solmetec.iben.module.data.spo2h

import android.content.Intent
import android.content.res.ColorStateList
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.bold
import androidx.core.text.buildSpannedString
import androidx.core.text.color
import androidx.core.text.scale
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.tabs.TabLayout
import com.jstudio.jkit.endTimeInMillisOfToday
import com.jstudio.jkit.getDayOfMonth
import com.jstudio.jkit.getMonth
import com.jstudio.jkit.getYear
import com.jstudio.jkit.gone
import com.jstudio.jkit.startTimeInMillisOfToday
import com.jstudio.jkit.toPatternString
import com.jstudio.jkit.visible
import com.solmetec.iben.R
import com.solmetec.iben.common.CalendarDialogFragment
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.entity.HealthBoxData
import com.solmetec.iben.entity.ModuleData
import com.solmetec.iben.entity.Spo2h
import com.solmetec.iben.entity.Spo2hPack
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.data.ArticleAdapter
import com.solmetec.iben.module.data.checkMemberEquity
import com.solmetec.iben.module.data.getDayDiff
import com.solmetec.iben.module.data.getModuleArticle
import com.solmetec.iben.module.data.getMonthDiff
import com.solmetec.iben.module.data.getRagingSummaryAsync
import com.solmetec.iben.module.data.getStrBySelect
import com.solmetec.iben.module.data.getWeekDiff
import com.solmetec.iben.module.data.nextBySelect
import com.solmetec.iben.module.data.previousBySelect
import com.solmetec.iben.module.data.setStatusInfo
import com.solmetec.iben.module.data.shareHealthModule
import com.solmetec.iben.module.h5.ShowWebActivity
import com.solmetec.iben.network.Api
import com.solmetec.iben.network.ResultBodyArrayParser
import com.solmetec.iben.network.ResultBodyDataParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.tools.fillHeadPieChartData
import com.solmetec.iben.tools.fillSpo2hChartData
import com.solmetec.iben.tools.fillXtSpo2hPieChartData
import com.solmetec.iben.tools.forColor
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.getModuleData
import com.solmetec.iben.tools.getMonthFirstDayTime
import com.solmetec.iben.tools.getMonthLastDayTime
import com.solmetec.iben.tools.getWeekFirstDayTime
import com.solmetec.iben.tools.getWeekLastDayTime
import com.solmetec.iben.tools.getYearFirstDayTime
import com.solmetec.iben.tools.getYearLastDayTime
import com.solmetec.iben.tools.setHeadEvaluatePieChartStyle
import com.solmetec.iben.tools.setSpo2hDailyChartStyle
import com.solmetec.iben.tools.setXtSpo2hPieChartStyle

import java.util.Calendar

import kotlinx.coroutines.Job

import kotlin.math.roundToInt

import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

/**
 * Implements the tab and chart selection listeners itself, so the tab layout and each of the four
 * bar charts register this activity directly.
 */
class Spo2hDataSummaryActivity : CommonActivity(), TabLayout.OnTabSelectedListener, OnChartValueSelectedListener {

    override fun setViewLayout(): Int = R.layout.activity_spo2h_data_summary

    /**
     * Used as an index into the four-element chartList and calList, so callers must pass 0..3 as
     * "arg1"; a missing extra falls back to the day tab.
     */
    private val initDateIndex by lazy { intent.getIntExtra("arg1", 0) }
    /**
     * Defaults to the current time and is copied into every calendar in calList during initialize.
     */
    private val initTimeMillis by lazy { intent.getLongExtra("arg2", System.currentTimeMillis()) }

    /**
     * List order has to match the tab order (0 day, 1 week, 2 month, 3 year), because the selected
     * tab position indexes this list. It is lazy, so findViewById only runs after the layout has
     * been set.
     */
    private val chartList by lazy {
        listOf(
            findViewById<BarChart>(R.id.chartDaily),
            findViewById<BarChart>(R.id.chartWeekly),
            findViewById<BarChart>(R.id.chartMonthly),
            findViewById<BarChart>(R.id.chartYearly)
        )
    }

    /**
     * Indexed by tab position and passed as dateType to fillSpo2hChartData: 1 for the day tab, 7
     * for week, 30 for month, 12 for year.
     */
    private val calTypeList = listOf(1, 7, 30, 12)
    /**
     * Each tab has its own Calendar, so stepping the date on one tab leaves the dates of the other
     * tabs unchanged.
     */
    val calList = MutableList(4) { Calendar.getInstance() }
    /**
     * Written only by loadSpo2hInfo through postValue and read by the observer registered in
     * bindEvent.
     */
    private val spo2hPackLiveData = MutableLiveData<Spo2hPack>()

    private lateinit var articleAdapter: ArticleAdapter

    override fun initialize() {
        setAppBarTitle(R.string.spo2h_health_dynamic)
        chartList.forEach { chart ->
            setSpo2hDailyChartStyle(chart, findViewById<NestedScrollView>(R.id.nestedScrollView))
        }
        articleAdapter = ArticleAdapter(null, this, R.layout.item_rv_article)
        findViewById<RecyclerView>(R.id.articleRecyclerView).adapter = articleAdapter
        setXtSpo2hPieChartStyle(findViewById<PieChart>(R.id.spo2hPieChart))

        findViewById<PieChart>(R.id.headPieChart).setHeadEvaluatePieChartStyle()
        findViewById<PieChart>(R.id.headPieChart).fillHeadPieChartData()

        // All four calendars start at the same instant. For example, opening the week tab and then
        // switching to the day tab shows the day of initTimeMillis.
        calList.forEach {
            it.timeInMillis = initTimeMillis
        }
        // Only the chart for the initial tab is shown; onTabSelected later toggles visibility the
        // same way.
        chartList.forEachIndexed { index, barChart ->
            barChart.visibility = if (index == initDateIndex) View.VISIBLE else View.GONE
        }
        findViewById<TabLayout>(R.id.dateTabLayout).selectTab(findViewById<TabLayout>(R.id.dateTabLayout).getTabAt(initDateIndex))
        findViewById<TextView>(R.id.selectedDate).text = getStrBySelect(calList[initDateIndex], initDateIndex)
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            onBackPressedSupport()
        }
        findViewById<TextView>(R.id.headChartCenterButton).setOnClickListener {
            startActivity(Intent(this, InputSpo2hActivity::class.java))
        }
        findViewById<ImageView>(R.id.appBarCalendar).setOnClickListener {
            startActivity(Intent(this, Spo2hDailyDataListActivity::class.java))
        }
        findViewById<ImageView>(R.id.appBarShare).setOnClickListener {
            val selectIndex = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            // Shares using the instant held by the calendar of the tab that is currently selected.
            shareHealthModule("SpO2", calList[selectIndex].timeInMillis)
        }
        findViewById<ImageView>(R.id.healthDesc).setOnClickListener {
            ShowWebActivity.loadUrl(
                this,
                Api.H5Page.RAGING_DESC_SPO2H
            )
        }

        findViewById<TabLayout>(R.id.dateTabLayout).addOnTabSelectedListener(this)

        // 点击异常风险统计
        findViewById<ConstraintLayout>(R.id.spo2hLatestInfoLayout).setOnClickListener {
            // The gate is checkMemberEquity(35); when it returns false, nothing opens. Otherwise
            // the start and end millis of the selected period go out as "arg1" and "arg2".
            rxLifeScope.launch {
                if (!checkMemberEquity(35)) return@launch
                val startEndPair = getCurrentCalStartEnd()
                val intent = Intent(this@Spo2hDataSummaryActivity, Spo2hRagingDetailActivity::class.java)
                intent.putExtra("arg1", startEndPair.first)
                intent.putExtra("arg2", startEndPair.second)
                startActivity(intent)
            }
        }
        // The tab index is read when the value is delivered, not when the request was made, so the
        // data goes into whatever tab is selected at that moment.
        spo2hPackLiveData.observe(this) {
            val index = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            val valueList = it?.valueList?.toMutableList() ?: mutableListOf()

            findViewById<TextView>(R.id.emptySpo2hItem).visibility =
                if (valueList.isEmpty()) View.VISIBLE else View.GONE
            findViewById<ConstraintLayout>(R.id.chartAndDataLayout).visibility =
                if (valueList.isEmpty()) View.GONE else View.VISIBLE
            // On a null pack or an empty list, the placeholder is shown and the chart layout is
            // hidden. The early return leaves the charts and the summary texts as they were.
            if (valueList.isEmpty()) {
                return@observe
            }

            val cal = calList[index]
            val dateType = calTypeList[index]
            val barChart = chartList[index]
            // 设置图表数据
            cal.fillSpo2hChartData(this, valueList, dateType, barChart)

            valueList.fillXtSpo2hPieChartData(
                findViewById<PieChart>(R.id.spo2hPieChart)
            )
            // By default the detail row shows the last entry in the list.
            onTouchInfo(valueList.lastOrNull())

            findViewById<TextView>(R.id.avgSpo2h).text = buildSpannedString {
                // A missing summary shows "--". toInt drops any fraction, so 96.8 shows as "96",
                // while onTouchInfo rounds the same kind of value to 97.
                append(it?.summary?.avgValue?.toInt()?.toString() ?: "--")
                scale(0.7f) {
                    append("%")
                    appendLine()
                    append(forString(R.string.average_spo2h))
                }
            }
            findViewById<TextView>(R.id.maxSpo2h).text = buildSpannedString {
                append(it?.summary?.maxValue?.toInt()?.toString() ?: "--")
                scale(0.7f) {
                    append("%")
                    appendLine()
                    append(forString(R.string.max_spo2h))
                }
            }
            findViewById<TextView>(R.id.minSpo2h).text = buildSpannedString {
                append(it?.summary?.minValue?.toInt()?.toString() ?: "--")
                scale(0.7f) {
                    append("%")
                    appendLine()
                    append(forString(R.string.min_spo2h))
                }
            }
        }
        chartList.forEach {
            it.setOnChartValueSelectedListener(this)
        }

        // Only the selected tab's calendar moves; the label is rebuilt from it before reloading.
        findViewById<ImageView>(R.id.previousDate).setOnClickListener {
            val selectedTabPosition = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            previousBySelect(calList[selectedTabPosition], selectedTabPosition)
            findViewById<TextView>(R.id.selectedDate).text = getStrBySelect(calList[selectedTabPosition], selectedTabPosition)
            loadSummaryInfo()
        }
        findViewById<TextView>(R.id.selectedDate).setOnClickListener {
            val selectedTabPosition = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            // The year tab (position 3) has no date picker, and without a selected family id
            // nothing opens.
            if (selectedTabPosition >= 3) return@setOnClickListener
            val familyId = UserConfigMMKV.selectedFamilyId ?: return@setOnClickListener
            val calendar = com.haibin.calendarview.Calendar()
            calendar.year = calList[selectedTabPosition].getYear()
            // The picker gets the month plus one. The callback subtracts one again before
            // Calendar.set, which takes a zero-based month: for example, 3 comes back and is
            // stored as 2.
            calendar.month = calList[selectedTabPosition].getMonth() + 1
            calendar.day = calList[selectedTabPosition].getDayOfMonth()
            val calendarDialogFragment = CalendarDialogFragment.newSelectedDateDialog(
                "spo2",
                familyId,
                calendar
            ) {
                // set(year, month, day) changes only the date fields; the calendar keeps its time
                // of day.
                calList[selectedTabPosition].set(it.year, it.month - 1, it.day)
                findViewById<TextView>(R.id.selectedDate).text =
                    getStrBySelect(calList[selectedTabPosition], selectedTabPosition)
                loadSummaryInfo()
            }
            calendarDialogFragment.show(supportFragmentManager, null)
        }
        findViewById<ImageView>(R.id.nextDate).setOnClickListener {
            val selectedTabPosition = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            nextBySelect(calList[selectedTabPosition], selectedTabPosition)
            findViewById<TextView>(R.id.selectedDate).text = getStrBySelect(calList[selectedTabPosition], selectedTabPosition)
            loadSummaryInfo()
        }

        findViewById<TextView>(R.id.moreArticle).setOnClickListener {
            ShowWebActivity.showDiscoverHome(this)
        }

        articleAdapter.setOnItemClickBlock { _, position, _ ->
            val articleInfo = articleAdapter.getItem(position)
            // contentType 0 opens the article by its duid and 1 loads its link. Any other type, or
            // a missing id or link, does nothing on click.
            if (articleInfo.contentType == 0 && !articleInfo.articleDuid.isNullOrEmpty()) {
                ShowWebActivity.showArticleByDuid(this, articleInfo.articleDuid)
            } else if (articleInfo.contentType == 1 && !articleInfo.link.isNullOrEmpty()) {
                ShowWebActivity.loadUrl(this, articleInfo.link, forString(R.string.article_detail))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so data added on a screen opened from here is fetched when the
        // user comes back.
        loadSummaryInfo()
    }

    /**
     * The three loaders run in sequence inside one coroutine; the trailing blocks show and dismiss
     * the loading dialog. Because loadStatusInfo and loadSpo2hInfo use await, a failed request
     * throws, and the steps after it in this block do not run.
     */
    fun loadSummaryInfo(): Job = rxLifeScope.execute({
        loadStatusInfo()
        loadRagingInfo()
        loadSpo2hInfo()
        // Articles are fetched only while the adapter is empty, so they load once unless earlier
        // fetches returned nothing.
        if (articleAdapter.itemCount > 0) return@execute
        // 获取文章
        val articleInfoList = getModuleArticle("SpO2")
        val articleTitleLayout = findViewById<FrameLayout?>(R.id.articleTitleLayout)
        val articleRecyclerView = findViewById<RecyclerView?>(R.id.articleRecyclerView)
        // tryAwait gives null on failure, which hides the article section exactly as an empty
        // result does.
        val articleList = articleInfoList?.tryAwait()
        if (articleList.isNullOrEmpty()) {
            articleTitleLayout?.gone()
            articleRecyclerView?.gone()
        } else {
            articleTitleLayout?.visible()
            articleRecyclerView?.visible()
            articleAdapter.setData(articleList)
        }
    }, null, {
        showProgressDialog(R.string.loading)
    }, {
        dismissProgressDialog()
    })

    /**
     * Sums the counts in both risk lists for the selected period. For example, abnormal counts 2
     * and 1 with a normal count of 5 give abnormalCount 3 and totalCount 8. A null summary gives 0
     * for both.
     */
    private suspend fun loadRagingInfo() {
        val startEndPair = getCurrentCalStartEnd()
        val ragingDeferred =
            getRagingSummaryAsync("spo2", startEndPair.first, startEndPair.second)
        val ragingSummary = ragingDeferred?.tryAwait()

        val abnormalCount = ragingSummary?.abnormalRiskList?.sumOf { it.count } ?: 0
        val normalCount = ragingSummary?.normalRiskList?.sumOf { it.count } ?: 0
        val totalCount = abnormalCount + normalCount

        findViewById<TextView>(R.id.headAbnormalCount).text = buildSpannedString {
            append(forString(R.string.abnormal))
            append("\n")
            color(forColor(R.color.label_error)) {
                scale(1.5f) {
                    append(abnormalCount.toString())
                }
            }
            append(forString(R.string.times))
        }
        // Despite the view name, this shows totalCount (abnormal plus normal), not normalCount.
        findViewById<TextView>(R.id.headNormalCount).text = buildSpannedString {
            append(forString(R.string.measurement_evaluation))
            append("\n")
            scale(1.5f) {
                append(totalCount.toString())
            }
            append(forString(R.string.times))
        }
        // The pie receives the abnormal list itself plus only the summed normal count.
        findViewById<PieChart>(R.id.headPieChart).fillHeadPieChartData(
            "spo2",
            ragingSummary?.abnormalRiskList,
            normalCount
        )
    }

    private suspend fun loadStatusInfo() {
        val index = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
        val bodyMap = hashMapOf<String, Any?>()
        bodyMap["cardType"] = "SpO2"
        // dateRange is the tab position plus one, so 1..4. dateStr is the selected calendar
        // formatted as yyyy-MM-dd.
        bodyMap["dateRange"] = index + 1
        bodyMap["familyUserId"] = UserConfigMMKV.selectedFamilyId
        bodyMap["mainUserId"] = UserConfigMMKV.user?.uid
        bodyMap["dateStr"] = calList[index].toPatternString("yyyy-MM-dd")
        val healthBoxData = getRequest(
            "/user/module/getHealthDataBox",
            bodyMap,
            false,
            false,
            CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).toParser(object : ResultBodyDataParser<HealthBoxData>() {}).await()
        setStatusInfo("SpO2", healthBoxData, findViewById<ConstraintLayout>(R.id.evaluateStatusLayout))
    }

    /**
     * Sends the same request body as loadStatusInfo to a different endpoint, then takes the "spo2"
     * entry from the returned array.
     */
    private suspend fun loadSpo2hInfo() {
        val index = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
        val bodyMap = hashMapOf<String, Any?>()
        bodyMap["familyUserId"] = UserConfigMMKV.selectedFamilyId
        bodyMap["mainUserId"] = UserConfigMMKV.user?.uid
        bodyMap["cardType"] = "SpO2"
        bodyMap["dateRange"] = index + 1
        bodyMap["dateStr"] = calList[index].toPatternString("yyyy-MM-dd")
        val moduleData = getRequest(
            "/user/module/getMeasureDataBox",
            bodyMap,
            false,
            false,
            CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).toParser(object : ResultBodyArrayParser<ModuleData>() {}).await().getModuleData("spo2")
        // postValue hands the pack to the observer on the main thread. A null pack shows the empty
        // placeholder.
        spo2hPackLiveData.postValue(moduleData?.itemData?.spo2hPack)

        // The next arrow is dimmed unless the selected period lies before the current one. On the
        // day, week and month tabs, that means the matching diff is positive. On the year tab, it
        // means a year earlier than the current calendar year.
        findViewById<ImageView>(R.id.nextDate).alpha = when (index) {
            0 -> if (calList[index].getDayDiff() > 0) 1f else 0.5f
            1 -> if (calList[index].getWeekDiff() > 0) 1f else 0.5f
            2 -> if (calList[index].getMonthDiff() > 0) 1f else 0.5f
            else -> if (calList[index].getYear() >= Calendar.getInstance().getYear()) 0.5f else 1f
        }
        // Enabled state is derived from alpha, so the two values in the when above decide whether
        // the arrow can be clicked.
        findViewById<ImageView>(R.id.nextDate).isEnabled = findViewById<ImageView>(R.id.nextDate).alpha > 0.5f
    }

    /**
     * A null value hides the status label and shows "--" for both the value and the time.
     */
    private fun onTouchInfo(spo2h: Spo2h?) {
        findViewById<TextView>(R.id.spo2hLabel).visibility = if (spo2h != null) View.VISIBLE else View.GONE
        if (spo2h == null) {
            findViewById<TextView>(R.id.subModuleData1).text = "--"
            findViewById<TextView>(R.id.dataPointTime).text = "--"
            return
        }
        // 完成当前时段的均值等信息的加载
        findViewById<TextView>(R.id.subModuleData1).text = buildSpannedString {
            // The day tab shows a bold rounded value. Longer periods prefix a small "average"
            // label, since each point there is an aggregate.
            if (findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition == 0) {
                bold {
                    append(spo2h.avgValue.roundToInt().toString())
                }
                scale(0.5f) {
                    append("%")
                }
            } else {
                scale(0.5f) {
                    append(forString(R.string.average))
                }
                append(spo2h.avgValue.roundToInt().toString())
                scale(0.5f) {
                    append("%")
                }
            }
        }
        // The label uses the unrounded avgValue, so 94.6 is displayed as 95% but labelled too_low.
        if (spo2h.avgValue >= 95) {
            findViewById<TextView>(R.id.spo2hLabel).backgroundTintList =
                ColorStateList.valueOf(forColor(R.color.label_normal_bg))
            findViewById<TextView>(R.id.spo2hLabel).setTextColor(forColor(R.color.label_normal))
            findViewById<TextView>(R.id.spo2hLabel).setText(R.string.normal)
        } else {
            findViewById<TextView>(R.id.spo2hLabel).backgroundTintList =
                ColorStateList.valueOf(forColor(R.color.label_error_bg))
            findViewById<TextView>(R.id.spo2hLabel).setTextColor(forColor(R.color.label_error))
            findViewById<TextView>(R.id.spo2hLabel).setText(R.string.too_low)
        }
        // The time format follows the tab: hours and minutes for a day, a full date for week or
        // month, year and month for the year tab.
        findViewById<TextView>(R.id.dataPointTime).text = when (findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition) {
            0 -> spo2h.recordTime.toPatternString("HH:mm")
            1, 2 -> spo2h.recordTime.toPatternString(forString(R.string.yyyy_mm_dd))
            else -> spo2h.recordTime.toPatternString(forString(R.string.yyyy_mm))
        }
    }

    /**
     * Gives the start and end millis of the period around the selected tab's calendar. Both
     * loadRagingInfo and the risk-detail click rely on it, so both always use the same range.
     */
    fun getCurrentCalStartEnd(): Pair<Long, Long> {
        val selectedTabPosition = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
        return when (selectedTabPosition) {
            0 -> calList[selectedTabPosition].startTimeInMillisOfToday() to calList[selectedTabPosition].endTimeInMillisOfToday()
            1 -> calList[selectedTabPosition].getWeekFirstDayTime() to calList[selectedTabPosition].getWeekLastDayTime()
            2 -> calList[selectedTabPosition].getMonthFirstDayTime() to calList[selectedTabPosition].getMonthLastDayTime()
            else -> calList[selectedTabPosition].getYearFirstDayTime() to calList[selectedTabPosition].getYearLastDayTime()
        }
    }

    override fun onValueSelected(e: Entry?, h: Highlight?) {
        // Entry data that is not a Spo2h becomes null, and onTouchInfo then shows the
        // placeholders.
        onTouchInfo(e?.data as? Spo2h)
    }

    override fun onNothingSelected() {
        onTouchInfo(null)
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // A null tab is ignored. Otherwise the chart for that position is shown and the data is
        // reloaded with the date that tab's calendar already holds.
        val selectedTabPosition = tab?.position ?: return
        chartList.forEachIndexed { index, barChart ->
            barChart.visibility = if (selectedTabPosition == index) View.VISIBLE else View.GONE
        }
        findViewById<TextView>(R.id.selectedDate).text = getStrBySelect(calList[selectedTabPosition], selectedTabPosition)
        loadSummaryInfo()
    }

    /**
     * Nothing happens here; reselecting the current tab does not reload data.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

}
