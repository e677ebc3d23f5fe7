/*
 * Shows a heart-health summary for the selected family member over a day, week, month or year
 * period chosen by a four-tab TabLayout. The tab position is read from the TabLayout whenever it
 * is needed and used as a parallel index into calList, calTypeList and heartRateChartList, so
 * those three lists must stay in tab order. loadSummaryInfo runs on resume, on tab change and when
 * the date is stepped or picked. It fetches the status box, raging summary, measure box (heart
 * rate, PPG, ECG), HRV data and, once, the articles, posting results into LiveData fields.
 * Observers registered in bindEvent turn those values into empty or filled sections, and chart
 * taps feed onHeartRateChartTouchInfo.
 */
package com.solmetec.iben.module.data.heart

import android.content.Intent
import android.content.res.ColorStateList
import android.text.SpannedString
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
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.jstudio.jkit.ResKit
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.UIKit
import com.jstudio.jkit.isNullOrZero
import com.jstudio.jkit.round
import com.solmetec.iben.R
import com.solmetec.iben.common.CalendarDialogFragment
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.entity.HRVResult
import com.solmetec.iben.entity.HealthBoxData
import com.solmetec.iben.entity.HeartGradeEnum
import com.solmetec.iben.entity.HeartRate
import com.solmetec.iben.entity.HeartRatePack
import com.solmetec.iben.entity.HrStatisticCount
import com.solmetec.iben.entity.ModuleData
import com.solmetec.iben.entity.PPGStatisticMain
import com.solmetec.iben.entity.RagingSummary
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.data.ArticleAdapter
import com.solmetec.iben.module.data.getDayDiff
import com.solmetec.iben.module.data.getMonthDiff
import com.solmetec.iben.module.data.getModuleArticle
import com.solmetec.iben.module.data.getRagingSummaryAsync
import com.solmetec.iben.module.data.getStrBySelect
import com.solmetec.iben.module.data.getWeekDiff
import com.solmetec.iben.module.data.nextBySelect
import com.solmetec.iben.module.data.previousBySelect
import com.solmetec.iben.module.data.setRagingStaticTitle
import com.solmetec.iben.module.data.setStatusInfo
import com.solmetec.iben.module.data.shareHealthModule
import com.solmetec.iben.module.h5.ShowWebActivity
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getData
import com.solmetec.iben.network.getList
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.tools.fillHeartRateChartData
import com.solmetec.iben.tools.fillHomePPgPieChartData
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
import com.solmetec.iben.tools.setHeadEvaluatePieChartStyle
import com.solmetec.iben.tools.setHeartRateDailyChartStyle
import com.solmetec.iben.tools.setHomePPgPieChartStyle
import com.solmetec.iben.view.PointTextView
import java.util.Calendar
import kotlin.math.roundToInt
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job

