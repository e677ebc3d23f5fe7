/*
 * Shows step and distance summaries for the selected family member by week, month or year, with
 * bar and line charts and a list of related articles. Each tab position (0 to 2) indexes its own
 * calendar in calList, its value in calTypeList and one chart in each chart list. Date arrows, the
 * calendar picker, tab changes and onResume all call refreshChartData, which fetches the exercise
 * data and posts it to sportLiveData. The observer then fills the headline values, the selected
 * tab's charts, the empty-state views and the next-button state. The chart selection listeners
 * overwrite the headline text with the tapped entry's values.
 */
package com.solmetec.iben.module.data.sport

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.tabs.TabLayout
import com.jstudio.jkit.getDayOfMonth
import com.jstudio.jkit.getMonth
import com.jstudio.jkit.getYear
import com.jstudio.jkit.gone
import com.jstudio.jkit.round
import com.jstudio.jkit.toPatternString
import com.jstudio.jkit.visible
import com.solmetec.iben.R
import com.solmetec.iben.common.CalendarDialogFragment
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.entity.ModuleData
import com.solmetec.iben.entity.Sport
import com.solmetec.iben.entity.SportPack
import com.solmetec.iben.entity.UserBasicInfo
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.data.ArticleAdapter
import com.solmetec.iben.module.data.getModuleArticle
import com.solmetec.iben.module.data.getStrBySelect
import com.solmetec.iben.module.data.getMonthDiff
import com.solmetec.iben.module.data.getWeekDiff
import com.solmetec.iben.module.data.nextBySelect
import com.solmetec.iben.module.data.previousBySelect
import com.solmetec.iben.module.data.shareHealthModule
import com.solmetec.iben.module.h5.ShowWebActivity
import com.solmetec.iben.module.home.mine.MyFootPrintActivity
import com.solmetec.iben.network.ResultBodyArrayParser
import com.solmetec.iben.network.ResultBodyDataParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.tools.fillDistanceMultiDaysChartData
import com.solmetec.iben.tools.fillSportMultiDaysChartData
import com.solmetec.iben.tools.setDistanceMultiDaysChartStyle
import com.solmetec.iben.tools.setSportMultiDaysChartStyle
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.getModuleData
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode
import java.util.Calendar
import kotlin.math.roundToInt

class SportDataSummaryActivity : CommonActivity(), TabLayout.OnTabSelectedListener {

    private lateinit var articleAdapter: ArticleAdapter

    /**
     * One Calendar per tab, all starting at the current time and moved independently, so switching
     * tabs keeps each tab's own position.
     */
    private val calList = arrayListOf<Calendar>().apply {
        for (i in 0 until 3) {
            add(Calendar.getInstance())
        }
    }

    /**
     * Value passed for each tab to the chart fill functions together with that tab's calendar: 7
     * for tab 0, 30 for tab 1 and 12 for tab 2.
     */
    private val calTypeList = listOf(7, 30, 12)

    /**
     * Lazy, so findViewById runs only after the layout is set; the list order must match the tab
     * positions, because it is indexed by selectedTabPosition.
     */
    private val stepChartList by lazy {
        listOf(
            findViewById<BarChart>(R.id.stepWeekChart),
            findViewById(R.id.stepMonthChart),
            findViewById(R.id.stepYearChart)
        )
    }

    private val distanceChartList by lazy {
        listOf(
            findViewById<LineChart>(R.id.distanceWeekChart),
            findViewById(R.id.distanceMonthChart),
            findViewById(R.id.distanceYearChart)
        )
    }

    /**
     * Holds the pack fetched by refreshChartData; postValue is used there, so the observer in
     * bindEvent does all the view updates.
     */
    private val sportLiveData = MutableLiveData<SportPack>()

