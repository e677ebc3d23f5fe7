/*
 * Shows the blood sugar summary screen for the selected family member over a week, month or year,
 * picked by the date tab. Each tab index (0 week, 1 month, 2 year) selects its own Calendar in
 * calList, its own scatter chart in chartList and the request's date range, so a tab keeps its
 * date when the user switches away and back. loadSummaryInfo runs every card loader one after
 * another in a single coroutine under a progress dialog, and is started on resume, on a tab
 * change, on a date move and on a period filter change. Loaders either write straight to views or
 * post to LiveData whose observers, set up in bindEvent, redraw the status box, the chart and the
 * latest reading. Chart taps go through onValueSelected and onNothingSelected into onTouchInfo.
 */
package com.solmetec.iben.module.data.bloodSugar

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
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.charts.ScatterChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.tabs.TabLayout
import com.jstudio.jkit.ResKit
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.UIKit
import com.jstudio.jkit.round
import com.solmetec.iben.R
import com.solmetec.iben.common.CalendarDialogFragment
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.common.ListDialogFragment
import com.solmetec.iben.entity.BloodSugar
import com.solmetec.iben.entity.BloodSugarSummary
import com.solmetec.iben.entity.BsSummary
import com.solmetec.iben.entity.EnumUaUcRaging
import com.solmetec.iben.entity.GlucometerBind
import com.solmetec.iben.entity.HealthBoxData
import com.solmetec.iben.entity.ModuleData
import com.solmetec.iben.entity.UaDataRecords
import com.solmetec.iben.entity.UcDataRecords
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.data.ArticleAdapter
import com.solmetec.iben.module.data.getModuleArticle
import com.solmetec.iben.module.data.getRagingSummaryAsync
import com.solmetec.iben.module.data.getStrBySelect
import com.solmetec.iben.module.data.nextBySelect
import com.solmetec.iben.module.data.previousBySelect
import com.solmetec.iben.module.data.setStatusInfo
import com.solmetec.iben.module.data.shareHealthModule
import com.solmetec.iben.module.data.bloodSugar.glucometer.BindGlucometerActivity
import com.solmetec.iben.module.data.bloodSugar.glucometer.GlucometerInfoActivity
import com.solmetec.iben.module.h5.ShowWebActivity
import com.solmetec.iben.network.Api
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getData
import com.solmetec.iben.network.getDataAsync
import com.solmetec.iben.network.getList
import com.solmetec.iben.tools.fillBloodSugarMultiDaysChartData
import com.solmetec.iben.tools.fillBloodSugarPieChartData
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
import com.solmetec.iben.tools.setBloodSugarMultiDaysChartStyle
import com.solmetec.iben.tools.setBloodSugarPieChartStyle
import com.solmetec.iben.tools.setHeadEvaluatePieChartStyle
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import rxhttp.async
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode
import java.util.Calendar