class HeartDataSummaryActivity : CommonActivity(), TabLayout.OnTabSelectedListener,
    OnChartValueSelectedListener {

    /**
     * One Calendar per tab, each starting at the current time. Each tab keeps its own date, so
     * stepping the week tab does not move the day tab, and switching back restores that tab's last
     * period.
     */
    private val calList = MutableList(4) { Calendar.getInstance() }
    /**
     * Per-tab value passed as the last argument of fillHeartRateChartData when the chart for the
     * matching tab index is filled.
     */
    private val calTypeList = listOf(1, 7, 30, 12)
    /**
     * Lazy so the lookups run after the layout is set. Index i must be the chart for tab i,
     * because the heart-rate observer fills heartRateChartList[selectIndex] and onTabSelected
     * shows only the chart at the selected position.
     */
    private val heartRateChartList by lazy {
        listOf(
            findViewById<LineChart>(R.id.heartRateDayChart),
            findViewById<LineChart>(R.id.heartRateWeekChart),
            findViewById<LineChart>(R.id.heartRateMonthChart),
            findViewById<LineChart>(R.id.heartRateYearChart)
        )
    }
    /**
     * Assigned in initialize and used by the click handler in bindEvent and by loadSummaryInfo, so
     * initialize must run before either.
     */
    private lateinit var articleAdapter: ArticleAdapter

    override fun setViewLayout(): Int {
        return R.layout.activity_heart_data_summary
    }

    /**
     * Puts every section into its default state before any data arrives. The date label starts
     * from tab 0's calendar. The head pie chart gets its default fill. All four line charts and
     * both PPG and ECG pie charts get their styles here, so the fill calls later only supply data.
     */
    override fun initialize() {
        setAppBarTitle(R.string.heart_health)
        // Uses index 0 on the assumption that the day tab is selected when the screen opens. Later
        // label updates read the actual selected position.
        findViewById<TextView>(R.id.selectedDate).text =
            getStrBySelect(calList[0], 0)
        // Created without data. loadSummaryInfo fills it only while itemCount is 0, so articles
        // are fetched once per activity instance.
        articleAdapter = ArticleAdapter(null, this, R.layout.item_rv_article)
        findViewById<RecyclerView>(R.id.articleRecyclerView).adapter = articleAdapter
        val headPieChart = findViewById<PieChart>(R.id.headPieChart)
        headPieChart.setHeadEvaluatePieChartStyle()
        // The no-argument fill is the same default that buildHeartRagingCard restores when no
        // summary is available.
        headPieChart.fillHeadPieChartData()
        heartRateChartList.forEach {
            setHeartRateDailyChartStyle(
                it,
                findViewById<NestedScrollView>(R.id.nestedScrollView)
            )
        }

        val ppgChart = findViewById<PieChart>(R.id.ppgPieChart)
        setHomePPgPieChartStyle(this, ppgChart)
        val ecgChart = findViewById<PieChart>(R.id.ecgPieChart)
        setHomePPgPieChartStyle(this, ecgChart)

        // Placeholder "-" values, the same ones buildHeartRagingCard writes back when the raging
        // summary is missing or empty. The boolean is true for the abnormal title and false for
        // the normal one.
        findViewById<TextView>(R.id.headAbnormalCount).setRagingStaticTitle("-", true)
        findViewById<TextView>(R.id.headNormalCount).setRagingStaticTitle("-", false)
    }


    /**
     * Wires click handlers, tab and chart listeners, and the LiveData observers. Observers are
     * tied to this activity's lifecycle, so values posted by the loaders are applied only while
     * the screen is at least started.
     */
    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener { onBackPressedSupport() }
        findViewById<ImageView>(R.id.appBarCalendar).setOnClickListener {
            startActivity(Intent(this, HeartDailyDataListActivity::class.java))
        }

        // Opens a fixed explanatory web page that does not change with the selected period.
        findViewById<ImageView>(R.id.healthDesc).setOnClickListener {
            ShowWebActivity.loadUrl(
                this,
                "https://info.vendor.example/news/index.html?articleDuid=cbebef1ce9e140d5bf3c8d430f671fa3"
            )
        }

        // Shares using the millisecond time of the selected tab's own calendar, so the shared
        // period matches what is on screen.
        findViewById<ImageView>(R.id.appBarShare).setOnClickListener {
            val selectIndex =
                findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            shareHealthModule(
                this,
                "Heart",
                calList[selectIndex].timeInMillis
            )
        }

        // Tab changes go to onTabSelected, which updates the label and visible chart and reloads
        // all data.
        findViewById<TabLayout>(R.id.dateTabLayout).addOnTabSelectedListener(this)

        // Moves the selected tab's calendar back by one unit of its period through
        // previousBySelect. It then refreshes the label from that same calendar and reloads. The
        // next button's enabled state is recomputed later by loadHrSummaryInfo.
        findViewById<ImageView>(R.id.previousDate).setOnClickListener {
            val selectIndex =
                findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            previousBySelect(calList[selectIndex], selectIndex)
            findViewById<TextView>(R.id.selectedDate).text =
                getStrBySelect(calList[selectIndex], selectIndex)
            loadSummaryInfo()
        }

        // The date picker is offered only for the day, week and month tabs (positions 0 to 2). The
        // year tab ignores the tap. Nothing happens either when no family member id is stored.
        findViewById<TextView>(R.id.selectedDate).setOnClickListener {
            val selectIndex =
                findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            if (selectIndex < 3) {
                val userId = UserConfigMMKV.getSelectedFamilyId()
                if (userId != null) {
                    // Copies the selected tab's year, month (plus one) and day into the picker
                    // library's Calendar, so the dialog opens on the date currently shown.
                    val today = com.haibin.calendarview.Calendar()
                    today.year = TimeKit.getYear(calList[selectIndex])
                    today.month = TimeKit.getMonth(calList[selectIndex]) + 1
                    today.day = TimeKit.getDayOfMonth(calList[selectIndex])
                    CalendarDialogFragment.newSelectedDateDialog(
                        "heart_rate",
                        userId,
                        today
                    ) { selected ->
                        calList[selectIndex].timeInMillis = selected.timeInMillis
                        findViewById<TextView>(R.id.selectedDate).text =
                            getStrBySelect(calList[selectIndex], selectIndex)
                        loadSummaryInfo()
                    }.show(supportFragmentManager, null)
                }
            }
        }

        // Mirror of the previous button, using nextBySelect. The button is disabled by
        // loadHrSummaryInfo once the period reaches the current one, so this cannot step past it
        // while disabled.
        findViewById<ImageView>(R.id.nextDate).setOnClickListener {
            val selectIndex =
                findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            nextBySelect(calList[selectIndex], selectIndex)
            findViewById<TextView>(R.id.selectedDate).text =
                getStrBySelect(calList[selectIndex], selectIndex)
            loadSummaryInfo()
        }

        // Reloads only the measure box data (heart rate, PPG, ECG and the next-button state). It
        // uses launch instead of execute, so no progress dialog is shown, and status, raging, HRV
        // and articles are not refreshed.
        findViewById<ConstraintLayout>(R.id.heartLatestInfoLayout).setOnClickListener {
            rxLifeScope.launch {
                loadHrSummaryInfo()
            }
        }
        findViewById<TextView>(R.id.headChartCenterButton).setOnClickListener { }


        // All four charts report taps here, but only the visible chart for the selected tab can be
        // touched.
        heartRateChartList.forEach { it.setOnChartValueSelectedListener(this) }

        statusLiveData.observe(this) {
            setStatusInfo(
                this,
                "Heart",
                it,
                findViewById(R.id.evaluateStatusLayout)
            )
        }

        // A null pack is treated like an empty list. In that case the placeholder is shown, the
        // valid item is hidden and the observer stops before touching the chart or the max, min
        // and average texts.
        heartRateLiveData.observe(this) {
            val selectIndex =
                findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            val dataList = it?.valueList ?: mutableListOf()
            findViewById<FrameLayout>(R.id.emptyHeartRateItem).visibility =
                if (dataList.isEmpty()) View.VISIBLE else View.GONE
            findViewById<ConstraintLayout>(R.id.validHeartRateItem).visibility =
                if (dataList.isEmpty()) View.GONE else View.VISIBLE
            if (dataList.isEmpty()) {
                return@observe
            }
            // Fills the chart of the tab that is selected when the value arrives, using that tab's
            // calendar and calTypeList entry as the period.
            fillHeartRateChartData(
                calList[selectIndex],
                this,
                dataList,
                heartRateChartList[selectIndex],
                calTypeList[selectIndex]
            )
            // Preloads the readout with the last point of the list so something is shown before
            // the user taps the chart.
            onHeartRateChartTouchInfo(dataList.last())
            val summary = it?.summary
            // Summary fields may be null even when points exist. buildHeartRateStaticText then
            // shows "--" for that figure.
            findViewById<TextView>(R.id.maxHeartRate).text =
                buildHeartRateStaticText(summary?.maxHr, forString(R.string.max_hr))
            findViewById<TextView>(R.id.minHeartRate).text =
                buildHeartRateStaticText(summary?.minHr, forString(R.string.min_hr))
            findViewById<TextView>(R.id.avgHeartRate).text =
                buildHeartRateStaticText(summary?.avgHr, forString(R.string.avg_hr))
        }

        // Null means no PPG statistics. It shows the empty item, which opens the PPG screen
        // without arguments, and stops early.
        ppgLiveData.observe(this) {
            findViewById<TextView>(R.id.emptyPpgItem).visibility =
                if (it == null) View.VISIBLE else View.GONE
            findViewById<ConstraintLayout>(R.id.validPPGItem).visibility =
                if (it == null) View.GONE else View.VISIBLE
            if (it == null) {
                return@observe
            }
            val normalCount = it.normal
            // Every non-normal category counts as abnormal. For example af 1, highRate 2 and
            // lowRate 1, with the rest 0, gives 4 abnormal against the normal count in a two-slice
            // pie.
            val abnormal =
                it.af + it.highRate + it.irregular + it.lowRate + it.prematureBeats + it.middlePrematureBeats + it.highPrematureBeats
            val valueList = mutableListOf(
                PieEntry(normalCount.toFloat()),
                PieEntry(abnormal.toFloat())
            )
            val ppgChart = findViewById<PieChart>(R.id.ppgPieChart)
            fillHomePPgPieChartData(valueList, ppgChart)

            // Label, newline, then the count at twice the text size, then the unit string.
            findViewById<PointTextView>(R.id.ppgNormalContent).text = buildSpannedString {
                append(forString(R.string.normal_data))
                append('\n')
                scale(2f) {
                    append(normalCount.toString())
                }
                append(forString(R.string.times))
                append('\n')
            }

            findViewById<PointTextView>(R.id.ppgAbNormalContent).text = buildSpannedString {
                append(forString(R.string.abnormal_heart_rate))
                append('\n')
                scale(2f) {
                    append(abnormal.toString())
                }
                append(forString(R.string.times))
                append('\n')
            }
        }

        // ECG is treated as empty when the value is null or when normal plus abnormal counts add
        // up to 0.
        ecgLiveData.observe(this) {
            findViewById<TextView>(R.id.emptyEcgItem).visibility =
                if (it == null || it.normalCount + it.abNormalCount == 0) View.VISIBLE else View.GONE
            findViewById<ConstraintLayout>(R.id.validEcgItem).visibility =
                if (it == null || (it.normalCount + it.abNormalCount) <= 0) View.GONE else View.VISIBLE
            // This early return reads back the visibility just assigned to emptyEcgItem, so those
            // assignments must stay before the check.
            if (it == null || findViewById<TextView>(R.id.emptyEcgItem).visibility == View.VISIBLE) {
                return@observe
            }
            findViewById<PointTextView>(R.id.ecgNormalContent).text = buildSpannedString {
                append(forString(R.string.normal_data))
                append('\n')
                scale(2f) {
                    append(it.normalCount.toString())
                }
                append(forString(R.string.times))
                append('\n')
            }

            findViewById<PointTextView>(R.id.ecgAbNormalContent).text = buildSpannedString {
                append(forString(R.string.abnormal_heart_rate))
                append('\n')
                scale(2f) {
                    append(it.abNormalCount.toString())
                }
                append(forString(R.string.times))
                append('\n')
            }

            // Two slices, normal then abnormal, drawn with the same fill helper as the PPG chart.
            val valueList = mutableListOf(
                PieEntry(it.normalCount.toFloat()),
                PieEntry(it.abNormalCount.toFloat())
            )
            val ecgChart = findViewById<PieChart>(R.id.ecgPieChart)
            fillHomePPgPieChartData(valueList, ecgChart)
        }

        // Shows the HRV item chosen by loadHrvInfo. Null, meaning no entry with a non-zero
        // average, shows the empty item.
        hrvLiveData.observe(this) {
            findViewById<TextView>(R.id.emptyHrvItem).visibility =
                if (it == null) View.VISIBLE else View.GONE
            findViewById<ConstraintLayout>(R.id.validHrvItem).visibility =
                if (it == null) View.GONE else View.VISIBLE
            if (it == null) {
                return@observe
            }
            // Average HRV rounded to one decimal place for display.
            findViewById<TextView>(R.id.hrvValue).text = it.avgHrv.round(1)
            // The grade label is hidden for the NOISE grade. The color branch below still runs for
            // it and sets the abnormal style on the hidden label.
            findViewById<TextView>(R.id.hrvLabel).visibility =
                if (it.gradeCode == HeartGradeEnum.NOISE.gradeCode) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            // Only NORMAL and SINUS_RHYTHM get the normal style. Any other grade code is shown as
            // abnormal.
            if (it.gradeCode == HeartGradeEnum.NORMAL.gradeCode ||
                it.gradeCode == HeartGradeEnum.SINUS_RHYTHM.gradeCode
            ) {
                findViewById<TextView>(R.id.hrvLabel).backgroundTintList =
                    ColorStateList.valueOf(forColor(R.color.label_normal_bg))
                findViewById<TextView>(R.id.hrvLabel).setTextColor(
                    forColor(R.color.label_normal)
                )
                findViewById<TextView>(R.id.hrvLabel).setText(R.string.normal)
            } else {
                findViewById<TextView>(R.id.hrvLabel).backgroundTintList =
                    ColorStateList.valueOf(forColor(R.color.label_error_bg))
                findViewById<TextView>(R.id.hrvLabel).setTextColor(
                    forColor(R.color.label_error)
                )
                findViewById<TextView>(R.id.hrvLabel).setText(R.string.abnormal)
            }
        }

        findViewById<TextView>(R.id.emptyPpgItem).setOnClickListener {
            startActivity(
                Intent(this, HeartPpgDataXtActivity::class.java)
            )
        }
        // With data present, the PPG screen receives arg1 = true, the selected tab's calendar
        // millis as arg2, and the tab index as arg3. The empty item above passes none of these.
        findViewById<ConstraintLayout>(R.id.validPPGItem).setOnClickListener {
            val selectIndex =
                findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            startActivity(
                Intent(this, HeartPpgDataXtActivity::class.java).apply {
                    putExtra("arg1", true)
                    putExtra("arg2", calList[selectIndex].timeInMillis)
                    putExtra("arg3", selectIndex)
                }
            )
        }

        findViewById<TextView>(R.id.emptyEcgItem).setOnClickListener {
            startActivity(
                Intent(this, HeartEcgSummaryXtActivity::class.java)
            )
        }
        // Both ECG items open the ECG screen the same way, without period arguments.
        findViewById<ConstraintLayout>(R.id.validEcgItem).setOnClickListener {
            startActivity(
                Intent(this, HeartEcgSummaryXtActivity::class.java)
            )
        }

        findViewById<TextView>(R.id.emptyHrvItem).setOnClickListener {
            startActivity(
                Intent(this, HeartHrvDataActivity::class.java)
            )
        }
        // Same arguments as the valid PPG item: flag, the selected tab's calendar millis, and the
        // tab index.
        findViewById<ConstraintLayout>(R.id.validHrvItem).setOnClickListener {
            val selectIndex =
                findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            startActivity(
                Intent(this, HeartHrvDataActivity::class.java).apply {
                    putExtra("arg1", true)
                    putExtra("arg2", calList[selectIndex].timeInMillis)
                    putExtra("arg3", selectIndex)
                }
            )
        }

        findViewById<MaterialButton>(R.id.hrHisRecord).setOnClickListener {
            startActivity(Intent(this, HeartHisRecordActivity::class.java))
        }
        // Delegates to the first history button so both buttons share one action.
        findViewById<MaterialButton>(R.id.hrHisRecord2).setOnClickListener {
            findViewById<MaterialButton>(R.id.hrHisRecord).performClick()
        }
        findViewById<TextView>(R.id.moreArticle).setOnClickListener {
            ShowWebActivity.showDiscoverHome(this)
        }
        // Content type 0 needs a non-empty article id and opens it by id. Type 1 needs a non-empty
        // link and opens it as a web page with the article title. Any other type, or a missing
        // field, does nothing.
        articleAdapter.setOnItemClickBlock { _, position, _ ->
            val item = articleAdapter.getItem(position)
            if (item.contentType == 0 && !item.articleDuid.isNullOrEmpty()) {
                ShowWebActivity.showArticleByDuid(this, item.articleDuid)
                return@setOnItemClickBlock
            }
            if (item.contentType == 1 && !item.link.isNullOrEmpty()) {
                ShowWebActivity.loadUrl(
                    this,
                    item.link,
                    forString(R.string.article_detail)
                )
            }
        }
    }

    /**
     * Nullable so a loader can post null for "no data". Each observer turns null into its empty
     * state.
     */
    private val heartRateLiveData: MutableLiveData<HeartRatePack?> =
        MutableLiveData()
    private val ppgLiveData: MutableLiveData<PPGStatisticMain?> = MutableLiveData()
    private val ecgLiveData: MutableLiveData<HrStatisticCount?> = MutableLiveData()
    private val hrvLiveData: MutableLiveData<HRVResult?> = MutableLiveData()
    /**
     * Non-null type. The status observer passes whatever value arrives straight to setStatusInfo.
     */
    private val statusLiveData: MutableLiveData<HealthBoxData> = MutableLiveData()

    /**
     * Reloads every time the screen returns to the foreground, including its first display and
     * returning from the detail screens opened here.
     */
    override fun onResume() {
        super.onResume()
        loadSummaryInfo()
    }

    /**
     * Requests the health status box for the selected tab. dateRange is the tab index plus one, so
     * 1 for day up to 4 for year. dateStr is the tab's calendar formatted as yyyy-MM-dd.
     */
    private suspend fun loadStatusInfo() {
        val selectIndex =
            findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
        val args = hashMapOf<String, Any?>(
            "cardType" to "Heart",
            "dateRange" to (selectIndex + 1),
            "familyUserId" to UserConfigMMKV.getSelectedFamilyId(),
            "mainUserId" to UserConfigMMKV.getUser()?.uid,
            "dateStr" to TimeKit.toPatternString(calList[selectIndex], "yyyy-MM-dd")
        )
        // REQUEST_NETWORK_FAILED_READ_CACHE asks the network first and falls back to the cached
        // response if the request fails.
        val info =
            "/user/module/getHealthDataBox".getRequest(
                args,
                false,
                false,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            ).getData<HealthBoxData>().await()
        // postValue is used because this runs inside a coroutine. The observer applies the value
        // on the main thread.
        statusLiveData.postValue(info)
    }

    /**
     * Fetches the measure box list for the selected tab using the same period arguments as
     * loadStatusInfo, then splits it into the heart rate, PPG and ECG LiveData values.
     */
    private suspend fun loadHrSummaryInfo() {
        val selectIndex = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
        val args = hashMapOf<String, Any?>(
            "familyUserId" to UserConfigMMKV.getSelectedFamilyId(),
            "mainUserId" to UserConfigMMKV.getUser()?.uid,
            "cardType" to "Heart",
            "dateRange" to (selectIndex + 1),
            "dateStr" to TimeKit.toPatternString(calList[selectIndex], "yyyy-MM-dd")
        )
        val measureBoxList =
            "/user/module/getMeasureDataBox".getRequest(
                args,
                false,
                false,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            ).getList<ModuleData>().await()
        // getModuleData picks the entry by key. When a key is absent, null is posted and that
        // section shows its empty state.
        val hr =
            measureBoxList.getModuleData("heart_rate")
        heartRateLiveData.postValue(hr?.itemData?.hrPack)
        val ppg = measureBoxList.getModuleData("heart_ppg")
        ppgLiveData.postValue(ppg?.itemData?.ppgPack)
        val ecg = measureBoxList.getModuleData("heart_ecg")
        ecgLiveData.postValue(ecg?.itemData?.ecgPack)
        // Dim and disable the next button once the selected period reaches the current one
        val nextButton = findViewById<ImageView>(R.id.nextDate)
        // A positive difference from the present keeps the button fully opaque. For example, on
        // the day tab a calendar one day before today gives a day diff above 0 and alpha 1.0. The
        // current day gives 0 and alpha 0.5. The year tab compares calendar years instead.
        nextButton.alpha = when (selectIndex) {
            0 -> if (0 < calList[selectIndex].getDayDiff()) 1.0f else 0.5f
            1 -> if (0 < calList[selectIndex].getWeekDiff()) 1.0f else 0.5f
            2 -> if (0 < calList[selectIndex].getMonthDiff()) 1.0f else 0.5f
            else -> if (TimeKit.getYear(calList[selectIndex]) < TimeKit.getYear(Calendar.getInstance())) 1.0f else 0.5f
        }
        // Enabled state is derived from the alpha just computed, so the two can never disagree.
        // This runs only after the request returns, so the button keeps its old state until then.
        findViewById<ImageView>(R.id.nextDate).isEnabled = nextButton.alpha > 0.5f
    }

    /**
     * Loads HRV results between the start and end of the selected period and posts the last one
     * whose average HRV is neither null nor zero.
     */
    private suspend fun loadHrvInfo() {
        val (startTimestamp, endTimestamp) = getCurrentStartEnd()
        val args = hashMapOf<String, Any?>(
            "uid" to UserConfigMMKV.getSelectedFamilyId(),
            "startTimestamp" to startTimestamp,
            "endTimestamp" to endTimestamp
        )
        val hrvInfo =
            "/ppg/ppg/hrv/list".getRequest(
                args,
                false,
                false,
                CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
            ).getList<HRVResult>().await()
        // For example, averages 42.0, 0.0 and 38.5 leave 42.0 and 38.5, so the 38.5 entry is
        // posted. If nothing is left, lastOrNull posts null and the empty item is shown.
        val newList = hrvInfo.filter { !it.avgHrv.isNullOrZero() }.toMutableList()
        hrvLiveData.postValue(newList.lastOrNull())
    }

    /**
     * Fills the heart-rate readout from a chart point. A null point resets the value and time to
     * placeholders and leaves the label as it was.
     */
    private fun onHeartRateChartTouchInfo(hr: HeartRate? = null) {
        if (hr == null) {
            findViewById<TextView>(R.id.heartRateValue).text = "--"
            findViewById<TextView>(R.id.heartRateDate).text = "--:--"
            return
        }
        val selectIndex =
            findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
        findViewById<TextView>(R.id.heartRateLabel).visibility =
            if (selectIndex == 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
        // The day tab classifies the average truncated to Int. Branches are checked in order, so
        // 60 and 100 both match the first range and count as normal. Values below 0 or above 999
        // match no branch and leave the label's previous style.
        if (selectIndex == 0) {
            // 0 ~ 60（过慢）、60 ~ 100 （正常）、100 ~ 999（过快）
            when (hr.avgValue.toInt()) {
                in 60..100 -> {
                    findViewById<TextView>(R.id.heartRateLabel).backgroundTintList =
                        ColorStateList.valueOf(forColor(R.color.label_normal_bg))
                    findViewById<TextView>(R.id.heartRateLabel).setTextColor(
                        forColor(R.color.label_normal)
                    )
                    findViewById<TextView>(R.id.heartRateLabel).setText(R.string.normal)
                }

                in 0..60 -> {
                    // Only 0 to 59 reach this branch, because 60 is taken by the first range.
                    findViewById<TextView>(R.id.heartRateLabel).backgroundTintList =
                        ColorStateList.valueOf(forColor(R.color.label_error_bg))
                    findViewById<TextView>(R.id.heartRateLabel).setTextColor(
                        forColor(R.color.label_error)
                    )
                    findViewById<TextView>(R.id.heartRateLabel).setText(R.string.hr_too_low)
                }

                in 100..999 -> {
                    // Only 101 to 999 reach this branch, because 100 is taken by the first range.
                    findViewById<TextView>(R.id.heartRateLabel).backgroundTintList =
                        ColorStateList.valueOf(forColor(R.color.label_error_bg))
                    findViewById<TextView>(R.id.heartRateLabel).setTextColor(
                        forColor(R.color.label_error)
                    )
                    findViewById<TextView>(R.id.heartRateLabel).setText(R.string.hr_too_high)
                }
            }
        }
        // The day tab shows the truncated average. Other tabs show truncated min and max, so min
        // 58.7 and max 112.3 appear as "58 ~ 112". The unit follows at 32/60 of the text size.
        findViewById<TextView>(R.id.heartRateValue).text =
            buildSpannedString {
                val value =
                    if (selectIndex == 0) {
                        hr.avgValue.toInt().toString()
                    } else {
                        "${hr.minValue.toInt()} ~ ${hr.maxValue.toInt()}"
                    }
                bold {
                    append(value)
                }
                scale(32 / 60f) {
                    append(forString(R.string.beats_per_min))
                }
            }
        // Time-of-day format for the day tab, a date pattern for the week and month tabs, and a
        // month pattern for the year tab, the last two taken from string resources.
        findViewById<TextView>(R.id.heartRateDate).text =
            when (selectIndex) {
                0 -> {
                    TimeKit.toPatternString(hr.recordTime, "HH:mm")
                }

                1, 2 -> {
                    TimeKit.toPatternString(hr.recordTime, forString(R.string.yyyy_mm_dd))
                }

                else -> {
                    TimeKit.toPatternString(hr.recordTime, forString(R.string.yyyy_mm))
                }
            }
    }


    /**
     * Fills the head raging card. tryAwait yields null on failure, and a null deferred, a failed
     * request or an empty summary all restore the placeholders and the default pie.
     */
    private suspend fun buildHeartRagingCard(
        ragingDeferred: Deferred<RagingSummary>?
    ) {
        val summary = ragingDeferred?.tryAwait()
        // True when summary is null or isEmpty() returns true, because null != false holds.
        if (summary?.isEmpty() != false) {
            findViewById<TextView>(R.id.headAbnormalCount).setRagingStaticTitle("-", true)
            findViewById<TextView>(R.id.headNormalCount).setRagingStaticTitle("-", false)
            val headPieChart = findViewById<PieChart>(R.id.headPieChart)
            headPieChart.fillHeadPieChartData()
            return
        }
        // Missing lists count as 0. For example, normal counts 3 and 2 give 5 and abnormal count 1
        // gives 1, so the abnormal title shows "1" and the normal title shows the total "6".
        val normalCount = summary.normalRiskList?.sumOf { it.count } ?: 0
        val abnormalCount = summary.abnormalRiskList?.sumOf { it.count } ?: 0
        findViewById<TextView>(R.id.headAbnormalCount).setRagingStaticTitle(
            abnormalCount.toString(), true
        )
        findViewById<TextView>(R.id.headNormalCount).setRagingStaticTitle(
            (normalCount + abnormalCount).toString(), false
        )
        val headPieChart = findViewById<PieChart>(R.id.headPieChart)
        headPieChart.fillHeadPieChartData(
            "heart_rate", summary.abnormalRiskList, normalCount
        )
    }

    /**
     * Runs the loaders one after another under execute, showing the progress dialog at start and
     * dismissing it on completion. Each suspend call finishes before the next begins. An exception
     * from one of the plain await calls ends the block, so later sections are not refreshed in
     * that run. tryAwait calls return null instead of throwing.
     */
    private fun loadSummaryInfo(): Job = rxLifeScope.execute({
        loadStatusInfo()
        val (startTime, endTime) = getCurrentStartEnd()
        // Started as a deferred but awaited right away in buildHeartRagingCard, so it does not
        // overlap the later requests.
        val ragingDeferred = getRagingSummaryAsync(
            "heart_rate", startTime, endTime
        )

        buildHeartRagingCard(ragingDeferred)

        loadHrSummaryInfo()
        loadHrvInfo()

        // Articles are fetched only while the adapter is empty. A null or empty result hides the
        // article title and list.
        if (articleAdapter.itemCount <= 0) {
            val article = getModuleArticle("Heart")?.tryAwait()
            val articleTitleLayout = findViewById<FrameLayout>(R.id.articleTitleLayout)
            val articleRecyclerView = findViewById<RecyclerView>(R.id.articleRecyclerView)
            if (article.isNullOrEmpty()) {
                UIKit.gone(articleTitleLayout)
                UIKit.gone(articleRecyclerView)
            } else {
                UIKit.visible(articleTitleLayout)
                UIKit.visible(articleRecyclerView)
                articleAdapter.setData(article)
            }
        }
    }, onStart = {
        showProgressDialog(R.string.loading)
    }, onCompletion = {
        dismissProgressDialog()
    })


    /**
     * Returns the start and end millis of the selected tab's period, taken from that tab's
     * calendar: the day for tab 0, the week for 1, the month for 2 and the year otherwise. Both
     * loadSummaryInfo and loadHrvInfo use it.
     */
    fun getCurrentStartEnd(): Pair<Long, Long> {
        val selectIndex =
            findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
        val day = calList[selectIndex]
        val startTime: Long
        val endTime: Long
        when (selectIndex) {
            0 -> {
                startTime = TimeKit.startTimeInMillisOfToday(day)
                endTime = TimeKit.endTimeInMillisOfToday(day)
            }

            1 -> {
                startTime = day.getWeekFirstDayTime()
                endTime = day.getWeekLastDayTime()
            }

            2 -> {
                startTime = day.getMonthFirstDayTime()
                endTime = day.getMonthLastDayTime()
            }

            else -> {
                startTime = day.getYearFirstDayTime()
                endTime = day.getYearLastDayTime()
            }
        }
        return startTime to endTime
    }


    /**
     * A null tab is ignored. Otherwise the label is rebuilt from that tab's own calendar, only the
     * matching chart is left visible, and all data is reloaded for it.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        val position = tab?.position ?: return
        findViewById<TextView>(R.id.selectedDate).text =
            getStrBySelect(calList[position], position)
        heartRateChartList.forEachIndexed { index, lineChart ->
            lineChart.visibility = if (position == index) View.VISIBLE else View.GONE
        }
        loadSummaryInfo()
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }


    /**
     * Builds a three-line figure: the value rounded to the nearest integer (72.5 becomes 73), bold
     * at 26/12 size, or "--" when null. The title and the unit subtitle follow, tinted with the
     * theme's text_4 color.
     */
    private fun buildHeartRateStaticText(
        value: Double?,
        title: String
    ): SpannedString {
        return buildSpannedString {
            bold {
                scale(26f / 12) {
                    append(value?.roundToInt()?.toString() ?: "--")
                    append("\n")
                }
            }
            color(ResKit.forAttrColor(this@HeartDataSummaryActivity, R.attr.text_4)) {
                append(title)
                append("\n")
                append(forString(R.string.heart_rate_unit_subtitle))
                append("\n")
            }
        }
    }

    /**
     * The entry's data is expected to hold a HeartRate. Any other data, or a null entry, falls
     * back to the placeholder readout.
     */
    override fun onValueSelected(e: Entry?, h: Highlight?) {
        onHeartRateChartTouchInfo(e?.data as? HeartRate)
    }

    /**
     * Clearing the chart selection resets the readout to placeholders.
     */
    override fun onNothingSelected() {
        onHeartRateChartTouchInfo()
    }
}
