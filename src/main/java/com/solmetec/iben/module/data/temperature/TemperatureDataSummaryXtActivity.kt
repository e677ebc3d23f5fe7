/*
 * Shows temperature records in four period views (day, week, month and year), chosen by the
 * dateTabLayout tabs in that order, and each view has its own Calendar and LineChart. onResume
 * runs onSetDate, which loads the selected period's chart and refreshes the date bar, and then
 * loads related articles. Selecting a tab shows the matching chart, redraws the date label and
 * loads data again. Tapping a chart point passes its Temperature values to setTouchInfo, and
 * setEvaluateInfo fills the evaluation panel and header pie chart for the same date range. Most
 * methods branch on the selected tab position, so tab order, chart-container children and the four
 * calendars must stay aligned.
 */
package com.solmetec.iben.module.data.temperature

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.toSpanned
import androidx.core.view.forEachIndexed
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.tabs.TabLayout
import com.jstudio.jkit.ResKit
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.gone
import com.jstudio.jkit.round
import com.jstudio.jkit.visible
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.entity.HealthBoxData
import com.solmetec.iben.entity.Temperature
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.data.ArticleAdapter
import com.solmetec.iben.module.data.checkMemberEquity
import com.solmetec.iben.module.data.getModuleArticle
import com.solmetec.iben.module.data.getRagingSummaryAsync
import com.solmetec.iben.module.data.setStatusInfo
import com.solmetec.iben.module.data.shareHealthModule
import com.solmetec.iben.module.h5.ShowWebActivity
import com.solmetec.iben.network.Api
import com.solmetec.iben.network.ResultBodyDataParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.tools.fillHeadPieChartData
import com.solmetec.iben.tools.forColor
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.getMonthFirstDayTime
import com.solmetec.iben.tools.getMonthLastDayTime
import com.solmetec.iben.tools.getWeekFirstDayTime
import com.solmetec.iben.tools.getWeekLastDayTime
import com.solmetec.iben.tools.getYearFirstDayTime
import com.solmetec.iben.tools.getYearLastDayTime
import com.solmetec.iben.tools.setHeadEvaluatePieChartStyle
import com.solmetec.iben.tools.setXtTemperatureDailyChartStyle
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode
import java.util.Calendar
import java.util.HashMap
import kotlinx.coroutines.Job

class TemperatureDataSummaryXtActivity : CommonActivity() {


    /**
     * Set once when the activity is built and never reassigned in this class;
     * changeDateButtonStatus uses it as "now" to decide whether the next-date button is enabled.
     */
    private val nowCalendar = Calendar.getInstance()
    /**
     * Each tab reads only its own calendar, so the date reached on one tab is kept when the user
     * moves to another. Only dayCalendar is assigned in this class, from the input-temperature
     * result.
     */
    val dayCalendar = Calendar.getInstance()
    val weekCalendar = Calendar.getInstance()
    val monthCalendar = Calendar.getInstance()
    val yearCalendar = Calendar.getInstance()

    val dayStr get() = TimeKit.toPatternString(dayCalendar.timeInMillis, forString(R.string.yyyy_mm_dd))
    /**
     * Label such as "start ~ end", with the start in the year-month-day resource format and the
     * end in the shorter month-day format.
     */
    val weekStr: String
        get() {
            // The week bounds are taken from a copy, so weekCalendar itself is never passed to the
            // helpers here.
            val weekCopy = Calendar.getInstance().apply { timeInMillis = (weekCalendar.timeInMillis) }
            val weekStart = weekCopy.getWeekFirstDayTime()
            val weekEnd = weekCopy.getWeekLastDayTime()
            return TimeKit.toPatternString(weekStart, forString(R.string.yyyy_mm_dd)) + " ~ " +
                    TimeKit.toPatternString(weekEnd, forString(R.string.mm_dd_date_format))
        }
    val monthStr get() = TimeKit.toPatternString(monthCalendar, forString(R.string.yyyy_mm))
    val yearStr get() = TimeKit.toPatternString(yearCalendar, "yyyy" + forString(R.string.year))


    private lateinit var articleAdapter: ArticleAdapter

    override fun setViewLayout(): Int {
        return R.layout.activity_temperature_data_summary_xt
    }