class BloodSugarDataSummaryXtActivity : CommonActivity(), TabLayout.OnTabSelectedListener,
    OnChartValueSelectedListener {

    /**
     * One calendar per tab (week, month, year), each starting at the current time; every handler
     * indexes this list by the TabLayout's selected position, so moving one tab's date leaves the
     * other two unchanged.
     */
    private val calList = List(3) {
        Calendar.getInstance()
    }

    /**
     * Charts in the same tab order as calList; resolved on first use so the views are looked up
     * from the inflated layout.
     */
    private val chartList: List<ScatterChart> by lazy {
        listOf(
            findViewById(R.id.bsWeekChart),
            findViewById(R.id.bsMonthChart),
            findViewById(R.id.bsYearChart),
        )
    }
    /**
     * Per-tab span handed to fillBloodSugarMultiDaysChartData alongside the tab's calendar, e.g.
     * the month tab (index 1) passes 30.
     */
    private val calTypeList = listOf(7, 30, 12)

    private lateinit var articleAdapter: ArticleAdapter

    /**
     * Filled by loadStatusInfo with postValue; the observer in bindEvent renders it through
     * setStatusInfo.
     */
    private val statusLiveData = MutableLiveData<HealthBoxData>()
    /**
     * Filled by loadBsSummaryInfo; its observer redraws the selected tab's chart and the
     * latest-reading card.
     */
    private val bsListLiveData = MutableLiveData<List<BloodSugar>>()

    /**
     * First device returned by loadGlucometerInfo, or null when there is none; its imei is passed
     * to the device info screen.
     */
    private var glucometerInfo: GlucometerBind? = null

    // 0:全部血糖 1:餐前血糖 2:餐后血糖 3:空腹血糖 4:随机血糖
    private var bsPeriodType = 0

    /**
     * Index order matches the bsPeriodType codes, so the dialog position is stored as bsPeriodType
     * directly.
     */
    private val bsPeriodList = listOf(
        R.string.all_time_bs,
        R.string.before_meal_bs,
        R.string.postprandial_bs,
        R.string.fasting_bs,
        R.string.random_bs,
    )
    /**
     * Parallel to bsPeriodList; entry 0 is never read because loadBsSummaryInfo hides the tip and
     * sets empty text when bsPeriodType is 0.
     */
    private val bsRangeTipList = listOf(
        0,
        R.string.before_meal_bs_normal_range,
        R.string.postprandial_bs_normal_range,
        R.string.fasting_bs_normal_range,
        R.string.random_bs_normal_range
    )

    /**
     * Builds the static parts: title and share button, an article adapter that starts empty, the
     * week tab's date label, chart styles and an initial head pie fill before any data arrives.
     */
    override fun initialize() {
        setAppBarTitle(R.string.blood_sugar_health_dynamic)
        setAppBarOptionButton(R.drawable.ic_share)
        articleAdapter = ArticleAdapter(null, this, R.layout.item_rv_article)
        findViewById<RecyclerView>(R.id.articleRecyclerView).adapter = articleAdapter

        // The second argument to getStrBySelect, previousBySelect and nextBySelect is always tab
        // index + 1, so the week tab uses 1.
        findViewById<TextView>(R.id.selectedDate).text =
            getStrBySelect(calList[0], 1)

        findViewById<PieChart>(R.id.headPieChart).setHeadEvaluatePieChartStyle()
        // Called with no data here; loadRagingInfo refills it with the real counts later.
        findViewById<PieChart>(R.id.headPieChart).fillHeadPieChartData()
        chartList.forEach {
            // Every scatter chart gets the nested scroll view so its styling can coordinate with
            // the page's scrolling.
            setBloodSugarMultiDaysChartStyle(
                this,
                it,
                findViewById(R.id.nestedScrollView)
            )
        }
        setBloodSugarPieChartStyle(this, findViewById(R.id.bsPieChart))
    }

    /**
     * Wires click handlers, tab and chart listeners, and the LiveData observers that turn loader
     * results into views.
     */
    override fun bindEvent() {

        findViewById<ImageView>(R.id.appBarLeftButton)
            .setOnClickListener {
                onBackPressedSupport()
            }
        findViewById<ImageView>(R.id.appBarRightButton)
            .setOnClickListener {
                val index = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
                // Shares the time of the calendar belonging to the current tab.
                shareHealthModule("BloodSugar", calList[index].timeInMillis)
            }

        findViewById<TabLayout>(R.id.dateTabLayout)
            .addOnTabSelectedListener(this)

        findViewById<ImageView>(R.id.healthDesc)
            .setOnClickListener {
                ShowWebActivity.loadUrl(
                    this,
                    Api.H5Page.RAGING_DESC_BS
                )
            }

        findViewById<ImageView>(R.id.previousDate)
            .setOnClickListener {
                val index = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
                // Shifts only the current tab's calendar, by one unit of that tab's period.
                previousBySelect(calList[index], index + 1)
                findViewById<TextView>(R.id.selectedDate).text =
                    getStrBySelect(calList[index], index + 1)
                // Moving the date resets the period filter to "all", so the label and the pie
                // chart's style are reset to match before reloading.
                bsPeriodType = 0
                findViewById<TextView>(R.id.bsPeriod).setText(R.string.all_time_bs)
                setBloodSugarPieChartStyle(this, findViewById(R.id.bsPieChart))
                // Reloads every card, not only the blood sugar chart, for the new date.
                loadSummaryInfo()
            }

        findViewById<ImageView>(R.id.nextDate)
            .setOnClickListener {
                val index = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
                nextBySelect(calList[index], index + 1)
                findViewById<TextView>(R.id.selectedDate).text =
                    getStrBySelect(calList[index], index + 1)
                // Same reset as the previous-date handler, so the filter is always "all" right
                // after a date change.
                bsPeriodType = 0
                findViewById<TextView>(R.id.bsPeriod).setText(R.string.all_time_bs)
                setBloodSugarPieChartStyle(this, findViewById(R.id.bsPieChart))
                loadSummaryInfo()
            }

        findViewById<TextView>(R.id.selectedDate)
            .setOnClickListener {
                val index = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
                // the year tab has no day calendar
                if (index < 2) {
                    // Without a selected family member the tap does nothing.
                    UserConfigMMKV.selectedFamilyId?.let {
                        // The dialog's calendar month is one above TimeKit's value, and the
                        // callback subtracts one again, so the round trip leaves calList's month
                        // unchanged.
                        val calendar = com.haibin.calendarview.Calendar()
                        calendar.year = TimeKit.getYear(calList[index])
                        calendar.month = TimeKit.getMonth(calList[index]) + 1
                        calendar.day = TimeKit.getDayOfMonth(calList[index])
                        CalendarDialogFragment.newSelectedDateDialog(
                            "bs",
                            it,
                            calendar
                        ) { date ->
                            calList[index].set(date.year, date.month - 1, date.day)
                            findViewById<TextView>(R.id.selectedDate).text =
                                getStrBySelect(calList[index], index + 1)
                            bsPeriodType = 0
                            findViewById<TextView>(R.id.bsPeriod).setText(R.string.all_time_bs)
                            setBloodSugarPieChartStyle(this, findViewById(R.id.bsPieChart))
                            loadSummaryInfo()
                        }.show(supportFragmentManager, null)
                    }
                }
            }
        findViewById<ConstraintLayout>(R.id.bsLatestInfoLayout)
            .setOnClickListener {
                // Reloads just the blood sugar card and chart, without the progress dialog or the
                // other cards that loadSummaryInfo reloads.
                rxLifeScope.launch {
                    loadBsSummaryInfo()
                }
            }

        findViewById<TextView>(R.id.headChartCenterButton)
            .setOnClickListener {
                startActivity(Intent(this, InputBloodSugarActivity::class.java))
            }
        findViewById<TextView>(R.id.glucometerBindInfo)
            .setOnClickListener {
                // Routes by the label text, which loadGlucometerInfo sets to binded_glucometer
                // only when the first matched device has state 1; any other label opens the bind
                // flow.
                if (findViewById<TextView>(R.id.glucometerBindInfo).text.toString() == forString(R.string.binded_glucometer)) {
                    val intent = Intent(this, GlucometerInfoActivity::class.java)
                    intent.putExtra("arg1", glucometerInfo?.imei)
                    startActivity(intent)
                } else {
                    val intent = Intent(this, BindGlucometerActivity::class.java)
                    startActivity(intent)
                }
            }

        findViewById<TextView>(R.id.bsPeriod)
            .setOnClickListener {
                // Shows the five period options; picking one stores its position as the filter,
                // restyles the pie chart and reloads everything.
                ListDialogFragment(
                    bsPeriodList.toMutableList(),
                    { position ->
                        bsPeriodType = position
                        findViewById<TextView>(R.id.bsPeriod).setText(bsPeriodList[position])
                        setBloodSugarPieChartStyle(
                            this,
                            findViewById(R.id.bsPieChart), position != 0
                        )
                        loadSummaryInfo()
                    }
                ) {
                    // Turns each string resource id into the text the dialog shows.
                    forString(it)
                }.also {
                    it.setStyle(
                        DialogFragment.STYLE_NO_FRAME,
                        R.style.DialogFragmentTheme
                    )
                }.show(supportFragmentManager, javaClass.simpleName)
            }

        // The empty placeholder and the filled layout of each card open the same history screen,
        // so both states lead to the records.
        findViewById<TextView>(R.id.emptyHBA1CItem)
            .setOnClickListener {
                startActivity(Intent(this, GHbDataActivity::class.java))
            }

        findViewById<ConstraintLayout>(R.id.validHBA1CDataLayout)
            .setOnClickListener {
                startActivity(Intent(this, GHbDataActivity::class.java))
            }

        findViewById<TextView>(R.id.emptyBkItem)
            .setOnClickListener {
                // The ketone card, filled from the blood ketone endpoint with UcDataRecords, opens
                // the UC history.
                UcOrUaHistoryActivity.showUCHistory(this)
            }

        findViewById<ConstraintLayout>(R.id.validBkDataLayout)
            .setOnClickListener {
                UcOrUaHistoryActivity.showUCHistory(this)
            }
        findViewById<TextView>(R.id.emptyUaItem)
            .setOnClickListener {
                // The uric acid card opens the UA history.
                UcOrUaHistoryActivity.showUAHistory(this)
            }

        findViewById<ConstraintLayout>(R.id.validUaDataLayout)
            .setOnClickListener {
                UcOrUaHistoryActivity.showUAHistory(this)
            }

        // Chart selections route to onValueSelected and onNothingSelected below.
        chartList.forEach {
            it.setOnChartValueSelectedListener(this)
        }

        statusLiveData.observe(this) {
            setStatusInfo("BloodSugar", it, findViewById<ConstraintLayout>(R.id.evaluateStatusLayout))
        }
        // Reads the tab at delivery time, so the list is drawn into whichever chart is selected
        // then.
        bsListLiveData.observe(this) {
            val index = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            // Unfiltered and empty shows only the empty item; unfiltered with data shows only the
            // data layout; any filtered period shows the data layout even for an empty list.
            findViewById<TextView>(R.id.emptyBsItem).visibility =
                if (bsPeriodType != 0 || it.isNotEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            findViewById<ConstraintLayout>(R.id.validBsDataLayout).visibility =
                if (bsPeriodType == 0 && it.isEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

            // Draws the list into the selected tab's chart using that tab's calendar and span.
            fillBloodSugarMultiDaysChartData(
                this,
                calList[index],
                calTypeList[index],
                it,
                chartList[index]
            )

            // Shows the last reading by default; an empty list shows dashes.
            onTouchInfo(it.lastOrNull())
        }

        findViewById<View>(R.id.bsControlLayout)
            .setOnClickListener {
                val url =
                    Api.H5Page.TARGET_DESC_BS
                ShowWebActivity.loadUrl(this, url)
            }
        findViewById<TextView>(R.id.moreArticle)
            .setOnClickListener {
                ShowWebActivity.showDiscoverHome(this)
            }
        // contentType 0 opens the article by duid and 1 opens its link; any other type, or a
        // missing duid or link, ignores the tap.
        articleAdapter.setOnItemClickBlock { _, position, _ ->
            articleAdapter.getItem(position).apply {
                if (contentType == 0 && !articleDuid.isNullOrEmpty()) {
                    ShowWebActivity.showArticleByDuid(this@BloodSugarDataSummaryXtActivity, articleDuid)
                } else if (contentType == 1 && !link.isNullOrEmpty()) {
                    ShowWebActivity.loadUrl(
                        this@BloodSugarDataSummaryXtActivity,
                        link,
                        forString(R.string.article_detail)
                    )
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the screen returns to the front, so data entered or a device bound on
        // other screens shows up here.
        loadSummaryInfo()
    }

    /**
     * Loaders run in sequence inside one coroutine, in the order listed; the dialog opens in the
     * start callback and closes in the finish callback. Loaders using tryAwait turn a failed
     * request into null and keep going, while the plain await calls in loadBsSummaryInfo and
     * loadGlucometerInfo end the block if they throw, so later loaders and the article step don't
     * run.
     */
    private fun loadSummaryInfo(): Job {
        return rxLifeScope.execute(
            {
                loadStatusInfo()
                loadRagingInfo()
                loadBsSummaryInfo()
                loadBloodKetone()
                loadUA()
                loadBsControlInfo()
                loadGlucometerInfo()
                // articles are only loaded once
                if (articleAdapter.itemCount > 0) return@execute
                // A null deferred or a null or empty result hides the whole article section.
                val deferredArticle = getModuleArticle("BloodSugar")
                val articleTitleLayout = findViewById<FrameLayout>(R.id.articleTitleLayout)
                val articleRecyclerView = findViewById<RecyclerView>(R.id.articleRecyclerView)
                val articles = deferredArticle?.tryAwait()
                if (articles.isNullOrEmpty()) {
                    // Views are looked up nullably, so a layout without them is skipped instead of
                    // failing.
                    articleTitleLayout?.let { UIKit.gone(it) }
                    articleRecyclerView?.let { UIKit.gone(it) }
                } else {
                    articleTitleLayout?.let { UIKit.visible(it) }
                    articleRecyclerView?.let { UIKit.visible(it) }
                    articleAdapter.setData(articles)
                }
            },
            null,
            {
                showProgressDialog(R.string.loading)
            },
            {
                dismissProgressDialog()
            }
        )
    }

    /**
     * Shows one blood ketone record, the first of the returned page, with a graded label.
     */
    private suspend fun loadBloodKetone(): Unit = coroutineScope {
        val bloodKetoneRecords = getDataAsync<UcDataRecords>(
            url = "/bloodKetone/selectPage",
            params = hashMapOf("uid" to UserConfigMMKV.selectedFamilyId),
            cacheMode = CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).async(this)
            .tryAwait()
        // Null either when the request failed or when the page has no records; both show the empty
        // item.
        val bloodKetone = bloodKetoneRecords?.records?.firstOrNull()

        findViewById<TextView>(R.id.emptyBkItem).isVisible = bloodKetone == null
        findViewById<ConstraintLayout>(R.id.validBkDataLayout).isVisible = bloodKetone != null

        if (bloodKetone == null) return@coroutineScope

        findViewById<TextView>(R.id.bkValue).text =
            buildSpannedString {
                // Value at full size, unit at half size.
                append("${bloodKetone.uc}")
                scale(0.5f) { append(" mmol/L") }
            }
        // A gradeCode that matches no entry falls back to UNKNOWN, so the label always gets a text
        // and color.
        val gradeEnum = EnumUaUcRaging.values().find {
            it.gradeCode == bloodKetone.gradeCode
        } ?: EnumUaUcRaging.UNKNOWN
        findViewById<TextView>(R.id.bkFlag).apply {
            setText(gradeEnum.labelRes)
            setTextColor(forColor(gradeEnum.colorRes))
            // The badge background uses the label color at alpha 28 of 255, a faint tint behind
            // same-colored text.
            backgroundTintList = ColorStateList.valueOf(forColor(gradeEnum.colorRes)).withAlpha(28)
        }
    }

    /**
     * Same flow as loadBloodKetone, for the first uric acid record and its μmol/L unit.
     */
    private suspend fun loadUA(): Unit = coroutineScope {
        val bloodLithicAcidRecord = getDataAsync<UaDataRecords>(
            url = "/bloodLithicAcid/selectPage",
            params = hashMapOf("uid" to UserConfigMMKV.selectedFamilyId),
            cacheMode = CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).async(this)
            .tryAwait()
        val bloodLithicAcid = bloodLithicAcidRecord?.records?.firstOrNull()
        findViewById<TextView>(R.id.emptyUaItem).isVisible = bloodLithicAcid == null
        findViewById<ConstraintLayout>(R.id.validUaDataLayout).isVisible = bloodLithicAcid != null

        if (bloodLithicAcid == null) return@coroutineScope
        findViewById<TextView>(R.id.uaValue).text =
            buildSpannedString {
                append("${bloodLithicAcid.ua}")
                scale(0.5f) { append(" μmol/L") }
            }
        // Unmatched grades fall back to UNKNOWN, as for ketone.
        val gradeEnum = EnumUaUcRaging.values().find {
            it.gradeCode == bloodLithicAcid.gradeCode
        } ?: EnumUaUcRaging.UNKNOWN
        findViewById<TextView>(R.id.uaFlag)
            .apply {
                setText(gradeEnum.labelRes)
                setTextColor(forColor(gradeEnum.colorRes))
                backgroundTintList = ColorStateList.valueOf(forColor(gradeEnum.colorRes)).withAlpha(28)
            }
    }

    /**
     * Loads the blood sugar readings, the HbA1c card and the min/max summary in one request for
     * the current tab and filter.
     */
    private suspend fun loadBsSummaryInfo(): Unit = coroutineScope {
        val index = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
        val params = hashMapOf<String, Any?>(
            "familyUserId" to UserConfigMMKV.selectedFamilyId,
            "mainUserId" to UserConfigMMKV.user?.uid,
            "cardType" to "BloodSugar",
            "dateRange" to index + 2,
            "dateStr" to TimeKit.toPatternString(calList[index], "yyyy-MM-dd")
        )
        if (bsPeriodType != 0) {
            // The flag parameter is added only for a filtered period; "all" sends no flag.
            params["flag"] = bsPeriodType
        }
        val result = getList<ModuleData>(
            url = "/user/module/getMeasureDataBox",
            params = params,
            cacheMode = CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).await()
        // A missing "bs" module posts an empty list, which the observer shows as the empty state
        // or an empty chart.
        val bsPack = result.getModuleData("bs")?.itemData?.bsPack
        // postValue delivers to the observer later on the main thread, after the rest of this
        // function has updated its views.
        bsListLiveData.postValue(bsPack?.valueList ?: arrayListOf())

        findViewById<TextView>(R.id.bsNormalRangeTip).apply {
            // Tip shown only for a filtered period, using the matching entry of bsRangeTipList.
            isVisible = bsPeriodType != 0
            text = when (bsPeriodType) {
                0 -> ""
                else -> forString(bsRangeTipList[bsPeriodType])
            }
        }

        // The also step runs even when itemData is null so the empty item appears; the let step
        // fills values only when hba1c is present.
        result.getModuleData("hba1c")?.itemData
            .also { itemData ->
                findViewById<TextView>(R.id.emptyHBA1CItem).isVisible = itemData?.hba1c == null
                findViewById<ConstraintLayout>(R.id.validHBA1CDataLayout).isVisible =
                    itemData?.hba1c != null
            }?.let { itemData ->
                itemData.hba1c?.also {
                    findViewById<TextView>(R.id.hba1cValue).text =
                        buildSpannedString {
                            bold { append(it.round(1)) }
                            scale(0.5f) { append("%") }
                        }
                    // Left empty when recordTime is null.
                    findViewById<TextView>(R.id.hbDate).text =
                        itemData.recordTime?.let { time -> TimeKit.toPatternString(time, "MM月dd日") }
                    // The flag text comes from the server's analyseValue; only its colors are
                    // chosen here.
                    findViewById<TextView>(R.id.hba1cFlag).text = itemData.analyseValue
                    when {
                        // Below 4.0 gets warning colors, above 6.0 error colors, and 4.0 through
                        // 6.0 inclusive normal, e.g. 6.0 is normal and 6.1 is an error.
                        it < 4.0 -> {
                            findViewById<TextView>(R.id.hba1cFlag).apply {
                                setTextColor(forColor(R.color.label_warning))
                                backgroundTintList = ColorStateList.valueOf(forColor(R.color.label_warning_bg))
                            }
                        }
                        it > 6.0 -> {
                            findViewById<TextView>(R.id.hba1cFlag).apply {
                                setTextColor(forColor(R.color.label_error))
                                backgroundTintList = ColorStateList.valueOf(forColor(R.color.label_error_bg))
                            }
                        }
                        else -> {
                            findViewById<TextView>(R.id.hba1cFlag).apply {
                                setTextColor(forColor(R.color.label_normal))
                                backgroundTintList = ColorStateList.valueOf(forColor(R.color.label_normal_bg))
                            }
                        }
                    }
                }
            }

        // An empty BsSummary is used when no pack came back, so the pie chart is still refilled
        // instead of keeping the previous period's data.
        val summary = bsPack?.summary ?: BsSummary()
        fillBloodSugarPieChartData(
            summary,
            findViewById(R.id.bsPieChart)
        )
        // Missing values show "--"; the unit sits on the first line at half size and the caption
        // below in the text_4 color.
        findViewById<TextView>(R.id.minBs).text =
            buildSpannedString {
                bold {
                    append(bsPack?.summary?.minBs?.round(1) ?: "--")
                }
                scale(0.5f) {
                    appendLine(forString(R.string.mmolL))
                }
                color(ResKit.forAttrColor(this@BloodSugarDataSummaryXtActivity, R.attr.text_4)) {
                    scale(0.5f) {
                        append(forString(R.string.min_blood_sugar))
                    }
                }
            }
        findViewById<TextView>(R.id.maxBs).text =
            buildSpannedString {
                bold {
                    append(bsPack?.summary?.maxBs?.round(1) ?: "--")
                }
                scale(0.5f) {
                    appendLine(forString(R.string.mmolL))
                }
                color(ResKit.forAttrColor(this@BloodSugarDataSummaryXtActivity, R.attr.text_4)) {
                    scale(0.5f) {
                        append(forString(R.string.max_blood_sugar))
                    }
                }
            }
    }

    /**
     * The control card shows only when both the fasting and the post-meal goal are present; a
     * failed request yields null and hides it.
     */
    private suspend fun loadBsControlInfo(): Unit = coroutineScope {
        getDataAsync<BloodSugarSummary>(
            url = "/bs/monitor",
            params = hashMapOf("uid" to UserConfigMMKV.selectedFamilyId),
            cacheMode = CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).async(this)
            .tryAwait()
            .also {
                findViewById<View>(R.id.bsControlLayout).isVisible =
                    it?.afterGoal != null && it.fastGoal != null
            }?.also {
                findViewById<TextView>(R.id.bsControlUpdateTime).text =
                    forString(R.string.goal_update_time) + ": ${
                        TimeKit.toPatternString(it.lastTime, forString(R.string.yyyy_mm_dd_hh_mmm))
                    }"

                findViewById<TextView>(R.id.bsControlTarget1)
                    .text =
                    buildSpannedString {
                        appendLine(forString(R.string.fasting_goal))
                        color(ResKit.forAttrColor(this@BloodSugarDataSummaryXtActivity, R.attr.text_1)) {
                            scale(1.5f) {
                                append("${it.fastGoal}")
                            }
                        }
                    }
                findViewById<TextView>(R.id.bsControlTarget2)
                    .text =
                    buildSpannedString {
                        appendLine(forString(R.string.postprandial_bs_target))
                        color(ResKit.forAttrColor(this@BloodSugarDataSummaryXtActivity, R.attr.text_1)) {
                            scale(1.5f) {
                                append("${it.afterGoal}")
                            }
                        }
                    }
            }
    }

    /**
     * Stores the first matched glucose meter and sets the bind label that the click handler later
     * compares against.
     */
    private suspend fun loadGlucometerInfo() {
        val deviceList = getList<GlucometerBind>(
            url = "/user/device/getMatch",
            params = hashMapOf(
                "uid" to UserConfigMMKV.selectedFamilyId,
                "type" to "bs"
            ),
            cacheMode = CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).await()
        glucometerInfo = deviceList.firstOrNull()

        findViewById<TextView>(R.id.glucometerBindInfo)
            .text = glucometerInfo?.takeIf {
            // Only state 1 counts as bound; any other state, or no device, shows the bind prompt.
            it.state == 1
        }?.run {
            forString(R.string.binded_glucometer)
        } ?: forString(R.string.bind_glucometer)
    }

    /**
     * Requests the status box for the current tab and date with the same range mapping as
     * loadBsSummaryInfo but no period flag.
     */
    private suspend fun loadStatusInfo() {
        val index = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
        val params = hashMapOf<String, Any?>(
            "cardType" to "BloodSugar",
            "dateRange" to index + 2,
            "familyUserId" to UserConfigMMKV.selectedFamilyId,
            "mainUserId" to UserConfigMMKV.user?.uid,
            "dateStr" to TimeKit.toPatternString(calList[index], "yyyy-MM-dd")
        )
        val result = getData<HealthBoxData>(
            url = "/user/module/getHealthDataBox",
            params = params,
            cacheMode = CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        )
        // The result is posted as returned, and the observer passes it on to setStatusInfo.
        statusLiveData.postValue(result)
    }

    /**
     * 请求风险评估概览
     */
    private suspend fun loadRagingInfo() {
        // Start and end of the selected tab's week, month or year.
        val (dateStart, dateEnd) = getCurrentStartEnd()
        val ragingSummary = getRagingSummaryAsync("bs", dateStart, dateEnd)?.tryAwait()

        // Null lists count as 0; e.g. abnormal counts 1 and 1 plus normal 5 give 2 abnormal and a
        // total of 7.
        val abnormalCount = ragingSummary?.abnormalRiskList?.sumOf { it.count } ?: 0
        val normalCount = ragingSummary?.normalRiskList?.sumOf { it.count } ?: 0

        findViewById<TextView>(R.id.headAbnormalCount).text =
            buildSpannedString {
                appendLine(forString(R.string.abnormal))
                color(forColor(R.color.label_error)) {
                    scale(1.5f) {
                        append("$abnormalCount")
                    }
                }
                append(forString(R.string.times))
            }

        findViewById<TextView>(R.id.headNormalCount).text =
            buildSpannedString {
                appendLine(forString(R.string.measurement_evaluation))
                scale(1.5f) {
                    // This field shows the total of abnormal and normal evaluations, not the
                    // normal count alone.
                    append("${abnormalCount + normalCount}")
                }
                append(forString(R.string.times))
            }

        // The pie gets the abnormal list as is plus the summed normal count.
        findViewById<PieChart>(R.id.headPieChart).fillHeadPieChartData(
            "bs",
            ragingSummary?.abnormalRiskList,
            normalCount
        )
    }

    /**
     * Tab 0 maps to week bounds, 1 to month bounds, and any other index to year bounds, all taken
     * from the tab's own calendar.
     */
    private fun getCurrentStartEnd(): Pair<Long, Long> {
        val index = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
        return when (index) {
            0 -> {
                getWeekFirstDayTime(calList[index]) to
                        getWeekLastDayTime(calList[index])
            }
            1 -> {
                getMonthFirstDayTime(calList[index]) to
                        getMonthLastDayTime(calList[index])
            }
            else -> {
                getYearFirstDayTime(calList[index]) to
                        getYearLastDayTime(calList[index])
            }
        }
    }

    /**
     * Shows one reading in the latest-info card, called with the list's last item after each load
     * and with the tapped point on chart selection.
     */
    private fun onTouchInfo(bloodSugar: BloodSugar? = null) {
        if (bloodSugar == null) {//没有选择任何一项
            findViewById<TextView>(R.id.bsValue).text = "--"
            findViewById<TextView>(R.id.bsDate).text = "--:--"
            return
        }
        // Shows the reading's ghb field rounded to one decimal.
        findViewById<TextView>(R.id.bsValue).text = bloodSugar.ghb.round(1)
        findViewById<TextView>(R.id.bsDate).text =
            when (findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition) {
                // Week and month tabs show the full date; the year tab shows only year and month.
                0,
                1,
                -> {
                    TimeKit.toPatternString(bloodSugar.recordTime, forString(R.string.yyyy_mm_dd))
                }
                else -> {
                    TimeKit.toPatternString(bloodSugar.recordTime, forString(R.string.yyyy_mm))
                }
            }
    }

    override fun onValueSelected(e: Entry?, h: Highlight?) {
        // An entry whose data is not a BloodSugar is treated like no selection.
        onTouchInfo(e?.data as? BloodSugar)
    }

    override fun onNothingSelected() {
        // Clears the card to dashes when a selection is removed.
        onTouchInfo()
    }

    /**
     * Unlike the date controls, switching tabs keeps the current period filter.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        // A null tab is ignored.
        val index = tab?.position ?: return
        findViewById<TextView>(R.id.selectedDate).text = getStrBySelect(calList[index], index + 1)

        // Only the chart matching the new tab stays visible.
        chartList.forEachIndexed { i, scatterChart ->
            scatterChart.isVisible = i == index
        }

        loadSummaryInfo()
    }

    /**
     * Re-tapping the current tab does nothing.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    /**
     * Leaving a tab needs no work; onTabSelected handles the new one.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    /**
     * Layout inflated for this screen.
     */
    override fun setViewLayout() = R.layout.activity_blood_sugar_data_summary_xt
}
