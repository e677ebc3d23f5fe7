/*
 * Shows a weight summary screen with three period tabs, each with its own calendar and line chart.
 * Resuming, changing tab, stepping the date or picking one in the calendar dialog calls
 * loadSummaryInfo. It fetches the status box, the measurement data and the BMI target in sequence
 * inside one coroutine, then loads articles if none are shown yet. Weight data goes through
 * weightLiveData, whose observer fills the selected tab's chart, the trend rows, the latest-record
 * date and the BMI indicator. The selected tab position is read fresh in each handler and indexes
 * calList, chartList and chartTypeList together, so those lists must keep the tab order.
 */
package com.solmetec.iben.module.data.weight

import android.content.Context
import android.content.Intent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.UIKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.jkit.round
import com.solmetec.iben.R
import com.solmetec.iben.common.CalendarDialogFragment
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.entity.HealthBoxData
import com.solmetec.iben.entity.ModuleData
import com.solmetec.iben.entity.WeightItem
import com.solmetec.iben.entity.WeightPack
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.data.ArticleAdapter
import com.solmetec.iben.module.data.getMonthDiff
import com.solmetec.iben.module.data.getStrBySelect
import com.solmetec.iben.module.data.getWeekDiff
import com.solmetec.iben.module.data.getModuleArticle
import com.solmetec.iben.module.data.getControlTarget
import com.solmetec.iben.module.data.nextBySelect
import com.solmetec.iben.module.data.previousBySelect
import com.solmetec.iben.module.data.setStatusInfo
import com.solmetec.iben.module.data.shareHealthModule
import com.solmetec.iben.module.data.RiskHistoryActivity
import com.solmetec.iben.module.h5.ShowWebActivity
import com.solmetec.iben.network.Api
import com.solmetec.iben.network.ResultBodyArrayParser
import com.solmetec.iben.network.ResultBodyDataParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.tools.buildWeightTargetLimitLine
import com.solmetec.iben.tools.fillWeightLineChartData
import com.solmetec.iben.tools.setWeightLineChartStyle
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.getModuleData
import com.solmetec.iben.view.DotIndicatorBar

import java.util.Calendar

import kotlinx.coroutines.Job

import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

/**
 * 体重分析主页
 */