    override fun initialize() {
        setAppBarTitle(R.string.sport)
        setAppBarOptionButton(R.drawable.ic_share)
        articleAdapter = ArticleAdapter(null, this, R.layout.item_rv_article)
        findViewById<RecyclerView>(R.id.articleRecyclerView).adapter = articleAdapter
        // The date helpers take the tab position plus one, so 1 here formats the label for tab 0.
        findViewById<TextView>(R.id.currentDate).text = calList[0].getStrBySelect(1)
        for (chart in stepChartList) {
            setSportMultiDaysChartStyle(this, chart, findViewById<NestedScrollView>(R.id.nestedScrollView))
        }
        for (chart in distanceChartList) {
            setDistanceMultiDaysChartStyle(this, chart, findViewById<NestedScrollView>(R.id.nestedScrollView))
        }
        // Placeholder shown until refreshChartData loads the user's step target.
        findViewById<TextView>(R.id.stepCountTarget).text =
            "${forString(R.string.target)}：--"
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.appBarLeftButton).setOnClickListener {
            onBackPressedSupport()
        }
        findViewById<ImageView>(R.id.appBarRightButton).setOnClickListener {
            val selected = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            // Shares the time of the calendar for the tab that is currently selected.
            shareHealthModule("SportRecord", calList[selected].timeInMillis)
        }
        findViewById<TabLayout>(R.id.dateTabLayout).addOnTabSelectedListener(this)
        findViewById<ImageView>(R.id.previousDate).setOnClickListener {
            val selected = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            // Only the selected tab's calendar moves; the other tabs keep their dates.
            calList[selected].previousBySelect(selected + 1)
            findViewById<TextView>(R.id.currentDate).text = calList[selected].getStrBySelect(selected + 1)
            // The third and fourth lambdas show and dismiss the loading dialog around the refresh.
            rxLifeScope.execute(
                { refreshChartData() },
                null,
                { showProgressDialog(R.string.loading) },
                { dismissProgressDialog() }
            )
        }
        findViewById<ImageView>(R.id.nextDate).setOnClickListener {
            val selected = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            calList[selected].nextBySelect(selected + 1)
            findViewById<TextView>(R.id.currentDate).text = calList[selected].getStrBySelect(selected + 1)
            rxLifeScope.execute(
                { refreshChartData() },
                null,
                { showProgressDialog(R.string.loading) },
                { dismissProgressDialog() }
            )
        }
        findViewById<TextView>(R.id.currentDate).setOnClickListener {
            val selected = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            // The date picker opens only for tabs 0 and 1, so tapping the label on tab 2 does
            // nothing; with no selected family the click also does nothing.
            if (selected < 2) {
                val familyId = UserConfigMMKV.selectedFamilyId ?: return@setOnClickListener
                CalendarDialogFragment.newSelectedDateDialog(
                    "sport_4g", familyId, com.haibin.calendarview.Calendar().also {
                        it.year = calList[selected].getYear()
                        // The picker's calendar uses months 1 to 12 while java.util.Calendar uses
                        // 0 to 11, so March (2) becomes 3 here, and the callback subtracts 1
                        // again.
                        it.month = calList[selected].getMonth() + 1
                        it.day = calList[selected].getDayOfMonth()
                    }
                ) {
                    calList[selected].set(it.year, it.month - 1, it.day)
                    findViewById<TextView>(R.id.currentDate).text = calList[selected].getStrBySelect(selected + 1)
                    rxLifeScope.execute(
                        { refreshChartData() },
                        null,
                        { showProgressDialog(R.string.loading) },
                        { dismissProgressDialog() }
                    )
                }.show(supportFragmentManager, null)
            }
        }
        sportLiveData.observe(this) { sport ->
            val selected = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
            // A null pack or null list becomes an empty list, so the charts are still filled and
            // the empty-state views are shown.
            val sportList: List<Sport> = sport?.valueList ?: arrayListOf()
            // The last entry gives the headline values; with no entries every headline field shows
            // "--".
            sportList.lastOrNull()?.let {
                val dateStr =
                    if (findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition >= 2) {
                        it.recordTime.toPatternString(forString(R.string.yyyy_mm))
                    } else {
                        it.recordTime.toPatternString(forString(R.string.yyyy_mm_dd))
                    }
                findViewById<TextView>(R.id.stepCount).text = it.step.roundToInt().toString()
                findViewById<TextView>(R.id.stepCountDate).text = dateStr
                findViewById<TextView>(R.id.distance).text = it.distance.roundToInt().toString()
                // Values above 1000 meters show in km, so 2345 becomes 2.345 before rounding to
                // two places. Exactly 1000 stays in meters.
                findViewById<TextView>(R.id.distance).text = if (it.distance > 1000) {
                    findViewById<TextView>(R.id.distanceUnit).setText(R.string.km)
                    round(it.distance / 1000, 2)
                } else {
                    findViewById<TextView>(R.id.distanceUnit).setText(R.string.meter)
                    round(it.distance, 2)
                }
                findViewById<TextView>(R.id.distanceDate).text = dateStr
            } ?: kotlin.run {
                findViewById<TextView>(R.id.stepCount).text = "--"
                findViewById<TextView>(R.id.stepCountDate).text = "--"
                findViewById<TextView>(R.id.distance).text = "--"
                findViewById<TextView>(R.id.distanceDate).text = "--"
            }
            fillSportMultiDaysChartData(
                calList[selected], sportList, calTypeList[selected], this,
                stepChartList[selected]
            )
            // Checks every entry, not only the last one, so a period whose last day has zero steps
            // still shows the step layout if any earlier day had steps.
            val hasData = sportList.any { it.step > 0 }
            findViewById<TextView>(R.id.emptyStepItem).visibility =
                if (hasData) View.GONE else View.VISIBLE
            findViewById<ConstraintLayout>(R.id.stepCountLayout).visibility =
                if (hasData) View.VISIBLE else View.GONE

            fillDistanceMultiDaysChartData(
                calList[selected], sportList, calTypeList[selected],
                this, distanceChartList[selected]
            )
            val hasDistanceData = sportList.any { it.distance > 0 }
            findViewById<TextView>(R.id.emptyDistanceItem).visibility =
                if (hasDistanceData) View.GONE else View.VISIBLE
            findViewById<ConstraintLayout>(R.id.distanceLayout).visibility =
                if (hasDistanceData) View.VISIBLE else View.GONE

            // Dim and disable "next" once the current period is reached
            findViewById<ImageView>(R.id.nextDate).alpha = when (selected) {
                // For week and month a positive difference from the current period leaves "next"
                // fully opaque; otherwise it is dimmed. For year it is dimmed once the calendar
                // year reaches the current year.
                0 -> if (calList[selected].getWeekDiff() > 0) 1f else 0.5f
                1 -> if (calList[selected].getMonthDiff() > 0) 1f else 0.5f
                else -> {
                    if (calList[selected].getYear() >= Calendar.getInstance().getYear()) {
                        0.5f
                    } else {
                        1f
                    }
                }
            }
            // Enablement is derived from the alpha, so only the 1f cases above allow moving
            // forward; changing one value without the other breaks this link.
            findViewById<ImageView>(R.id.nextDate).isEnabled =
                findViewById<ImageView>(R.id.nextDate).alpha > 0.5f
        }
        for (chart in stepChartList) {
            chart.setOnChartValueSelectedListener(
                object : OnChartValueSelectedListener {
                    // The cast relies on the fill functions storing a Sport as each entry's data.
                    override fun onValueSelected(e: Entry, h: Highlight?) {
                        (e.data as Sport).let { sport ->
                            findViewById<TextView>(R.id.stepCount).text =
                                sport.step.roundToInt().toString()
                            // Tabs 0 and 1 show the entry's full date; the year tab shows year and
                            // month.
                            findViewById<TextView>(R.id.stepCountDate).text =
                                when (findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition) {
                                    0, 1 -> sport.recordTime.toPatternString(forString(R.string.yyyy_mm_dd))
                                    else -> sport.recordTime.toPatternString(forString(R.string.yyyy_mm))
                                }
                        }
                    }

                    // Clearing the highlight resets only the step headline; the distance headline
                    // is left as it was.
                    override fun onNothingSelected() {
                        findViewById<TextView>(R.id.stepCount).text = "--"
                        findViewById<TextView>(R.id.stepCountDate).text = "--"
                    }
                }
            )
        }
        for (chart in distanceChartList) {
            chart.setOnChartValueSelectedListener(
                object : OnChartValueSelectedListener {
                    override fun onValueSelected(e: Entry, h: Highlight?) {
                        (e.data as Sport).let { sport ->
                            findViewById<TextView>(R.id.distance).text = if (sport.distance > 1000) {
                                findViewById<TextView>(R.id.distanceUnit).setText(R.string.km)
                                round(sport.distance / 1000, 2)
                            } else {
                                findViewById<TextView>(R.id.distanceUnit).setText(R.string.meter)
                                round(sport.distance, 2)
                            }
                            findViewById<TextView>(R.id.distanceDate).text =
                                when (findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition) {
                                    0, 1 -> sport.recordTime.toPatternString(forString(R.string.yyyy_mm_dd))
                                    else -> sport.recordTime.toPatternString(forString(R.string.yyyy_mm))
                                }
                        }
                    }

                    // Resets only the distance headline, mirroring the step chart listener.
                    override fun onNothingSelected() {
                        findViewById<TextView>(R.id.distance).text = "--"
                        findViewById<TextView>(R.id.distanceDate).text = "--"
                    }
                }
            )
        }
        findViewById<ConstraintLayout>(R.id.sportFootPrintLayout).setOnClickListener {
            startActivity(Intent(this, MyFootPrintActivity::class.java).also {
                // Passes the selected family id under "arg1"; it is put even when null.
                it.putExtra("arg1", UserConfigMMKV.selectedFamilyId)
            })
        }