    /**
     * Applies the same style to all four period charts, passing the scroll view through to the
     * style helper. The header pie chart gets its default fill here, before any summary has been
     * loaded.
     */
    override fun initialize() {
        setAppBarTitle(R.string.temperature_health_dynamic)
        // Clears the chart loading overlay's background so it does not hide the chart beneath it.
        val loadingLayout = findViewById<View>(R.id.chartLoadingLayout)
        loadingLayout.setBackgroundColor(forColor(R.color.transparent))
        findViewById<LineChart>(R.id.chartDaily)
            .apply { setXtTemperatureDailyChartStyle(this@TemperatureDataSummaryXtActivity, this, this@TemperatureDataSummaryXtActivity.findViewById<NestedScrollView>(R.id.nestedScrollView)) }
        findViewById<LineChart>(R.id.chartWeekly)
            .apply { setXtTemperatureDailyChartStyle(this@TemperatureDataSummaryXtActivity, this, this@TemperatureDataSummaryXtActivity.findViewById<NestedScrollView>(R.id.nestedScrollView)) }
        findViewById<LineChart>(R.id.chartMonthly)
            .apply { setXtTemperatureDailyChartStyle(this@TemperatureDataSummaryXtActivity, this, this@TemperatureDataSummaryXtActivity.findViewById<NestedScrollView>(R.id.nestedScrollView)) }
        findViewById<LineChart>(R.id.chartYearly)
            .apply { setXtTemperatureDailyChartStyle(this@TemperatureDataSummaryXtActivity, this, this@TemperatureDataSummaryXtActivity.findViewById<NestedScrollView>(R.id.nestedScrollView)) }

        // The adapter starts with no data; onResume supplies the articles later, or hides the list
        // if none arrive.
        articleAdapter = ArticleAdapter(null, this, R.layout.item_rv_article)
        findViewById<RecyclerView>(R.id.articleRecyclerView).adapter = articleAdapter
        // The style must be applied before the fill; setEvaluateInfo refills the chart later with
        // real counts.
        findViewById<PieChart>(R.id.headPieChart).setHeadEvaluatePieChartStyle()
        findViewById<PieChart>(R.id.headPieChart).fillHeadPieChartData()
    }

