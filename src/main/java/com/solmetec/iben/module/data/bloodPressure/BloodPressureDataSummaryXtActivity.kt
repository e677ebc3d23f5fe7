/*
 * Shows a blood pressure summary for the selected family member, with day, week, month and year
 * tabs that each keep their own Calendar in calList. Each resume, tab change or date move calls
 * loadSummaryInfo, which requests in turn the status block, abnormal counts, chart data, control
 * target and bound monitor, and loads articles once, all behind a progress dialog. Chart data
 * reaches the screen through bpPackLiveData, whose observer draws the selected tab's chart and
 * shows the newest reading. Tapping a chart point replaces that reading. The selected tab position
 * is read from the TabLayout each time rather than stored, so the tab order must match the order
 * of calList, chartList and calTypeList.
 */
package com.solmetec.iben.module.data.bloodPressure

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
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
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.tabs.TabLayout
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.UIKit
import com.solmetec.iben.R
import com.solmetec.iben.common.CalendarDialogFragment
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.entity.BloodPressure
import com.solmetec.iben.entity.BloodPressurePack
import com.solmetec.iben.entity.ControlTarget
import com.solmetec.iben.entity.GlucometerBind
import com.solmetec.iben.entity.HealthBoxData
import com.solmetec.iben.entity.ModuleData
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.data.ArticleAdapter
import com.solmetec.iben.module.data.checkMemberEquity
import com.solmetec.iben.module.data.getControlTarget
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
import com.solmetec.iben.module.data.bloodPressure.bioDevice.Bio4GDeviceActivity
import com.solmetec.iben.module.h5.ShowWebActivity
import com.solmetec.iben.network.Api
import com.solmetec.iben.network.ResultBodyArrayParser
import com.solmetec.iben.network.ResultBodyDataParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.tools.createScaleFontSpan
import com.solmetec.iben.tools.fillBloodPressureChartData
import com.solmetec.iben.tools.fillHeadPieChartData
import com.solmetec.iben.tools.forColor
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.getModuleData
import com.solmetec.iben.tools.getMonthFirstDayTime
import com.solmetec.iben.tools.getMonthLastDayTime
import com.solmetec.iben.tools.getWeekFirstDayTime
import com.solmetec.iben.tools.getWeekLastDayTime
import com.solmetec.iben.tools.getYearFirstDayTime
import com.solmetec.iben.tools.getYearLastDayTime
import com.solmetec.iben.tools.setBloodPressureDailyChartStyle
import com.solmetec.iben.tools.setHeadEvaluatePieChartStyle
import com.solmetec.iben.view.DoubleMarkerLineChart

import java.util.Calendar

import kotlin.math.roundToInt

import kotlinx.coroutines.Job

import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