        findViewById<TextView>(R.id.moreArticle).setOnClickListener {
            ShowWebActivity.showDiscoverHome(this)
        }
        articleAdapter.setOnItemClickBlock { _, position, _ ->
            val article = articleAdapter.getItem(position)
            // Content type 0 opens the article by its id and type 1 loads its link. Other types,
            // or a missing id or link, do nothing.
            if (article.contentType == 0 && !article.articleDuid.isNullOrEmpty()) {
                ShowWebActivity.showArticleByDuid(this, article.articleDuid)
            } else if (article.contentType == 1 && !article.link.isNullOrEmpty()) {
                ShowWebActivity.loadUrl(this, article.link, forString(R.string.article_detail))
            }
        }
    }

    override fun setViewLayout(): Int = R.layout.activity_sport_data_summary

    override fun onResume() {
        super.onResume()
        rxLifeScope.execute(
            {
                // The article request is obtained before the chart refresh and awaited after it.
                val job = getModuleArticle("Exercise")
                refreshChartData()
                val articleTitleLayout = findViewById<FrameLayout>(R.id.articleTitleLayout)
                val articleRecyclerView = findViewById<RecyclerView>(R.id.articleRecyclerView)
                // tryAwait gives null on failure, so a failed request hides the article section
                // like an empty result does.
                val articleDataList = job?.tryAwait()
                if (articleDataList.isNullOrEmpty()) {
                    articleTitleLayout?.gone()
                    articleRecyclerView?.gone()
                } else {
                    articleTitleLayout?.visible()
                    articleRecyclerView?.visible()
                    articleAdapter.setData(articleDataList)
                }
            },
            null,
            { showProgressDialog(R.string.loading) },
            { dismissProgressDialog() }
        )
    }

    private suspend fun refreshChartData() {
        // The tab is read at call time, so a refresh always loads the tab selected when it starts.
        val selected = findViewById<TabLayout>(R.id.dateTabLayout).selectedTabPosition
        // dateRange is the tab position plus 2, so the week tab sends 2 and the year tab sends 4.
        // dateStr comes from that tab's calendar, and the cache mode falls back to cached data
        // only when the network request fails.
        val sportPack = getRequest(
            "/user/module/getMeasureDataBox",
            hashMapOf(
                "familyUserId" to UserConfigMMKV.selectedFamilyId,
                "mainUserId" to UserConfigMMKV.user?.uid,
                "cardType" to "Exercise",
                "dateRange" to (selected + 2),
                "dateStr" to calList[selected].toPatternString("yyyy-MM-dd")
            ),
            false,
            false,
            CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).toParser(object : ResultBodyArrayParser<ModuleData>() {})
            .await()
            .getModuleData("sport_step")?.itemData?.sportPack
        // Posted before the target request, so the charts update without waiting for the user
        // info.
        sportLiveData.postValue(sportPack)
        // tryAwait makes a failed user info request yield null, and the target then shows "--".
        val userBasicInfo = getRequest(
            "/user/info/getBasic",
            hashMapOf("uid" to UserConfigMMKV.selectedFamilyId)
        ).toParser(object : ResultBodyDataParser<UserBasicInfo>() {})
            .tryAwait()
        findViewById<TextView>(R.id.stepCountTarget).text =
            "${forString(R.string.target)}: ${userBasicInfo?.stepTarget ?: "--"}${forString(R.string.step)}"
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // A null tab is ignored.
        val selected = tab?.position ?: return
        findViewById<TextView>(R.id.currentDate).text =
            calList[selected].getStrBySelect(selected + 1)
        // Only the charts at the selected position stay visible; the other two of each kind are
        // hidden.
        for ((i, chart) in stepChartList.withIndex()) {
            chart.visibility = if (i == selected) View.VISIBLE else View.GONE
        }
        for ((i, chart) in distanceChartList.withIndex()) {
            chart.visibility = if (i == selected) View.VISIBLE else View.GONE
        }
        // Reloads data for the new tab using that tab's calendar as it was last left.
        rxLifeScope.execute(
            { refreshChartData() },
            null,
            { showProgressDialog(R.string.loading) },
            { dismissProgressDialog() }
        )
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }
}