    var loadChartJob: Job? = null

    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton)
            .setOnClickListener { onBackPressedSupport() }
        findViewById<ImageView>(R.id.appBarCalendar)
            .setOnClickListener { startActivity(Intent(this, TemperatureDailyDataListActivity::class.java)) }
        // Shares the timestamp from the calendar of the selected tab. Any position other than 0 to
        // 2 falls back to the year calendar.
        findViewById<ImageView>(R.id.appBarShare).setOnClickListener {
            val shareTimeInMillis = when (findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition) {
                0 -> dayCalendar.timeInMillis
                1 -> weekCalendar.timeInMillis
                2 -> monthCalendar.timeInMillis
                else -> yearCalendar.timeInMillis
            }
            shareHealthModule("Temperature", shareTimeInMillis)
        }
        findViewById<ImageView>(R.id.healthDesc).setOnClickListener {
            ShowWebActivity
                .loadUrl(this, Api.H5Page.RAGING_DESC_TEMP)
        }
        // Only onTabSelected acts. Reselecting the current tab does not reload anything.
        findViewById<TabLayout>(R.id.dateTabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Shows the container child whose index equals the tab position and hides the
                // rest, so the chart children must be in day, week, month, year order.
                findViewById<FrameLayout>(R.id.chartViewContainer).forEachIndexed { index, view ->
                    view.visibility = if (tab.position == index) View.VISIBLE else View.GONE
                }
                findViewById<TextView>(R.id.selectedDate).text = when (tab.position) {
                    0 -> dayStr
                    1 -> weekStr
                    2 -> monthStr
                    else -> yearStr
                }
                // Loading happens after the label update, and changeDateButtonStatus then rewrites
                // the label and sets the next button for the new tab.
                fetchChartData()
                changeDateButtonStatus()
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}

            override fun onTabUnselected(tab: TabLayout.Tab) {}
        })
        // Opens the detail screen for the whole selected period: the full day, week, month or year
        // taken from that tab's calendar.
        findViewById<ConstraintLayout>(R.id.tempLatestInfoLayout).setOnClickListener {
            rxLifeScope.launch {
                // The detail screen opens only if checkMemberEquity(50) returns true. Otherwise
                // the coroutine ends quietly.
                if (!this@TemperatureDataSummaryXtActivity.checkMemberEquity(50)) return@launch
                val dateRange = when (findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition) {
                    0 -> TimeKit.startTimeInMillisOfToday(dayCalendar) to TimeKit.endTimeInMillisOfToday(dayCalendar)
                    1 -> weekCalendar.getWeekFirstDayTime() to weekCalendar.getWeekLastDayTime()
                    2 -> monthCalendar.getMonthFirstDayTime() to monthCalendar.getMonthLastDayTime()
                    else -> yearCalendar.getYearFirstDayTime() to yearCalendar.getYearLastDayTime()
                }
                val intent = Intent(
                    this@TemperatureDataSummaryXtActivity,
                    TemperatureRagingDetailActivity::class.java
                )
                // The receiving activity reads the range as two longs under "arg1" (start) and
                // "arg2" (end).
                intent.putExtra("arg1", dateRange.first)
                intent.putExtra("arg2", dateRange.second)
                startActivity(intent)
            }
        }
        // Uses the registered launcher so the entry screen's result can move the day view to the
        // new record's time.
        findViewById<TextView>(R.id.headChartCenterButton).setOnClickListener {
            launchInputTemperature.launch(Intent(this, InputTemperatureActivity::class.java))
        }
        // previous, pickDate and next get the activity itself and are expected to move the
        // selected tab's calendar.
        findViewById<ImageView>(R.id.previousDate).setOnClickListener { previous(this) }
        findViewById<TextView>(R.id.selectedDate).setOnClickListener { pickDate(this) }
        findViewById<ImageView>(R.id.nextDate).setOnClickListener { next(this) }
        listOf(
            findViewById<LineChart>(R.id.chartDaily),
            findViewById<LineChart>(R.id.chartWeekly),
            findViewById<LineChart>(R.id.chartMonthly),
            findViewById<LineChart>(R.id.chartYearly)
        )
            .forEach {
                // Every period chart shares one selection handler, so the reading panel acts the
                // same whatever chart is tapped.
                it.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                    override fun onValueSelected(e: Entry, h: Highlight) {
                        // Only entries that carry a Temperature payload show values. Any other
                        // payload, or clearing the selection, resets the panel to its
                        // placeholders.
                        when (val data = e.data) {
                            is Temperature -> setTouchInfo(
                                data.recordTime,
                                data.avgValue,
                                data.minValue,
                                data.maxValue
                            )
                            else -> setTouchInfo()
                        }
                    }

                    override fun onNothingSelected() {
                        setTouchInfo()
                    }
                })
            }
        findViewById<TextView>(R.id.moreArticle).setOnClickListener {
            ShowWebActivity.showDiscoverHome(this)
        }
        // contentType 0 needs a non-empty articleDuid and contentType 1 needs a non-empty link.
        // Any other combination ignores the tap.
        articleAdapter.onItemClickBlock = { _, position, _ ->
            val article = articleAdapter.getItem(position)
            when {
                // For example, an item with contentType 0 and articleDuid "a1" opens by id, while
                // contentType 0 with an empty duid does nothing.
                article.contentType == 0 && !article.articleDuid.isNullOrEmpty() -> ShowWebActivity.showArticleByDuid(
                    this,
                    article.articleDuid
                )
                article.contentType == 1 && !article.link.isNullOrEmpty() -> ShowWebActivity.loadUrl(
                    this,
                    article.link,
                    forString(R.string.article_detail)
                )
            }

        }

    }

    /**
     * Registered as a property initializer, so it exists before the activity reaches STARTED, as
     * the Activity Result API requires.
     */
    private val launchInputTemperature =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            // A missing "arg1" extra reads as 0, and the day calendar is then set to that value.
            // Only a null result Intent stops the callback.
            val inputTimeInMillis = it.data?.getLongExtra("arg1", 0) ?: return@registerForActivityResult
            dayCalendar.timeInMillis = inputTimeInMillis
            // Calls onResume directly to reload the chart, date bar and articles for the new day,
            // without the activity actually resuming.
            onResume()
        }

    /**
     * Reloads every time the activity resumes, so data entered on other screens shows on return.
     * The last two lambdas given to execute show and dismiss the loading dialog.
     */
    override fun onResume() {
        super.onResume()
        execute(
            rxLifeScope,
            {
                onSetDate()
                // The chart load is started before the article request is awaited, so the article
                // network call does not hold up the chart.
                val articleDeferred = getModuleArticle("Temperature")
                val titleLayout = findViewById<FrameLayout?>(R.id.articleTitleLayout)
                val recyclerView = findViewById<RecyclerView?>(R.id.articleRecyclerView)
                val articles = articleDeferred?.tryAwait()
                // A null deferred, a failed tryAwait and an empty list all hide the article title
                // and list alike.
                if (articles.isNullOrEmpty()) {
                    titleLayout?.gone()
                    recyclerView?.gone()
                } else {
                    titleLayout?.visible()
                    recyclerView?.visible()
                    articleAdapter.setData(articles)
                }
            },
            null,
            { showProgressDialog(R.string.loading) },
            { dismissProgressDialog() }
        )
    }

    /**
     * Reloads the selected tab's chart and refreshes the date label and next button. Used after a
     * date change and on resume.
     */
    fun onSetDate() {
        this@TemperatureDataSummaryXtActivity.fetchChartData()
        changeDateButtonStatus()
    }

    /**
     * Enables "next" only when the shown period is earlier than the current one. Each case encodes
     * both dates as an integer and compares them.
     */
    private fun changeDateButtonStatus() {
        val nextButton = findViewById<ImageView>(R.id.nextDate)
        when (findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition) {
            0 -> {
                findViewById<TextView>(R.id.selectedDate).text = dayStr
                // For example, now 2024-03-15 gives 20240315 and a chart day of 2024-03-14 gives
                // 20240314. 20240315 > 20240314, so next stays enabled; on the same day it is
                // disabled.
                val nowDayStr = TimeKit.toPatternString(nowCalendar, "yyyyMMdd")
                val chartDayStr = TimeKit.toPatternString(dayCalendar, "yyyyMMdd")
                nextButton.isEnabled = nowDayStr.toInt() > chartDayStr.toInt()
            }
            1 -> {
                findViewById<TextView>(R.id.selectedDate).text = weekStr
                // Weeks are compared as year-month followed by the week of that month
                nextButton.isEnabled = TimeKit.toPatternString(nowCalendar, "yyyyMM").toInt() * 100 +
                        nowCalendar.get(Calendar.WEEK_OF_MONTH) > TimeKit.toPatternString(weekCalendar, "yyyyMM").toInt() * 100 +
                        weekCalendar.get(Calendar.WEEK_OF_MONTH)
            }
            2 -> {
                findViewById<TextView>(R.id.selectedDate).text = monthStr
                // Year and month alone, for example 202403 > 202402 allows moving from February to
                // March.
                nextButton.isEnabled = TimeKit.toPatternString(nowCalendar, "yyyyMM").toInt() > TimeKit.toPatternString(monthCalendar, "yyyyMM").toInt()
            }
            else -> {
                findViewById<TextView>(R.id.selectedDate).text = yearStr
                // In the year view only the year numbers are compared.
                nextButton.isEnabled = TimeKit.getYear(nowCalendar) > TimeKit.getYear(yearCalendar)
            }
        }
        // A disabled button is drawn at half opacity so the user can see it cannot move forward.
        nextButton.alpha = if (nextButton.isEnabled) 1f else 0.5f
    }

    /**
     * Zero for any argument means "no value" and is shown as a placeholder, so setTouchInfo() with
     * no arguments clears the panel.
     */
    fun setTouchInfo(time: Long = 0L, avg: Double = 0.0, min: Double = 0.0, max: Double = 0.0) {
        // The day view shows one average value with a status label, while the other views show
        // separate max and min boxes.
        findViewById<TextView>(R.id.subModuleData1).isVisible = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition == 0
        // The status label appears only in the day view and only for a real average above zero.
        findViewById<TextView>(R.id.tempLabel).isVisible = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition == 0 && avg > 0.0
        findViewById<TextView>(R.id.subMaxTemp).isVisible = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition != 0
        findViewById<TextView>(R.id.subMinTemp).isVisible = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition != 0
        when (findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition) {
            0 -> {
                // A time of zero or below shows "--:--"; otherwise only the hour and minute of the
                // reading are shown.
                findViewById<TextView>(R.id.dataPointTime).text =
                    if (time <= 0L) "--:--"
                    else TimeKit.toPatternString(time, "HH:mm")
                // Builds the average in bold, then "°C" at half size in the theme's text_4 colour.
                // Span ranges are recorded as start and end offsets around each append.
                findViewById<TextView>(R.id.subModuleData1).text = SpannableStringBuilder().apply {
                    val boldSpan = StyleSpan(Typeface.BOLD)
                    val unitSpan = RelativeSizeSpan(0.5f)
                    // length holds the start offset before each append, so each span covers just
                    // the text added after it.
                    var length = this.length
                    append(
                        if (avg <= 0.0) "--"
                        else avg.round()
                    )
                    setSpan(boldSpan, length, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // The unit colour is read from a theme attribute, so it follows the current
                    // theme.
                    val colorSpan = ForegroundColorSpan(ResKit.forAttrColor(this@TemperatureDataSummaryXtActivity, R.attr.text_4))
                    length = this.length
                    append("°C")
                    setSpan(colorSpan, length, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    setSpan(unitSpan, length, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }.toSpanned()
                findViewById<TextView>(R.id.tempLabel).apply {
                    // Thresholds: below 36 is too low, above 37.2 is too high, and 36 to 37.2
                    // inclusive is normal. For example, 37.5 shows too high in error colours and
                    // 36.8 shows normal.
                    when {
                        // A zero average would also match this branch, but the label is hidden
                        // then by the visibility rule above.
                        avg < 36 -> {
                            backgroundTintList = ColorStateList.valueOf(forColor(R.color.label_error_bg))
                            setTextColor(forColor(R.color.label_error))
                            setText(R.string.too_low)
                        }
                        avg > 37.2 -> {
                            backgroundTintList = ColorStateList.valueOf(forColor(R.color.label_error_bg))
                            setTextColor(forColor(R.color.label_error))
                            setText(R.string.too_high)
                        }
                        else -> {
                            backgroundTintList = ColorStateList.valueOf(forColor(R.color.label_normal_bg))
                            setTextColor(forColor(R.color.label_normal))
                            setText(R.string.normal)
                        }
                    }

                }
            }
            else -> {
                // Week and month points are labelled with a full date; year points, which stand
                // for months, use a year-month format.
                findViewById<TextView>(R.id.dataPointTime).text =
                    if (time <= 0L) "--:--" else TimeKit.toPatternString(
                        time, forString(
                            when (findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition) {
                                // Position 3 is the year tab; any other non-day position uses the
                                // day-level format.
                                3 -> R.string.temp_yyyy_mm
                                else -> R.string.temp_yyyy_mm_dd
                            }
                        )
                    )
                // Two lines: the "max" caption at half size, then the bold value followed by a
                // half-size "°C". A value of zero or less shows "--".
                findViewById<TextView>(R.id.subMaxTemp).text = SpannableStringBuilder().apply {
                    val unitSpan = RelativeSizeSpan(0.5f)
                    var length = this.length
                    // The newline is part of the half-size span, so the caption stays on its own
                    // line above the number.
                    append(forString(R.string.max_temp)).append('\n')
                    setSpan(unitSpan, length, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    val strongSpan = StyleSpan(Typeface.BOLD)
                    length = this.length
                    append(if (max <= 0.0) "--" else max.round())
                    setSpan(strongSpan, length, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    val degreeSpan = RelativeSizeSpan(0.5f)
                    length = this.length
                    append("°C")
                    setSpan(degreeSpan, length, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }.toSpanned()
                findViewById<TextView>(R.id.subMinTemp).text = SpannableStringBuilder().apply {
                    val unitSpan = RelativeSizeSpan(0.5f)
                    var length = this.length
                    append(forString(R.string.min_temp)).append('\n')
                    setSpan(unitSpan, length, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    val strongSpan = StyleSpan(Typeface.BOLD)
                    length = this.length
                    append(if (min <= 0.0) "--" else min.round())
                    setSpan(strongSpan, length, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    val degreeSpan = RelativeSizeSpan(0.5f)
                    length = this.length
                    append("°C")
                    setSpan(degreeSpan, length, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }.toSpanned()
            }
        }
    }

    /**
     * Sends the request to the loader for the selected period. A position outside 0 to 3, such as
     * -1 when no tab is selected, loads nothing.
     */
    private fun fetchChartData() {
        when (findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition) {
            0 -> fetchDailyData(this@TemperatureDataSummaryXtActivity)
            1 -> fetchWeeklyData(this@TemperatureDataSummaryXtActivity)
            2 -> fetchMonthlyData(this@TemperatureDataSummaryXtActivity)
            3 -> fetchYearlyData(this@TemperatureDataSummaryXtActivity)
        }
    }

    /**
     * Loads the evaluation panel and header counts for the selected tab's period. The box request
     * comes first, then the summary request.
     */
    suspend fun setEvaluateInfo() {
        val position = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
        val params = HashMap<String, Any?>().apply {
            put("cardType", "Temperature")
            // The server's period code is the tab position plus one: day 1, week 2, month 3, year
            // 4.
            put("dateRange", position + 1)
            put("familyUserId", UserConfigMMKV.selectedFamilyId)
            put("mainUserId", UserConfigMMKV.user?.uid)
            put(
                "dateStr",
                when (position) {
                    // Every period sends its calendar's current date as yyyy-MM-dd and leaves the
                    // server to derive the period from dateRange.
                    0 -> TimeKit.toPatternString(dayCalendar, "yyyy-MM-dd")
                    1 -> TimeKit.toPatternString(weekCalendar, "yyyy-MM-dd")
                    2 -> TimeKit.toPatternString(monthCalendar, "yyyy-MM-dd")
                    else -> TimeKit.toPatternString(yearCalendar, "yyyy-MM-dd")
                }
            )
        }
        // The cache mode tries the network first and falls back to cached data if the request
        // fails. Unlike the tryAwait calls, await() throws on failure, which ends the method
        // before the counts are updated.
        val healthBoxInfo = getRequest(
            "/user/module/getHealthDataBox",
            params,
            false,
            false,
            CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        )
            .toParser(object : ResultBodyDataParser<HealthBoxData>() {})
            .await()
        // Passes the parsed box data and the target layout to setStatusInfo.
        setStatusInfo("Temperature", healthBoxInfo, findViewById<ConstraintLayout>(R.id.evaluateStatusLayout))
        // Asks for the summary over the same bounds the detail screen receives: start and end of
        // the day, or first and last of the week, month or year.
        val summaryDeferred = getRagingSummaryAsync(
            "tw",
            when (findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition) {
                0 -> TimeKit.startTimeInMillisOfToday(dayCalendar)
                1 -> weekCalendar.getWeekFirstDayTime()
                2 -> monthCalendar.getMonthFirstDayTime()
                else -> yearCalendar.getYearFirstDayTime()
            },
            when (findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition) {
                0 -> TimeKit.endTimeInMillisOfToday(dayCalendar)
                1 -> weekCalendar.getWeekLastDayTime()
                2 -> monthCalendar.getMonthLastDayTime()
                else -> yearCalendar.getYearLastDayTime()
            }
        )
        // tryAwait gives null on failure, and a null deferred also gives null, so both cases below
        // fall back to zero counts.
        val ragingSummary = summaryDeferred?.tryAwait()
        // Counts are summed across every risk entry. For example, abnormal entries of 2 and 1 and
        // normal entries totalling 5 give abnormalCount 3.
        val abnormalCount = ragingSummary?.abnormalRiskList?.sumOf { it.count } ?: 0
        val normalCount = ragingSummary?.normalRiskList?.sumOf { it.count } ?: 0
        // The header's measurement total is abnormal plus normal, so the example above shows 8.
        val totalCount = abnormalCount + normalCount
        // Caption line, then the abnormal count at 1.5 times size in the error colour, then the
        // "times" suffix in the default style.
        findViewById<TextView>(R.id.headAbnormalCount).text = SpannableStringBuilder().apply {
            append(forString(R.string.abnormal)).append('\n')
            var length: Int
            val errorColor = forColor(R.color.label_error)
            val colorSpan = ForegroundColorSpan(errorColor)
            length = this.length
            val sizeSpan = RelativeSizeSpan(1.5f)
            append(abnormalCount.toString())
            setSpan(sizeSpan, length, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(colorSpan, length, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            append(forString(R.string.times))
        }.toSpanned()
        // Same layout as the abnormal text but without the colour span, so the total uses the
        // default text colour.
        findViewById<TextView>(R.id.headNormalCount).text = SpannableStringBuilder().apply {
            var length: Int
            append(forString(R.string.measurement_evaluation)).append('\n')
            length = this.length
            val sizeSpan = RelativeSizeSpan(1.5f)
            append(totalCount.toString())
            setSpan(sizeSpan, length, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            append(forString(R.string.times))
        }.toSpanned()
        // Refills the pie chart with the abnormal entries and the normal count; null entries are
        // passed through as they are.
        findViewById<PieChart>(R.id.headPieChart)
            .fillHeadPieChartData("tw", ragingSummary?.abnormalRiskList, normalCount)
    }
}
