/*
 * Shows one family member's sleep data for a day, week, month or year, with each tab position 0 to
 * 3 keeping its own Calendar in calList. Tab changes, the previous and next arrows and the date
 * dialog move only the active tab's calendar and then call loadSummaryInfo. That method runs the
 * status, evaluation and sleep requests one after another in a lifecycle-bound coroutine, then
 * loads articles once. Results are posted into LiveData, and the observers registered in bindEvent
 * draw the daily diagram or a bar chart, the total-time header, the pie chart and the per-metric
 * list. Tapping a bar redraws the header, pie and list from that bar's statistics.
 */
package com.solmetec.iben.module.data.sleep

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.bold
import androidx.core.text.buildSpannedString
import androidx.core.text.color
import androidx.core.text.scale
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.tabs.TabLayout
import com.jstudio.jkit.*
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.solmetec.iben.R
import com.solmetec.iben.common.CalendarDialogFragment
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.entity.HealthBoxData
import com.solmetec.iben.entity.ModuleData
import com.solmetec.iben.entity.SleepDurationDailyPack
import com.solmetec.iben.entity.SleepDurationMultiDayPack
import com.solmetec.iben.entity.SleepDurationStatistics
import com.solmetec.iben.entity.SleepStatisticVo
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.data.*
import com.solmetec.iben.module.data.spo2h.Spo2hDataSummaryActivity
import com.solmetec.iben.module.h5.ShowWebActivity
import com.solmetec.iben.network.*
import com.solmetec.iben.tools.*
import com.solmetec.iben.view.SleepDiagram

import java.util.ArrayList
import java.util.Calendar

import kotlinx.coroutines.Job

import rxhttp.*
import rxhttp.wrapper.cahce.CacheMode

import kotlin.math.roundToInt

/**
 * Acts as its own tab listener and bar-chart value listener, so every tab change and every bar tap
 * runs through the overrides below.
 */