class WeightDataSummaryXtActivity : CommonActivity(), TabLayout.OnTabSelectedListener,
    OnChartValueSelectedListener {

    /**
     * Created in initialize, which must run before bindEvent sets its click block. loadSummaryInfo
     * checks its item count to decide whether articles still need fetching.
     */
    private lateinit var articleAdapter: ArticleAdapter

    /**
     * Receives exactly three values in the fixed order maximum, minimum, difference, because
     * TrendAdapter picks each row's label by position.
     */
    private lateinit var trendAdapter: TrendAdapter

    /**
     * Posted from loadWeightInfo and observed in bindEvent. It can carry null when the response
     * has no weight module, and the observer then shows the empty state.
     */
    private val weightLiveData = MutableLiveData<WeightPack>()

    /**
     * Lazy so findViewById runs only after the layout is set. Position i is the chart for tab i,
     * and onTabSelected makes only that one visible.
     */
    private val chartList by lazy {
        listOf(
            findViewById<LineChart>(R.id.chartWeekly),
            findViewById<LineChart>(R.id.chartMonthly),
            findViewById<LineChart>(R.id.chartYearly)
        )
    }

    /**
     * Passed to fillWeightLineChartData with the chart at the same index, so 7 goes with the
     * weekly chart, 30 with the monthly chart and 12 with the yearly chart.
     */
    private val chartTypeList = listOf(7, 30, 12)

    override fun setViewLayout() = R.layout.activity_weight_data_summary

    /**
     * One Calendar per tab, each starting at the current time. Each is changed in place by the
     * previous and next arrows and by the calendar dialog, so every tab keeps its own browsed
     * period when the user switches away and back.
     */
    val calList = List(3) { Calendar.getInstance() }

    /**
     * Every chart gets the shared style with the scroll view, and both lists get their adapters.
     * The date label is then filled for whichever tab starts selected. The period helpers take the
     * tab position plus one.
     */
    override fun initialize() {
        setAppBarTitle(R.string.weight_manage)
        setAppBarOptionButton(R.drawable.ic_share)
        chartList.forEach {
            setWeightLineChartStyle(
                this,
                it,
                findViewById<NestedScrollView>(R.id.nestedScrollView)
            )
        }
        trendAdapter = TrendAdapter(this)
        findViewById<RecyclerView>(R.id.trendRecyclerView).adapter = trendAdapter

        articleAdapter = ArticleAdapter(null, this, R.layout.item_rv_article)
        findViewById<RecyclerView>(R.id.articleRecyclerView).adapter = articleAdapter
        val index = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
        findViewById<TextView>(R.id.selectedDate).text = getStrBySelect(calList[index], index + 1)
    }


    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener { onBackPressedSupport() }
        findViewById<ImageView>(R.id.appBarRightButton).setOnClickListener {
            val position = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            this@WeightDataSummaryXtActivity.shareHealthModule(
                "Weight",
                calList[position].timeInMillis
            )
        }
        findViewById<ImageView>(R.id.healthDesc).setOnClickListener {
            ShowWebActivity.loadUrl(
                this@WeightDataSummaryXtActivity,
                Api.H5Page.DESC_BMI
            )
        }
        findViewById<TabLayout>(R.id.dateTabLayout).addOnTabSelectedListener(this)

        // Runs on each posted WeightPack. Whether the list is empty decides between the empty
        // label and the chart layout. A missing summary value becomes -1.0, which TrendAdapter
        // shows as "--".
        weightLiveData.observe(this) {
            val index = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            val data = it?.valueList?.toMutableList() ?: mutableListOf()
            findViewById<TextView>(R.id.emptyWeightItem).isVisible = data.isEmpty()
            findViewById<ConstraintLayout>(R.id.chartAndDataLayout).isVisible = data.isNotEmpty()
            fillWeightLineChartData(calList[index], data, this@WeightDataSummaryXtActivity, chartList[index], chartTypeList[index])
            // Shows the newest point by default; with an empty list it passes null, which resets
            // both texts to placeholders.
            setTouchInfo(data.lastOrNull())
            val trendList = mutableListOf<Double>()
            trendList.add(it?.summary?.maximumWeight ?: -1.0)
            trendList.add(it?.summary?.minimumWeight ?: -1.0)
            trendList.add(it?.summary?.difference ?: -1.0)
            trendAdapter.setData(trendList)


            // With no summary the observer stops here, so the evaluate date, BMI text and
            // indicator keep whatever they showed before.
            val summary = it?.summary ?: return@observe
            val lastItem = data.lastOrNull()
            findViewById<TextView>(R.id.evaluateDate).text =
                forString(R.string.evaluate_time) + ": " + (lastItem?.recordTime?.let { date ->
                    TimeKit.toPatternString(date, forString(R.string.yyyy_mm_dd))
                } ?: "--")
            // BMI is treated as absent when it is not positive or there are no records. Then the
            // text shows "--" and the indicator gets -1. Otherwise, for example, BMI 22.4 shows
            // "22.4" and indicator index 1.
            val dataIsEmpty = summary.bmi <= 0 || it.valueList.isNullOrEmpty()
            findViewById<TextView>(R.id.currentBmi).text =
                if (dataIsEmpty) "--" else round(summary.bmi, 1)
            findViewById<DotIndicatorBar>(R.id.bmiStepBar).apply {
                setIndicatorBar(
                    bmiStepList,
                    if (dataIsEmpty) -1 else getBmiIndicatorIndex(summary.bmi)
                )
            }
        }
        // Opens the risk history screen with "Weight" as its argument.
        findViewById<ConstraintLayout>(R.id.weightLatestInfoLayout).setOnClickListener {
            val intent = Intent(this, RiskHistoryActivity::class.java)
            intent.putExtra("arg1", "Weight")
            startActivity(intent)
        }
        findViewById<MaterialButton>(R.id.inputManually).setOnClickListener {
            startActivity(Intent(this@WeightDataSummaryXtActivity, InputWeightActivity::class.java))
        }
        findViewById<MaterialButton>(R.id.hisData).setOnClickListener {
            startActivity(
                Intent(
                    this@WeightDataSummaryXtActivity,
                    AllWeightDataActivity::class.java
                )
            )
        }
        chartList.forEach { it.setOnChartValueSelectedListener(this) }
        // Moves only the current tab's calendar back one period, refreshes the label and reloads.
        // Going back has no lower limit here.
        findViewById<ImageView>(R.id.previousDate).setOnClickListener {
            val index = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            previousBySelect(calList[index], index + 1)
            findViewById<TextView>(R.id.selectedDate).text =
                getStrBySelect(calList[index], index + 1)
            loadSummaryInfo()
        }
        // Reaching the current period is blocked by loadWeightInfo, which disables this arrow
        // after each load.
        findViewById<ImageView>(R.id.nextDate).setOnClickListener {
            val index = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            nextBySelect(calList[index], index + 1)
            findViewById<TextView>(R.id.selectedDate).text =
                getStrBySelect(calList[index], index + 1)
            loadSummaryInfo()
        }
        // The calendar dialog opens only for the week and month tabs; taps on the year tab do
        // nothing. It also needs a selected family id and silently returns without one.
        findViewById<TextView>(R.id.selectedDate).setOnClickListener {
            val index = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            if (index < 2) {
                val familyId = UserConfigMMKV.selectedFamilyId ?: return@setOnClickListener
                CalendarDialogFragment.newSelectedDateDialog(
                    "weight",
                    familyId,
                    com.haibin.calendarview.Calendar().apply {
                        this.year = TimeKit.getYear(calList[index])
                        // The -1 on the set call below undoes this +1, so java.util.Calendar's
                        // zero-based month round-trips through the dialog.
                        this.month = TimeKit.getMonth(calList[index]) + 1
                        this.day = TimeKit.getDayOfMonth(calList[index])
                    }
                ) {
                    calList[index].set(it.year, it.month - 1, it.day)
                    findViewById<TextView>(R.id.selectedDate).text = getStrBySelect(calList[index], index + 1)
                    loadSummaryInfo()
                }.show(supportFragmentManager, null)
            }
        }
        findViewById<TextView>(R.id.moreArticle).setOnClickListener {
            ShowWebActivity.showDiscoverHome(this@WeightDataSummaryXtActivity)
        }
        // Content type 0 opens an article by its duid and type 1 opens its link. Any other type,
        // or a missing id or link, does nothing.
        articleAdapter.setOnItemClickBlock { _, position, _ ->
            val item = articleAdapter.getItem(position)
            if (item.contentType == 0 && !item.articleDuid.isNullOrEmpty()) {
                ShowWebActivity.showArticleByDuid(
                    this@WeightDataSummaryXtActivity,
                    item.articleDuid
                )
            }
            if (item.contentType == 1 && !item.link.isNullOrEmpty()) {
                ShowWebActivity.loadUrl(
                    this@WeightDataSummaryXtActivity,
                    item.link,
                    forString(R.string.article_detail)
                )
            }
        }
    }

    /**
     * Reloading on every resume makes records added in InputWeightActivity or elsewhere show on
     * return.
     */
    override fun onResume() {
        super.onResume()
        loadSummaryInfo()
    }

    /**
     * The three loaders run one after another on the lifecycle scope, and the progress dialog
     * spans all of them. Articles are fetched only while the adapter is empty. An empty or failed
     * fetch hides the section and is retried on the next load, while a non-empty one lasts for the
     * activity's lifetime.
     */
    fun loadSummaryInfo(): Job =
        execute(rxLifeScope, {
            this@WeightDataSummaryXtActivity.loadStatusInfo()
            this@WeightDataSummaryXtActivity.loadWeightInfo()
            this@WeightDataSummaryXtActivity.loadTargetInfo()
            if (articleAdapter.itemCount > 0) return@execute
            val deferred = getModuleArticle("Weight")
            val titleLayout = findViewById<FrameLayout>(R.id.articleTitleLayout)
            val recyclerView = findViewById<RecyclerView>(R.id.articleRecyclerView)
            val list = deferred?.tryAwait()
            if (list.isNullOrEmpty()) {
                titleLayout?.let { UIKit.gone(it) }
                recyclerView?.let { UIKit.gone(it) }
            } else {
                titleLayout?.let { UIKit.visible(it) }
                recyclerView?.let { UIKit.visible(it) }
                articleAdapter.setData(list)
            }
        }, null, onStart = {
            showProgressDialog(R.string.loading)
        }, onCompletion = {
            dismissProgressDialog()
        })

    /**
     * dateRange is tab position plus two, so week sends 2, month 3 and year 4. dateStr is the
     * tab's calendar as yyyy-MM-dd. The request tries the network first and reads the cache only
     * if that fails.
     */
    private suspend fun loadStatusInfo() {
        val index = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
        val param = HashMap<String, Any?>()
        param["cardType"] = "Weight"
        param["dateRange"] = index + 2
        param["familyUserId"] = UserConfigMMKV.selectedFamilyId
        param["mainUserId"] = UserConfigMMKV.getUser()?.uid
        param["dateStr"] = TimeKit.toPatternString(calList[index], "yyyy-MM-dd")
        val healthBoxData = getRequest(
            "/user/module/getHealthDataBox", param,
            false, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).toParser(object : ResultBodyDataParser<HealthBoxData>() {}).await()
        setStatusInfo("Weight", healthBoxData, findViewById<ConstraintLayout>(R.id.evaluateStatusLayout))
    }


    /**
     * Uses the same parameters as loadStatusInfo, then takes the "weight" module's pack from the
     * returned list.
     */
    private suspend fun loadWeightInfo() {
        val index = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
        val params = HashMap<String, Any?>()
        params["familyUserId"] = UserConfigMMKV.selectedFamilyId
        params["mainUserId"] = UserConfigMMKV.getUser()?.uid
        params["cardType"] = "Weight"
        params["dateRange"] = index + 2
        params["dateStr"] = TimeKit.toPatternString(calList[index], "yyyy-MM-dd")
        val list = getRequest(
            "/user/module/getMeasureDataBox", params,
            false, false, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).toParser(object : ResultBodyArrayParser<ModuleData>() {}).await()
        val weightPack = list.getModuleData("weight")?.itemData?.weightPack
        // postValue hands the pack to the observer on the main thread later, so the chart may
        // redraw after the arrow state below is set.
        weightLiveData.postValue(weightPack)
        // The next arrow is dimmed to 0.5 once the tab's calendar has reached the current week,
        // month or year. For example, on the year tab with this year selected it is 0.5. The
        // enabled flag is then derived from the alpha, so the two never disagree.
        findViewById<ImageView>(R.id.nextDate).alpha = when (index) {
            0 -> {
                if (getWeekDiff(calList[index]) <= 0) 0.5f else 1f
            }
            1 -> {
                if (getMonthDiff(calList[index]) <= 0) 0.5f else 1f
            }
            else -> {
                if (TimeKit.getYear(calList[index]) >= TimeKit.getYear(Calendar.getInstance())) 0.5f else 1f
            }
        }
        findViewById<ImageView>(R.id.nextDate).isEnabled =
            findViewById<ImageView>(R.id.nextDate).alpha > 0.5f
    }

    /**
     * Fetched under "bmi"; the raw target string is shown with a kg suffix, and charts get limit
     * lines only when a target exists.
     */
    private suspend fun loadTargetInfo() {
        val target = getControlTarget("bmi")?.targetData
        if (target != null) {
            findViewById<TextView>(R.id.controlTarget).text = "$target kg"
            addLimitLine(target)
        }
    }

    /**
     * Chart entries carry their WeightItem in data. An entry without one clears the display like a
     * deselection.
     */
    override fun onValueSelected(e: Entry, h: Highlight?) {
        setTouchInfo(e.data as? WeightItem)
    }

    override fun onNothingSelected() {
        setTouchInfo(null)
    }

    /**
     * With null both texts fall back to placeholders. Otherwise the weight is rounded to one
     * decimal. The year tab shows month only and the other tabs month and day.
     */
    fun setTouchInfo(weightItem: WeightItem? = null) {
        if (weightItem == null) {
            findViewById<TextView>(R.id.subModuleData1).text = "--"
            findViewById<TextView>(R.id.dataPointTime).text = "--:--"
            return
        }
        findViewById<TextView>(R.id.subModuleData1).text = round(weightItem.weight, 1)
        val index = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
        val format =
            if (index >= 2) forString(R.string.mm_date_format) else forString(R.string.mm_dd_date_format)
        findViewById<TextView>(R.id.dataPointTime).text =
            TimeKit.toPatternString(weightItem.recordTime, format)
    }

    /**
     * Expects "low~high", for example "50~65", which gives a bottom line at 50 and a top line at
     * 65 on every chart's right axis. With fewer than two parts the charts are left unchanged, and
     * extra parts are ignored. Existing limit lines are removed first, so repeated loads do not
     * stack them.
     */
    private fun addLimitLine(targetData: String?) {
        val targetDataList = targetData?.split("~") ?: return
        if (targetDataList.size < 2) return
        chartList.forEach {
            val topLimitStr = forString(R.string.target) + " < ${round(targetDataList[1].toFloat(), 1)}"
            val bottomLimitStr = forString(R.string.target) + " > ${round(targetDataList[0].toFloat(), 1)}"
            it.axisRight.removeAllLimitLines()
            it.axisRight.addLimitLine(buildWeightTargetLimitLine(targetDataList[1].toFloat(),topLimitStr,this))
            it.axisRight.addLimitLine(buildWeightTargetLimitLine(targetDataList[0].toFloat(),bottomLimitStr,this))
            it.postInvalidate()
        }

    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    /**
     * A null tab is ignored. Otherwise the label shows that tab's own calendar, only its chart
     * stays visible, and everything reloads for the new period.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        val index = tab?.position ?: return
        findViewById<TextView>(R.id.selectedDate).text = getStrBySelect(calList[index], index + 1)
        chartList.forEachIndexed { i: Int, lineChart: LineChart ->
            lineChart.isVisible = i == index
        }
        loadSummaryInfo()
    }

    /**
     * Ranges are closed at both ends and checked in order, so a boundary value takes the lower
     * band. For example, 18.5 gives 0, 25.0 gives 1 and 40.0 gives 4. Values above 40, negative
     * values and NaN fall through to 5.
     */
    private fun getBmiIndicatorIndex(bmi: Double): Int {
        return when {
            bmi in 0.0..18.5 -> 0
            bmi in 18.5..25.0 -> 1
            bmi in 25.0..30.0 -> 2
            bmi in 30.0..35.0 -> 3
            bmi in 35.0..40.0 -> 4
            else -> 5
        }

    }


    companion object {
        /**
         * Row labels depend on position: 0 is maximum, 1 is minimum and any later row is
         * difference. Any value at or below zero shows "--", including the -1.0 used for missing
         * values and a difference of exactly zero.
         */
        class TrendAdapter(context: Context) : ListAdapter<Double>(context, null) {
            override fun setViewLayout(type: Int): Int = R.layout.item_rv_weight_trend

            override fun fillContent(holder: BaseRecyclerAdapter.Holder, position: Int, entity: Double) {
                val title = when (position) {
                    0 -> R.string.max_weight
                    1 -> R.string.min_weight
                    else -> R.string.dif_weight
                }
                holder.containerView.findViewById<TextView>(R.id.title).setText(title)
                holder.containerView.findViewById<TextView>(R.id.weight).text = if (entity <= 0.0) "--" else round(
                    entity,
                    1
                )
            }
        }
    }

}