class BloodPressureDataSummaryXtActivity : CommonActivity(),
    TabLayout.OnTabSelectedListener,
    OnChartValueSelectedListener {

    /**
     * Created in initialize, so bindEvent and loadSummaryInfo must run after it; loadSummaryInfo
     * also uses its item count to skip refetching articles.
     */
    private lateinit var articleAdapter: ArticleAdapter

    /**
     * Holds the first device returned by loadBioInfo, or null. Its state decides the head button's
     * text and whether a click opens the device info screen or the bind screen.
     */
    private var bioBpMonitor: GlucometerBind? = null

    /**
     * Looked up lazily, so the first access must come after the layout is set. The order is day,
     * week, month and year, matching the tab positions that index this list.
     */
    private val chartList by lazy {
        listOf(
            findViewById<DoubleMarkerLineChart>(R.id.bpDayChart),
            findViewById<DoubleMarkerLineChart>(R.id.bpWeekChart),
            findViewById<DoubleMarkerLineChart>(R.id.bpMonthChart),
            findViewById<DoubleMarkerLineChart>(R.id.bpYearChart),
        )
    }

    /**
     * Holds one Calendar per tab, so moving the date on one tab leaves the dates of the other tabs
     * unchanged. Every entry starts at the current time.
     */
    val calList = MutableList(4) { Calendar.getInstance() }

    /**
     * Indexed by tab position and passed as the last argument to fillBloodPressureChartData. For
     * example, the month tab (index 2) passes 30.
     */
    private val calTypeList = listOf(1, 7, 30, 12)

    /**
     * Written with postValue from loadBpChartData and read by the observer set up in bindEvent,
     * which does all chart drawing.
     */
    private val bpPackLiveData = MutableLiveData<BloodPressurePack?>()

    override fun setViewLayout(): Int = R.layout.activity_blood_pressure_data_summary_xt

    override fun initialize() {
        setAppBarTitle(R.string.blood_pressure_health_dynamic)
        articleAdapter = ArticleAdapter(null, this, R.layout.item_rv_article)
        findViewById<RecyclerView>(R.id.articleRecyclerView).adapter = articleAdapter
        // The pie chart is styled first and then filled with the default arguments, which gives it
        // a starting state before loadRagingInfo fills it with counts.
        findViewById<PieChart>(R.id.headPieChart).setHeadEvaluatePieChartStyle()
        findViewById<PieChart>(R.id.headPieChart).fillHeadPieChartData()
        chartList.forEach { chart ->
            setBloodPressureDailyChartStyle(
                context = this,
                lineChart = chart,
                scrollView = findViewById<NestedScrollView>(R.id.nestedScrollView)
            )
        }
        // The label starts from the day tab's Calendar, which assumes tab 0 is selected when the
        // screen opens.
        findViewById<TextView>(R.id.selectedDate).text = getStrBySelect(calList[0], 0)
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            onBackPressedSupport()
        }
        findViewById<TextView>(R.id.headChartCenterButton).setOnClickListener {
            startActivity(Intent(this, InputBloodPressureActivity::class.java))
        }
        findViewById<ImageView>(R.id.appBarCalendar).setOnClickListener {
            startActivity(Intent(this, BloodPressureDailyDataListActivity::class.java))
        }
        findViewById<ImageView>(R.id.healthDesc).setOnClickListener {
            ShowWebActivity.loadUrl(
                this,
                Api.H5Page.RAGING_DESC_BP
            )
        }
        findViewById<ImageView>(R.id.appBarShare).setOnClickListener {
            // Shares the date of the selected tab, so the week tab sends its own Calendar's time
            // and not the day tab's.
            val position = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            shareHealthModule(
                httpActivity = this,
                module = "BloodPressure",
                dateTimeInMillis = calList[position].timeInMillis
            )
        }
        findViewById<TabLayout>(R.id.dateTabLayout).addOnTabSelectedListener(this)
        // The previous and next buttons change only the selected tab's Calendar through the select
        // helpers. They then refresh the label and reload everything.
        findViewById<ImageView>(R.id.previousDate).setOnClickListener {
            val index = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            calList[index].previousBySelect(index)
            findViewById<TextView>(R.id.selectedDate).text = getStrBySelect(calList[index], index)
            loadSummaryInfo()
        }
        findViewById<ImageView>(R.id.nextDate).setOnClickListener {
            val index = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            calList[index].nextBySelect(index)
            findViewById<TextView>(R.id.selectedDate).text = getStrBySelect(calList[index], index)
            loadSummaryInfo()
        }
        findViewById<TextView>(R.id.selectedDate).setOnClickListener {
            val position = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            // The picker exists only for the day, week and month tabs. On the year tab (position
            // 3) a tap does nothing, and it also does nothing when no family member is selected.
            if (position < 3) {
                val familyId = UserConfigMMKV.getSelectedFamilyId() ?: return@setOnClickListener
                val calendar = com.haibin.calendarview.Calendar().apply {
                    year = TimeKit.getYear(calList[position])
                    // Calendar months start at 0 and the picker's months start at 1, so March
                    // moves from 2 to 3 here and back from 3 to 2 in the callback.
                    month = TimeKit.getMonth(calList[position]) + 1
                    day = TimeKit.getDayOfMonth(calList[position])
                }
                CalendarDialogFragment.newSelectedDateDialog(
                    moduleCode = "bp",
                    familyId = familyId,
                    calendar
                ) {
                    // set(year, month, day) leaves the hour and minute fields as they were, so
                    // only the date changes.
                    calList[position].set(it.year, it.month - 1, it.day)
                    findViewById<TextView>(R.id.selectedDate).text =
                        getStrBySelect(calList[position], position)
                    loadSummaryInfo()
                }.show(supportFragmentManager, null)
            }
        }
        findViewById<TextView>(R.id.headEvaluateButton).setOnClickListener {
            if (bioBpMonitor?.state == 1) {
                Bio4GDeviceActivity.showInfo(this, bioBpMonitor?.imei)
            } else {
                Bio4GDeviceActivity.showBind(this)
            }
        }
        findViewById<ConstraintLayout>(R.id.bpLatestInfoLayout).setOnClickListener {
            rxLifeScope.launch {
                // The detail screen opens only when checkMemberEquity passes. It receives the
                // current tab's start and end times in milliseconds as arg1 and arg2.
                if (checkMemberEquity(33L)) {
                    val range = getCurrentStartEnd()
                    Intent(
                        this@BloodPressureDataSummaryXtActivity,
                        BloodPressureRagingDetailActivity::class.java
                    ).apply {
                        putExtra("arg1", range.first)
                        putExtra("arg2", range.second)
                        startActivity(this)
                    }
                }
            }
        }
        findViewById<TextView>(R.id.bpHisInfo1).setOnClickListener {
            startActivity(Intent(this, BloodPressureHisActivity::class.java))
        }
        findViewById<TextView>(R.id.bpHisInfo2).setOnClickListener {
            startActivity(Intent(this, BloodPressureHisActivity::class.java))
        }
        // Runs on the main thread for each posted pack. A null pack or empty list shows the empty
        // placeholder and returns before any chart is touched, so the hidden card keeps whatever
        // it drew last.
        bpPackLiveData.observe(this) { bpPack ->
            val bpList = bpPack?.valueList ?: mutableListOf()
            findViewById<FrameLayout>(R.id.bpEmptyItem).isVisible = bpList.isEmpty()
            findViewById<ConstraintLayout>(R.id.bpSubModuleCard).isVisible = bpList.isNotEmpty()
            if (bpList.isEmpty()) return@observe

            // Draws only the chart of the tab selected when the value arrives. The other three
            // charts are left as they were.
            val index = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            fillBloodPressureChartData(
                calList[index],
                bpList,
                context = this,
                chartList[index],
                calTypeList[index]
            )
            // The last list entry is shown by default. If the user then taps a point,
            // onValueSelected replaces it.
            onTouchInfo(bpList.lastOrNull())
        }
        // All four charts share this activity as their listener, so a tap on any of them goes to
        // onValueSelected.
        chartList.forEach { chart ->
            chart.setOnChartValueSelectedListener(this)
        }
        findViewById<View>(R.id.bpControlGoalLayout).setOnClickListener {
            ShowWebActivity.loadUrl(
                this,
                Api.H5Page.TARGET_DESC_BP
            )
        }
        findViewById<TextView>(R.id.moreArticle).setOnClickListener {
            ShowWebActivity.showDiscoverHome(this)
        }
        // contentType 0 with a duid opens the article by duid, and 1 with a link opens the link
        // with an article title. Any other type, or a missing field, does nothing.
        articleAdapter.setOnItemClickBlock { _, position, _ ->
            val article = articleAdapter.getItem(position)
            if (article.contentType == 0 && article.articleDuid.isNullOrEmpty().not()) {
                ShowWebActivity.showArticleByDuid(
                    this,
                    article.articleDuid ?: return@setOnItemClickBlock
                )
                return@setOnItemClickBlock
            }
            if (article.contentType == 1 && article.link.isNullOrEmpty().not()) {
                ShowWebActivity.loadUrl(
                    this,
                    article.link ?: return@setOnItemClickBlock,
                    forString(R.string.article_detail)
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        loadSummaryInfo()
    }

    /**
     * The steps run one after another inside the coroutine. If a request throws, the steps after
     * it are skipped. The lambdas after the block show the loading dialog and then dismiss it.
     */
    fun loadSummaryInfo(): Job = rxLifeScope.execute({
        loadStatusInfo()
        loadRagingInfo()
        loadBpChartData()
        getControlTarget("bp").run {
            buildTargetCard(this)
        }
        loadBioInfo()
        // Articles are fetched only while the adapter is empty, so later refreshes from resumes,
        // tab changes or date moves do not reload them.
        if (articleAdapter.itemCount > 0) return@execute
        // A null request, a failed await (tryAwait gives null) or an empty result hides the whole
        // article section.
        getModuleArticle(cardType = "BloodPressure")?.tryAwait().also { article ->
            if (article.isNullOrEmpty()) {
                findViewById<FrameLayout>(R.id.articleTitleLayout)?.let { UIKit.gone(it) }
                findViewById<RecyclerView>(R.id.articleRecyclerView)?.let { UIKit.gone(it) }
            } else {
                findViewById<FrameLayout>(R.id.articleTitleLayout)?.let { UIKit.visible(it) }
                findViewById<RecyclerView>(R.id.articleRecyclerView)?.let { UIKit.visible(it) }
                articleAdapter.setData(article)
            }
        }
    }, null, {
        showProgressDialog(R.string.loading)
    }, {
        dismissProgressDialog()
    })

    private suspend fun loadBioInfo() {
        val param = hashMapOf<String, Any?>().apply {
            // Asks for devices of type "bp" that match the selected family member. If the network
            // fails, the cached result is read instead.
            put("uid", UserConfigMMKV.getSelectedFamilyId())
            put("type", "bp")
        }
        val listBio = getRequest(
            "/user/device/getMatch",
            param,
            false,
            false,
            CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        )
            .toParser(object :
                ResultBodyArrayParser<GlucometerBind>() {}).await()
        // Only the first device is used. An empty list clears bioBpMonitor, which sets the button
        // back to its bind text.
        bioBpMonitor = listBio.firstOrNull()
        findViewById<TextView>(R.id.headEvaluateButton).text =
            if (bioBpMonitor?.state == 1) forString(R.string.binded_bp_monitor)
            else forString(R.string.bind_bp_monitor)
    }

    /** 加载曲线数据 */
    private suspend fun loadBpChartData() {
        val index = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
        val param = hashMapOf<String, Any?>().apply {
            put("familyUserId", UserConfigMMKV.getSelectedFamilyId())
            put("mainUserId", UserConfigMMKV.getUser()?.uid)
            put("cardType", "BloodPressure")
            // The tab position becomes dateRange as 1 to 4, so the day tab sends 1 and the year
            // tab sends 4. The date is sent as yyyy-MM-dd.
            put("dateRange", index + 1)
            put("dateStr", TimeKit.toPatternString(calList[index], "yyyy-MM-dd"))
        }
        val body = getRequest(
            "/user/module/getMeasureDataBox",
            param,
            false,
            false,
            CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).toParser(object : ResultBodyArrayParser<ModuleData>() {}).await()
        // Picks the "bp" entry from the module list. A missing entry posts null, which the
        // observer shows as the empty state.
        val summary = getModuleData(moduleDataList = body, code = "bp")
        bpPackLiveData.postValue(summary?.itemData?.bpPack)
        // Checks whether the selected period has reached the current one. The day, week and month
        // tabs treat a diff of zero or less as reached, and the year tab compares calendar years
        // directly.
        val isCurrentOrLater = when (index) {
            0 -> calList[index].getDayDiff() <= 0
            1 -> calList[index].getWeekDiff() <= 0
            2 -> calList[index].getMonthDiff() <= 0
            else -> TimeKit.getYear(calList[index]) >= TimeKit.getYear(Calendar.getInstance())
        }
        // Alpha 0.5 marks the button as disabled. The enabled flag comes from the alpha: 0.5 gives
        // false and 1.0 gives true, so the user cannot move past the current period.
        findViewById<ImageView>(R.id.nextDate).alpha = if (isCurrentOrLater) 0.5f else 1.0f
        findViewById<ImageView>(R.id.nextDate).isEnabled =
            findViewById<ImageView>(R.id.nextDate).alpha > 0.5F
    }

    /** 加载状态块数据 */
    private suspend fun loadStatusInfo() {
        val index = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
        val param = hashMapOf<String, Any?>().apply {
            put("cardType", "BloodPressure")
            // Uses the same tab-to-dateRange mapping and date format as loadBpChartData, so the
            // status block and the chart cover the same period.
            put("dateRange", index + 1)
            put("familyUserId", UserConfigMMKV.getSelectedFamilyId())
            put("mainUserId", UserConfigMMKV.getUser()?.uid)
            put("dateStr", TimeKit.toPatternString(calList[index], "yyyy-MM-dd"))
        }
        val healthData = getRequest(
            "/user/module/getHealthDataBox",
            param,
            false,
            false,
            CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).toParser(object : ResultBodyDataParser<HealthBoxData>() {}).await()
        val evaluateLayout = findViewById<ConstraintLayout>(R.id.evaluateStatusLayout)
        // Passes the whole HealthBoxData to the shared setStatusInfo helper, which fills
        // evaluateStatusLayout.
        setStatusInfo(
            context = this,
            module = "BloodPressure",
            healthData = healthData,
            evaluateLayout
        )
    }

    /** 加载异常次数 */
    private suspend fun loadRagingInfo() {
        // Uses the same range as the detail screen opened from bpLatestInfoLayout, so both show
        // the same period.
        val (start, end) = getCurrentStartEnd()
        val ragingInfo = getRagingSummaryAsync(
            moduleType = "bp",
            startTime = start,
            endTime = end
        )?.tryAwait()
        // A null summary or list counts as 0. For example, abnormal entries of 2 and 3 plus normal
        // entries of 10 give abnormal 5 and measurements 15.
        val abnormalCount = ragingInfo?.abnormalRiskList?.sumOf { it.count } ?: 0
        val normalCount = ragingInfo?.normalRiskList?.sumOf { it.count } ?: 0
        val measurementCount = abnormalCount + normalCount

        //异常章节
        findViewById<TextView>(R.id.headAbnormalCount).text = buildSpannedString {
            append(forString(R.string.abnormal))
            append('\n')
            color(forColor(R.color.label_error)) {
                scale(1.5f) {
                    append(abnormalCount.toString())
                }
            }
            append(forString(R.string.times))
        }
        //检测评价
        findViewById<TextView>(R.id.headNormalCount).text = buildSpannedString {
            append(forString(R.string.measurement_evaluation))
            append('\n')
            scale(1.5f) {
                append(measurementCount.toString())
            }
            append(forString(R.string.times))
        }
        // The pie gets the abnormal entries themselves, but only the total of the normal ones.
        findViewById<PieChart>(R.id.headPieChart).fillHeadPieChartData(
            "bp",
            ragingList = ragingInfo?.abnormalRiskList,
            riskCount = normalCount
        )
    }

    /**
     * A null reading, either from the default argument or from onNothingSelected, resets all three
     * fields to "--".
     */
    private fun onTouchInfo(bp: BloodPressure? = null) {
        if (bp == null) {
            findViewById<TextView>(R.id.sBp).text = "--"
            findViewById<TextView>(R.id.dBp).text = "--"
            findViewById<TextView>(R.id.bpDate).text = "--"
            return
        }
        findViewById<TextView>(R.id.sBp).text = buildSpannedString {
            // Averages are rounded to the nearest whole number, so 128.6 shows as 129. The unit is
            // drawn at about 0.53 of the text size.
            bold { append(bp.avgSbp.roundToInt().toString()) }
            scale(0.53333336f) { append(forString(R.string.mmhg)) }
        }
        findViewById<TextView>(R.id.dBp).text = buildSpannedString {
            bold { append(bp.avgDbp.roundToInt().toString()) }
            scale(0.53333336f) { append(forString(R.string.mmhg)) }
        }
        // The time format follows the selected tab. The day tab shows hour and minute, the week
        // and month tabs use the full-date resource, and the year tab uses the year-month
        // resource.
        findViewById<TextView>(R.id.bpDate).text =
            when (findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition) {
                0 -> TimeKit.toPatternString(bp.recordTime, "HH:mm")
                1, 2 -> TimeKit.toPatternString(
                    bp.recordTime,
                    forString(R.string.yyyy_mm_dd)
                )

                else -> TimeKit.toPatternString(
                    bp.recordTime,
                    forString(R.string.yyyy_mm)
                )
            }
    }

    /**
     * Expects targetData in the form "systolic/diastolic". A null or empty value, or one without a
     * slash, hides the goal card.
     */
    private fun buildTargetCard(target: ControlTarget?) {
        val valueStr = target?.targetData
        if (valueStr.isNullOrEmpty() || valueStr.contains("/").not()) {
            UIKit.gone(findViewById(R.id.bpControlGoalLayout))
            return
        }
        UIKit.visible(findViewById(R.id.bpControlGoalLayout))
        // Index 0 is systolic and index 1 is diastolic. For example, "130.0/85.5" shows 130 and
        // 85, because toInt cuts off the fraction. A part that does not parse, such as "120/" or
        // "abc/80", shows "--".
        val pair = valueStr.split("/")
        findViewById<TextView>(R.id.diastolic).apply {
            text = ""
            append(pair[1].toDoubleOrNull()?.toInt()?.toString() ?: "--")
            append(createScaleFontSpan(" " + target?.targetDataUnit, 0.6f))
        }
        findViewById<TextView>(R.id.systolic).apply {
            text = ""
            append(pair[0].toDoubleOrNull()?.toInt()?.toString() ?: "--")
            append(createScaleFontSpan(" " + target?.targetDataUnit, 0.6f))
        }
    }

    /**
     * Returns the start and end of the selected tab's period in milliseconds, computed from that
     * tab's own Calendar: one day, one week, one month or one year.
     */
    fun getCurrentStartEnd(): Pair<Long, Long> {
        return when (findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition) {
            0 -> TimeKit.startTimeInMillisOfToday(calList[findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition]) to TimeKit.endTimeInMillisOfToday(
                calList[findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition]
            )

            1 -> getWeekFirstDayTime(calList[findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition]) to getWeekLastDayTime(
                calList[findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition]
            )

            2 -> getMonthFirstDayTime(calList[findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition]) to getMonthLastDayTime(
                calList[findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition]
            )

            else -> getYearFirstDayTime(calList[findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition]) to getYearLastDayTime(
                calList[findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition]
            )
        }
    }

    /**
     * A null tab is ignored. Otherwise the label is updated from that tab's stored date, only the
     * matching chart is made visible, and all data is reloaded for the new range.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        val index = tab?.position ?: return
        val date = getStrBySelect(calList[index], index)
        findViewById<TextView>(R.id.selectedDate).text = date
        chartList.forEachIndexed { i, chart ->
            chart.isVisible = i == index
        }
        loadSummaryInfo()
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    /**
     * The entry's data is cast to BloodPressure. An entry without such data gives null, which
     * shows the dashes.
     */
    override fun onValueSelected(e: Entry?, h: Highlight?) {
        onTouchInfo(e?.data as? BloodPressure)
    }

    override fun onNothingSelected() {
        onTouchInfo(null)
    }
}