class SleepDataSummaryXtActivity : CommonActivity(), TabLayout.OnTabSelectedListener,
    OnChartValueSelectedListener {

    /**
     * Holds one Calendar per tab position, indexed by selectedTabPosition, so each tab keeps its
     * own date between switches. All four start at the current time, and positions 0 to 3 are the
     * only ones this list can serve.
     */
    private val calList = ArrayList<Calendar>(4).apply {
        for (i in 0 until 4) {
            add(Calendar.getInstance())
        }
    }

    /**
     * Lazy because findViewById only works once the layout is set. Entry i belongs to tab i + 1,
     * so chartList[0] is the week chart; tab 0 uses the SleepDiagram instead.
     */
    private val chartList by lazy {
        listOf(
            findViewById<BarChart>(R.id.chartWeekly),
            findViewById<BarChart>(R.id.chartMonthly),
            findViewById<BarChart>(R.id.chartYearly),
        )
    }

    /**
     * Runs parallel to chartList and is passed as the type argument when a bar chart is filled.
     * For example, tab 2 reads calTypeList[1] = 30.
     */
    private val calTypeList = listOf(7, 30, 12)

    /**
     * Filled by loadStatusInfo and drawn by setStatusInfo in its observer.
     */
    private val statusLiveData = MutableLiveData<HealthBoxData>()

    // 睡眠数据
    private val sleepDailyLiveData = MutableLiveData<SleepDurationDailyPack>()

    /**
     * Posted only when the active tab is not 0. The observer also ignores it while tab 0 is
     * selected.
     */
    private val sleepMultiLiveData = MutableLiveData<SleepDurationMultiDayPack>()

    /**
     * Posted by onValueSelected so the pie chart follows the tapped bar.
     */
    private val sleepStatisticLiveData = MutableLiveData<SleepDurationStatistics>()

    override fun setViewLayout() = R.layout.activity_sleep_data_summary_xt

    /**
     * Both adapters are created here, and they must exist before bindEvent registers their click
     * blocks, or the lateinit fields at the end of the class throw.
     */
    override fun initialize() {
        setAppBarTitle(R.string.sleeping_health_dynamic)

        articleAdapter = ArticleAdapter(null, this, R.layout.item_rv_article)
        val recyclerView = findViewById<RecyclerView>(R.id.articleRecyclerView)
        recyclerView.adapter = articleAdapter

        sleepDurationAdapter = SleepDurationAdapter(this)
        val sleepDataList = findViewById<RecyclerView>(R.id.sleepDataList)
        sleepDataList.adapter = sleepDurationAdapter
        // Adds the shared padding decoration to the metric list.
        findViewById<RecyclerView>(R.id.sleepDataList).addPaddingItemDecoration()

        // The label starts in the day format for calList[0], to match the day tab.
        findViewById<TextView>(R.id.selectedDate).text = calList[0].getStrBySelect(0)

        // Styles the head pie and fills it with no arguments; loadRagingInfo refills it with real
        // counts later.
        findViewById<PieChart>(R.id.headPieChart).setHeadEvaluatePieChartStyle()
        findViewById<PieChart>(R.id.headPieChart).fillHeadPieChartData()

        // Every bar chart gets the same multi-day style and is handed the page's NestedScrollView.
        chartList.forEach {
            setSleepDurationMultiDaysChartStyle(it, findViewById<NestedScrollView>(R.id.nestedScrollView))
        }

        setSleepDurationPieChartStyle(findViewById<PieChart>(R.id.sleepingDataPieChart))
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener { onBackPressedSupport() }

        findViewById<ImageView>(R.id.appBarCalendar).setOnClickListener {
            startActivity(Intent(this, SleepDailyDataListActivity::class.java))
        }

        findViewById<ImageView>(R.id.appBarShare).setOnClickListener {
            val summarySelect = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            // Shares the timestamp of the active tab's calendar, so each tab shares its own
            // selected period.
            this.shareHealthModule("Sleep", calList[summarySelect].timeInMillis)
        }

        findViewById<ImageView>(R.id.healthDesc).setOnClickListener {
            ShowWebActivity.loadUrl(
                this,
                Api.H5Page.DESC_SLEEP_APNEA
            )
        }

        findViewById<TabLayout>(R.id.dateTabLayout).addOnTabSelectedListener(this)

        // Moves only the active tab's calendar back by one step of that tab's period, updates the
        // label, and reloads all sections for the new date.
        findViewById<ImageView>(R.id.previousDate).setOnClickListener {
            val summarySelect = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            calList[summarySelect].previousBySelect(summarySelect)
            findViewById<TextView>(R.id.selectedDate).text = calList[summarySelect].getStrBySelect(summarySelect)
            loadSummaryInfo()
        }

        findViewById<ImageView>(R.id.nextDate).setOnClickListener {
            val summarySelect = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            calList[summarySelect].nextBySelect(summarySelect)
            findViewById<TextView>(R.id.selectedDate).text = calList[summarySelect].getStrBySelect(summarySelect)
            loadSummaryInfo()
        }

        // The picker opens only for tab positions 0 to 2, so the year tab has none. It also needs
        // a selected family id, or the tap does nothing.
        findViewById<TextView>(R.id.selectedDate).setOnClickListener {
            val summarySelect = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            if (summarySelect >= 3) return@setOnClickListener
            val familyUid = UserConfigMMKV.selectedFamilyId ?: return@setOnClickListener
            // Copies the active calendar into the picker's calendar type, so the dialog opens on
            // the date currently shown. The month from getMonth() is stored with one added.
            val selectedCalendar = com.haibin.calendarview.Calendar().apply {
                year = calList[summarySelect].getYear()
                month = calList[summarySelect].getMonth() + 1
                day = calList[summarySelect].getDayOfMonth()
            }
            val dialog = CalendarDialogFragment.newSelectedDateDialog(
                "sleep_standard",
                familyUid,
                selectedCalendar
            ) { date ->
                calList[summarySelect].timeInMillis = date.timeInMillis
                findViewById<TextView>(R.id.selectedDate).text = calList[summarySelect].getStrBySelect(summarySelect)
                loadSummaryInfo()
            }
            dialog.show(supportFragmentManager, null)
        }

        findViewById<ConstraintLayout>(R.id.sleepLatestInfoLayout).setOnClickListener {
            rxLifeScope.launch {
                startActivity(Intent(this@SleepDataSummaryXtActivity, SleepDailyDataListActivity::class.java))
            }
        }

        findViewById<TextView>(R.id.headChartCenterButton).setOnClickListener {
            ShowWebActivity.showEvaluationDetail(this, 6L)
        }

        // Opens the explanation screen for the tapped metric row.
        sleepDurationAdapter.setOnItemClickBlock { _, position, _ ->
            val item = sleepDurationAdapter.getItem(position)
            SleepSubModuleExplainActivity.showExplain(this, item)
        }

        statusLiveData.observe(this) { data ->
            setStatusInfo("Sleep", data, findViewById<ConstraintLayout>(R.id.evaluateStatusLayout))
        }

        // Receives tab 0 data. The empty placeholder and the valid block are toggled together, so
        // exactly one of them is visible.
        sleepDailyLiveData.observe(this) {
            val dataList = it?.valueList ?: mutableListOf()

            findViewById<TextView>(R.id.emptySleepItem).isVisible = dataList.isEmpty()
            findViewById<LinearLayout>(R.id.validSleepItem).isVisible = dataList.isNotEmpty()

            if (dataList.isEmpty()) return@observe
            // Sorts the pack's own list in place by sleepDown, so first() is the earliest session
            // to begin. The diagram and the header rely on this order.
            if (dataList.size > 1) {
                dataList.sortWith(compareBy { it.sleepDown })
            }
            // Only an isPrecision value of exactly 1 counts as precise. A null summary counts as
            // not precise.
            val precision = it?.summary?.isPrecision == 1
            fillSleepDurationDailyChartData(
                precision,
                dataList,
                findViewById<SleepDiagram>(R.id.chartDaily),
                false
            )

            // The diagram is already drawn at this point. Without a summary, the header shows the
            // placeholder, and the pie and list keep whatever they showed before.
            val summary = it?.summary ?: kotlin.run {
                onTouchInfo("--:--", 0)
                return@observe
            }
            // The header spans from the first session's sleepDown to the last sorted session's
            // sleepUp. For example, sessions beginning at 23:10 and 02:30 give 23:10 up to the
            // second session's wake time.
            onTouchInfo(
                "${
                    dataList.first().sleepDown.toPatternString(
                        "MM月dd日 HH:mm"
                    )
                } ~ ${dataList.last().sleepUp.toPatternString("MM月dd日 HH:mm")}",
                summary.allSleepTime
            )

            fillSleepDurationPieChartData(summary, findViewById<PieChart>(R.id.sleepingDataPieChart))
            sleepDurationAdapter.setData(summary.toListStructure())
        }

        // Posts that arrive while tab 0 is active are ignored, so the daily view is not
        // overwritten by multi-day data.
        sleepMultiLiveData.observe(this) {
            val summarySelect = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            if (summarySelect < 1) return@observe
            val dataList = it?.valueList ?: mutableListOf()

            findViewById<TextView>(R.id.emptySleepItem).isVisible = dataList.isEmpty()
            findViewById<LinearLayout>(R.id.validSleepItem).isVisible = dataList.isNotEmpty()

            if (dataList.isEmpty()) return@observe

            val calendar = calList[summarySelect]
            // Tab position minus one picks the matching chart and type. For example, tab 3 picks
            // chartList[2] and 12.
            val type = calTypeList[summarySelect - 1]
            val view = chartList[summarySelect - 1]
            fillSleepDurationMultiDaysChartData(calendar, dataList, type, this, view)

            // The last entry of the list supplies the header, the pie and the metric list.
            val summary = dataList.last()
            // The year tab labels the header by year and month. The week and month tabs use a full
            // date.
            val formatter = if (summarySelect >= 3) {
                forString(R.string.yyyy_mm)
            } else {
                forString(R.string.yyyy_mm_dd)
            }
            onTouchInfo(summary.recordTime.toPatternString(formatter), summary.allSleepTime)

            fillSleepDurationPieChartData(summary, findViewById<PieChart>(R.id.sleepingDataPieChart))
            // This observer only continues when the tab is at least 1, so this range admits tabs 1
            // and 2. The year tab gets an empty metric list.
            if (summarySelect in 0..2) {
                sleepDurationAdapter.setData(dataList.last().toListStructure())
            } else {
                sleepDurationAdapter.setData(mutableListOf())
            }
        }

        sleepStatisticLiveData.observe(this) {
            fillSleepDurationPieChartData(it, findViewById<PieChart>(R.id.sleepingDataPieChart))
        }

        // Bar taps on any of the three charts come back to onValueSelected.
        chartList.forEach {
            it.setOnChartValueSelectedListener(this)
        }

        // With no night SpO2 value, the SpO2 screen opens without extras.
        findViewById<TextView>(R.id.emptyNightSpo2hItem).setOnClickListener {
            startActivity(Intent(this, Spo2hDataSummaryActivity::class.java))
        }
        // Passes the active tab position as arg1 and that tab's timestamp as arg2, so the SpO2
        // screen can open on the same period.
        findViewById<ConstraintLayout>(R.id.validNightSpo2hItem).setOnClickListener {
            val selectedPosition = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            val intent = Intent(this, Spo2hDataSummaryActivity::class.java)
            intent.putExtra("arg1", selectedPosition)
            intent.putExtra("arg2", calList[selectedPosition].timeInMillis)
            startActivity(intent)
        }

        findViewById<TextView>(R.id.moreArticle).setOnClickListener { ShowWebActivity.showDiscoverHome(this) }

        // Content type 0 needs an article id and type 1 needs a link. Any other combination is
        // ignored.
        articleAdapter.setOnItemClickBlock { _, position, _ ->
            val item = articleAdapter.getItem(position)
            if (item.contentType == 0 && !item.articleDuid.isNullOrEmpty()) {
                ShowWebActivity.showArticleByDuid(this, item.articleDuid)
            } else if (item.contentType == 1 && !item.link.isNullOrEmpty()) {
                ShowWebActivity.loadUrl(this, item.link, forString(R.string.article_detail))
            }
        }
    }

    /**
     * Reloads every time the screen comes back, which also covers the first display.
     */
    override fun onResume() {
        super.onResume()
        loadSummaryInfo()
    }

    /**
     * The status, evaluation and sleep loads run strictly in that order inside one job, with the
     * progress dialog shown at the start and dismissed at the end. Articles load only while the
     * adapter is empty, so they are fetched once per screen instance. The error handler is null,
     * and each call launches a new job.
     */
    private fun loadSummaryInfo(): Job = rxLifeScope.execute({
        loadStatusInfo()
        loadRagingInfo()
        loadSleepInfo()
        if (articleAdapter.itemCount > 0) return@execute
        val deferred = getModuleArticle("Sleep")
        val titleLayout: View? = findViewById<FrameLayout>(R.id.articleTitleLayout)
        val contentLayout: View? = findViewById<RecyclerView>(R.id.articleRecyclerView)
        // The deferred may be null. A null or empty result hides both the article title and the
        // list.
        val data = deferred?.tryAwait()
        if (data.isNullOrEmpty()) {
            titleLayout?.gone()
            contentLayout?.gone()
        } else {
            titleLayout?.visible()
            contentLayout?.visible()
            articleAdapter.setData(data)
        }
    }, null, { showProgressDialog(R.string.loading) }, { dismissProgressDialog() })

    /**
     * 评测数据
     */
    private suspend fun loadRagingInfo() {
        // The start and end of the active tab's period bound the evaluation query.
        val (start, end) = getCurrentStartEnd()
        val ragingDeferred = getRagingSummaryAsync("sleep_standard", start, end)
        val ragingSummary = ragingDeferred?.tryAwait()
        // Counts are summed per risk list, and a missing summary or list counts as 0. For example,
        // abnormal counts 2 and 1 with a normal count of 4 give abnormal 3 and total 7.
        val abnormal = ragingSummary?.abnormalRiskList?.sumOf { detail -> detail.count } ?: 0
        val normal = ragingSummary?.normalRiskList?.sumOf { detail -> detail.count } ?: 0
        val total = abnormal + normal
        // Shows the abnormal count in the error color at 1.5 times size, between the abnormal
        // label and the times unit.
        findViewById<TextView>(R.id.headAbnormalCount).text = buildSpannedString {
            append(forString(R.string.abnormal)).append('\n')
            color(forColor(R.color.label_error)) {
                scale(1.5f) {
                    append(abnormal.toString())
                }
            }
            append(forString(R.string.times))
        }
        // This second cell shows the total of abnormal plus normal, not the normal count alone.
        findViewById<TextView>(R.id.headNormalCount).text = buildSpannedString {
            append(forString(R.string.measurement_evaluation)).append('\n')
            scale(1.5f) {
                append(total.toString())
            }
            append(forString(R.string.times))
        }

        // The pie receives the abnormal detail list itself but only the summed normal count.
        findViewById<PieChart>(R.id.headPieChart).fillHeadPieChartData(
            "sleep",
            ragingSummary?.abnormalRiskList, normal
        )
    }

    /**
     * 加载睡眠数据
     */
    private suspend fun loadSleepInfo() {
        val summarySelect = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition

        val params = HashMap<String, Any?>()
        params["familyUserId"] = UserConfigMMKV.selectedFamilyId
        params["mainUserId"] = UserConfigMMKV.user?.uid
        params["cardType"] = "Sleep"
        // The range code is the tab position plus one, so the day tab sends 1 and the year tab
        // sends 4.
        params["dateRange"] = summarySelect + 1
        params["dateStr"] = calList[summarySelect].toPatternString("yyyy-MM-dd")

        // The request reads the cache only when the network fails, so a failed request can still
        // fill the screen from earlier data.
        val dataPack = getList<ModuleData>(
            "/user/module/getMeasureDataBox",
            params,
            cacheMode = CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).await()

        // The day tab posts the single-night pack and every other tab posts the multi-day pack.
        // postValue hands the value to the main thread, where the observers draw it.
        val sleepModuleData = dataPack.getModuleData("sleep")
        if (summarySelect == 0) {
            sleepDailyLiveData.postValue(sleepModuleData?.itemData?.sleepSingle)
        } else {
            sleepMultiLiveData.postValue(sleepModuleData?.itemData?.sleepMulti)
        }

        val sleepSpo2hModuleData = dataPack.getModuleData("sleep_spo2")
        // The night SpO2 card appears only on the day tab, as the empty variant when there is no
        // value and as the filled variant when there is one.
        findViewById<TextView>(R.id.emptyNightSpo2hItem).isVisible =
            sleepSpo2hModuleData?.itemData?.sleepSpo2h == null && findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition == 0
        findViewById<ConstraintLayout>(R.id.validNightSpo2hItem).isVisible =
            sleepSpo2hModuleData?.itemData?.sleepSpo2h != null && findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition == 0
        if (sleepSpo2hModuleData != null) {
            // The number shown is rounded, but the grade below compares the raw value. For
            // example, 94.6 is shown as 95 yet graded too low.
            findViewById<TextView>(R.id.nightSpo2hValue).text =
                sleepSpo2hModuleData.itemData?.sleepSpo2h?.roundToInt()?.toString()
            findViewById<TextView>(R.id.nightSpo2hDate).text = sleepSpo2hModuleData.itemData?.recordTime?.toPatternString(forString(R.string.pattern_mm_dd))
            sleepSpo2hModuleData.itemData?.sleepSpo2h?.let {
                // Readings of 95 or more are graded normal. Anything lower gets the too-low label
                // and colors.
                if (it >= 95) {
                    findViewById<TextView>(R.id.label).backgroundTintList =
                        ColorStateList.valueOf(forColor(R.color.label_normal_bg))
                    findViewById<TextView>(R.id.label).setTextColor(forColor(R.color.label_normal))
                    findViewById<TextView>(R.id.label).setText(R.string.normal)
                } else {
                    findViewById<TextView>(R.id.label).backgroundTintList =
                        ColorStateList.valueOf(forColor(R.color.label_error_bg))
                    findViewById<TextView>(R.id.label).setTextColor(forColor(R.color.label_error))
                    findViewById<TextView>(R.id.label).setText(R.string.too_low)
                }
            }
        }

        // The next arrow is dimmed to 0.5 when the active period has caught up with the present,
        // judged by the day, week or month difference helpers returning 0 or less. On the year tab
        // it is dimmed when the selected year is not before the current year.
        findViewById<ImageView>(R.id.nextDate).run {
            alpha = if (summarySelect == 0) {
                if (getDayDiff(calList[summarySelect]) <= 0) 0.5F else 1F
            } else if (summarySelect == 1) {
                if (getWeekDiff(calList[summarySelect]) <= 0) 0.5F else 1F
            } else if (summarySelect == 2) {
                if (getMonthDiff(calList[summarySelect]) <= 0) 0.5F else 1F
            } else {
                val targetYear = calList[summarySelect].getYear()
                val currentYear = Calendar.getInstance().getYear()
                if (targetYear >= currentYear) {
                    0.5F
                } else {
                    1.0F
                }
            }
            // Enabled state is derived from alpha, so any dim value of 0.5 also disables the
            // arrow.
            isEnabled = alpha > 0.5F
        }
    }

    /**
     * Sends the same card type, range code and date as loadSleepInfo, but to the health box
     * endpoint, and posts the result for setStatusInfo.
     */
    private suspend fun loadStatusInfo() {
        val summarySelect = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition

        val params = HashMap<String, Any?>()
        params["cardType"] = "Sleep"
        params["dateRange"] = summarySelect + 1
        params["familyUserId"] = UserConfigMMKV.selectedFamilyId
        params["mainUserId"] = UserConfigMMKV.user?.uid
        params["dateStr"] = calList[summarySelect].toPatternString("yyyy-MM-dd")

        val dataPack = getData<HealthBoxData>(
            "/user/module/getHealthDataBox",
            params,
            cacheMode = CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        )
        statusLiveData.postValue(dataPack)
    }


    /**
     * Writes the header date text and the total sleep time. A duration of zero or less shows "--".
     */
    private fun onTouchInfo(time: String, durationSeconds: Int) {
        findViewById<TextView>(R.id.date).text = time
        if (durationSeconds <= 0) {
            findViewById<TextView>(R.id.sleepTotalTime).text = "--"
            return
        }
        // Whole hours and minutes are taken and leftover seconds are dropped. For example, 27,000
        // s gives 7 and 30, while 1,800 s gives hour 0, so only the minute part is built.
        val hour = durationSeconds / 3600
        val minute = (durationSeconds % 3600) / 60
        findViewById<TextView>(R.id.sleepTotalTime).text = buildSpannedString {
            if (hour > 0) {
                bold {
                    append(hour.toString())
                }
                scale(0.5f) {
                    append(forString(R.string.hour))
                }
            }
            bold {
                append(minute.toString())
            }
            scale(0.5f) {
                append(forString(R.string.minute))
            }
        }
    }

    /**
     * Positions 0, 1 and 2 map to day, week and month bounds. Any other position falls through to
     * year bounds.
     */
    private fun getCurrentStartEnd(): Pair<Long, Long> {
        val selectedPosition = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
        return when (selectedPosition) {
            0 -> calList[selectedPosition].startTimeInMillisOfToday() to calList[selectedPosition].endTimeInMillisOfToday()
            1 -> calList[selectedPosition].getWeekFirstDayTime() to calList[selectedPosition].getWeekLastDayTime()
            2 -> calList[selectedPosition].getMonthFirstDayTime() to calList[selectedPosition].getMonthLastDayTime()
            else -> calList[selectedPosition].getYearFirstDayTime() to calList[selectedPosition].getYearLastDayTime()
        }
    }

    /**
     * Switching tabs shows that tab's remembered date, not the previous tab's date, then reloads
     * for it.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        val selectedPosition = tab?.position ?: return
        findViewById<TextView>(R.id.selectedDate).text = calList[selectedPosition].getStrBySelect(selectedPosition)
        findViewById<SleepDiagram>(R.id.chartDaily).isVisible = selectedPosition == 0
        // Only the bar chart whose index equals the tab position minus one stays visible. For
        // example, tab 2 leaves chartList[1] shown, and tab 0 hides all of them.
        chartList.forEachIndexed { index, barChart ->
            barChart.isVisible = selectedPosition != 0 && index == selectedPosition - 1
        }
        loadSummaryInfo()
    }

    /**
     * Only entries that carry SleepDurationStatistics as their data update the view. Any other
     * entry resets the header to the placeholder.
     */
    override fun onValueSelected(e: Entry?, h: Highlight?) {
        val statistics = e?.data as? SleepDurationStatistics ?: kotlin.run {
            onTouchInfo("--:--", 0)
            return
        }
        val selectedPosition = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
        // Tabs 1 and 2 show a full date. The year tab, and any other position, shows year and
        // month.
        val formatStr = when (selectedPosition) {
            1, 2 -> forString(R.string.yyyy_mm_dd)
            else -> forString(R.string.yyyy_mm)
        }
        onTouchInfo(statistics.recordTime.toPatternString(formatStr), statistics.allSleepTime)
        // Routes through sleepStatisticLiveData so the pie chart redraws in its observer.
        sleepStatisticLiveData.postValue(statistics)
        if (selectedPosition in 0..2) {
            sleepDurationAdapter.setData(statistics.toListStructure())
        } else {
            sleepDurationAdapter.setData(mutableListOf())
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    /**
     * Clearing the bar selection resets the header to the placeholder and zero duration.
     */
    override fun onNothingSelected() {
        onTouchInfo("--:--", 0)
    }

    companion object {
        /**
         * Lists one row per sleep metric, each graded by fixed thresholds.
         */
        class SleepDurationAdapter(context: Context) : ListAdapter<SleepStatisticVo>(context, null) {
            override fun setViewLayout(type: Int) = R.layout.item_rv_sleeping_data

            /**
             * Removes entries whose total sleep time is zero or less from the list passed in, so
             * the percentage rows below never divide by a zero total.
             */
            override fun setData(
                data: MutableList<SleepStatisticVo>?,
                diffCallback: DiffUtil.Callback?,
                detectMoves: Boolean
            ) {
                // Drop entries without any recorded sleep time
                data?.removeAll { it.data.allSleepTime <= 0 }
                super.setData(data, diffCallback, detectMoves)
            }

            /**
             * A REM row with no REM time, or a wake row with no wakes, is hidden rather than
             * removed. Every other row is made visible again, because the row views are reused.
             */
            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: SleepStatisticVo) {
                val statistics = entity.data
                if ((entity.type == 4 && statistics.remSleepTime <= 0) || (entity.type == 5 && statistics.wakeCount <= 0)) {
                    holder.containerView.findViewById<View>(R.id.sleepItemLayout).gone()
                    return
                }
                holder.containerView.findViewById<View>(R.id.sleepItemLayout).visible()
                holder.containerView.findViewById<TextView>(R.id.itemTitle).text = entity.title
                when (entity.type) {
                    1 -> {
                        when {
                            // Total sleep over 10 hours is too high and under 6 hours is too low.
                            // For example, 27,000 s (7 h 30 min) is regular and is shown as 7
                            // hours 30 minutes.
                            statistics.allSleepTime > 10 * 60 * 60 -> {
                                holder.containerView.findViewById<TextView>(R.id.itemGrade).setText(R.string.too_high)
                                holder.containerView.findViewById<TextView>(R.id.itemGrade)
                                    .setTextColor(forColor(R.color.label_warning))
                            }
                            statistics.allSleepTime < 6 * 60 * 60 -> {
                                holder.containerView.findViewById<TextView>(R.id.itemGrade).setText(R.string.too_low)
                                holder.containerView.findViewById<TextView>(R.id.itemGrade)
                                    .setTextColor(forColor(R.color.label_error))
                            }
                            else -> {
                                holder.containerView.findViewById<TextView>(R.id.itemGrade).setText(R.string.regular)
                                holder.containerView.findViewById<TextView>(R.id.itemGrade)
                                    .setTextColor(forColor(R.color.label_normal))
                            }
                        }
                        val hour = statistics.allSleepTime / 3600
                        val minute = statistics.allSleepTime % 3600 / 60
                        // Zero parts are left out, so exactly 8 hours shows only the hour part.
                        val hourStr = if (hour > 0) "$hour${forString(R.string.hour)}" else ""
                        val minuteStr = if (minute > 0) "$minute${forString(R.string.minute)}" else ""
                        holder.containerView.findViewById<TextView>(R.id.itemData).text = "$hourStr$minuteStr"
                    }
                    2 -> {
                        // Deep sleep as a rounded share of the total: above 60 is too high and
                        // below 20 is too low. For example, 5,400 of 27,000 s gives 20, which is
                        // regular.
                        val percent = statistics.deepSleepTime / statistics.allSleepTime.toDouble() * 100
                        val roundedPercent = percent.roundToInt()
                        when {
                            roundedPercent > 60 -> {
                                holder.containerView.findViewById<TextView>(R.id.itemGrade).setText(R.string.too_high)
                                holder.containerView.findViewById<TextView>(R.id.itemGrade)
                                    .setTextColor(forColor(R.color.label_warning))
                            }
                            roundedPercent < 20 -> {
                                holder.containerView.findViewById<TextView>(R.id.itemGrade).setText(R.string.too_low)
                                holder.containerView.findViewById<TextView>(R.id.itemGrade)
                                    .setTextColor(forColor(R.color.label_error))
                            }
                            else -> {
                                holder.containerView.findViewById<TextView>(R.id.itemGrade).setText(R.string.regular)
                                holder.containerView.findViewById<TextView>(R.id.itemGrade)
                                    .setTextColor(forColor(R.color.label_normal))
                            }
                        }
                        // A share that rounds to 0 leaves the value text empty.
                        holder.containerView.findViewById<TextView>(R.id.itemData).text =
                            if (roundedPercent > 0) "$roundedPercent%" else ""
                    }
                    3 -> {
                        // Light sleep has only an upper grade: 55 or more is too high, and
                        // everything lower, including 0, is regular.
                        val percent = statistics.lowSleepTime / statistics.allSleepTime.toDouble() * 100
                        val roundedPercent = percent.roundToInt()
                        when {
                            roundedPercent >= 55 -> {
                                holder.containerView.findViewById<TextView>(R.id.itemGrade).setText(R.string.too_high)
                                holder.containerView.findViewById<TextView>(R.id.itemGrade)
                                    .setTextColor(forColor(R.color.label_warning))
                            }
                            else -> {
                                holder.containerView.findViewById<TextView>(R.id.itemGrade).setText(R.string.regular)
                                holder.containerView.findViewById<TextView>(R.id.itemGrade)
                                    .setTextColor(forColor(R.color.label_normal))
                            }
                        }
                        holder.containerView.findViewById<TextView>(R.id.itemData).text =
                            if (roundedPercent > 0) "$roundedPercent%" else ""
                    }
                    4 -> {
                        // REM share above 30 is too high and below 10 is too low. For example,
                        // 2,000 of 27,000 s gives 7, which is too low.
                        val percent = statistics.remSleepTime / statistics.allSleepTime.toDouble() * 100
                        val roundedPercent = percent.roundToInt()
                        when {
                            roundedPercent > 30 -> {
                                holder.containerView.findViewById<TextView>(R.id.itemGrade).setText(R.string.too_high)
                                holder.containerView.findViewById<TextView>(R.id.itemGrade)
                                    .setTextColor(forColor(R.color.label_warning))
                            }
                            roundedPercent < 10 -> {
                                holder.containerView.findViewById<TextView>(R.id.itemGrade).setText(R.string.too_low)
                                holder.containerView.findViewById<TextView>(R.id.itemGrade)
                                    .setTextColor(forColor(R.color.label_error))
                            }
                            else -> {
                                holder.containerView.findViewById<TextView>(R.id.itemGrade).setText(R.string.regular)
                                holder.containerView.findViewById<TextView>(R.id.itemGrade)
                                    .setTextColor(forColor(R.color.label_normal))
                            }
                        }
                        holder.containerView.findViewById<TextView>(R.id.itemData).text =
                            if (roundedPercent > 0) "$roundedPercent%" else ""
                    }
                    5 -> {
                        // wakeCount is shown through toInt. Three wakes or more, being above 2,
                        // are graded too high.
                        val wakeCountText = if (statistics.wakeCount > 0) "${statistics.wakeCount.toInt()} ${forString(R.string.times)}" else ""
                        when {
                            statistics.wakeCount > 2 -> {
                                holder.containerView.findViewById<TextView>(R.id.itemGrade).setText(R.string.too_high)
                                holder.containerView.findViewById<TextView>(R.id.itemGrade)
                                    .setTextColor(forColor(R.color.label_warning))
                            }
                            else -> {
                                holder.containerView.findViewById<TextView>(R.id.itemGrade).setText(R.string.regular)
                                holder.containerView.findViewById<TextView>(R.id.itemGrade)
                                    .setTextColor(forColor(R.color.label_normal))
                            }
                        }
                        holder.containerView.findViewById<TextView>(R.id.itemData).text = wakeCountText
                    }
                }
            }
        }
    }

    /**
     * Assigned in initialize. bindEvent and loadSummaryInfo read it, so initialize has to run
     * before either of them.
     */
    private lateinit var articleAdapter: ArticleAdapter

    /**
     * Assigned in initialize before the daily and multi-day observers or onValueSelected push rows
     * into it.
     */
    private lateinit var sleepDurationAdapter: SleepDurationAdapter
}
