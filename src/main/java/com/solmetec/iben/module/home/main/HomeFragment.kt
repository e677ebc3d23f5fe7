/*
 * Drives the home screen: a family-member tab strip, a watch and health status header, three card
 * lists and a pre-warning popup. loadHomeSummaryInfo starts HomeViewModel loads, and the observers
 * registered in setObserve render whatever the view model publishes on headLiveData,
 * subCardsLiveData, cardsLiveData, hisItemLiveData and preWarnLiveData. Picking a tab stores the
 * member through UserConfigMMKV.setCurrentFamilyId, while the observer on getLiveSelectedFamilyId
 * reloads the data and syncs the header and selected tab. bindEvent relies on the adapters that
 * initialize creates, so initialize must run first. loadDataJob is shared state that blocks header
 * clicks during a load, and countDownJob drives the modeling countdown.
 */
package com.solmetec.iben.module.home.main

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.jstudio.jkit.ResKit
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.UIKit
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonApp
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.common.FirstUseGuideDialogFragment
import com.solmetec.iben.common.PreWarnListPopup
import com.solmetec.iben.common.UpgradeDialogFragment
import com.solmetec.iben.common.WearMethodDialogFragment
import com.solmetec.iben.entity.RiskStatusTheme
import com.solmetec.iben.image.ImageKit
import com.solmetec.iben.mmkv.AppConfigMMKV
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.device.UserWatchInfoActivity
import com.solmetec.iben.module.family.FamilyManageActivity
import com.solmetec.iben.module.h5.ShowWebActivity
import com.solmetec.iben.module.home.HomeActivity
import com.solmetec.iben.module.home.main.adapter.HomeCardAdapter
import com.solmetec.iben.module.home.main.adapter.HomeHisCardAdapter
import com.solmetec.iben.module.home.main.adapter.HomeSubCardAdapter
import com.solmetec.iben.module.launch.SplashScreenActivity
import com.solmetec.iben.module.data.bloodFats.BloodFatsDataSummaryActivity
import com.solmetec.iben.module.data.bloodPressure.BloodPressureDataSummaryXtActivity
import com.solmetec.iben.module.data.bloodSugar.BloodSugarDataSummaryXtActivity
import com.solmetec.iben.module.data.heart.HeartDataSummaryActivity
import com.solmetec.iben.module.data.sleep.SleepDataSummaryXtActivity
import com.solmetec.iben.module.data.spo2h.Spo2hDataSummaryActivity
import com.solmetec.iben.module.data.sport.SportDataSummaryActivity
import com.solmetec.iben.module.data.temperature.TemperatureDataSummaryXtActivity
import com.solmetec.iben.module.data.weight.WeightDataSummaryXtActivity
import com.solmetec.iben.tools.addItemDecoration
import com.solmetec.iben.tools.forColor
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.isRunning
import com.solmetec.iben.tools.safeCancel
import com.solmetec.iben.tools.showErrorToast

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

import razerdp.basepopup.BasePopupWindow

import kotlin.math.roundToInt

class HomeFragment : CommonFragment(), TabLayout.OnTabSelectedListener {

    /**
     * Lazy cast on first use: if the fragment is hosted by anything other than HomeActivity, the
     * first access throws ClassCastException.
     */
    private val homeActivity by lazy { getSupportActivity() as HomeActivity }
    private val home by activityScopeViewModels<HomeViewModel>()
    /**
     * Set only after doExtra has started the first load; until then onSupportVisible refreshes the
     * message notice but does not start a load itself.
     */
    private var isLoaded = false
    /**
     * The load in flight. Every new load cancels it, and the watch-image and health-progress
     * clicks are refused with a toast while it reports running.
     */
    private var loadDataJob: Job? = null
    /**
     * The modeling countdown. Every head update cancels it, and only the MODELING state starts a
     * new one.
     */
    private var countDownJob: Job? = null

    /**
     * Built on the first bell click and reused for every later click.
     */
    private val preWarnListPopup by lazy { buildPreWarnListPopup() }

    /**
     * The three adapters are created in initialize; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var subCardAdapter: HomeSubCardAdapter
    private lateinit var cardAdapter: HomeCardAdapter
    private lateinit var hisCardAdapter: HomeHisCardAdapter

    override fun setViewLayout(): Int {
        return R.layout.fragment_home
    }

    override fun initialize() {
        subCardAdapter = HomeSubCardAdapter(getSupportActivity())
        requireView().findViewById<RecyclerView>(R.id.healthSubCardRecyclerView).adapter = subCardAdapter
        cardAdapter = HomeCardAdapter(getSupportActivity())
        requireView().findViewById<RecyclerView>(R.id.healthCardRecyclerView).adapter = cardAdapter
        hisCardAdapter = HomeHisCardAdapter(getSupportActivity())
        requireView().findViewById<RecyclerView>(R.id.hisCardRecyclerView).adapter = hisCardAdapter
        requireView().findViewById<RecyclerView>(R.id.hisCardRecyclerView).addItemDecoration(0)
    }

    override fun bindEvent() {
        requireView().findViewById<View>(R.id.bellBtn).setOnClickListener {
            preWarnListPopup.showPopupWindow()
        }
        requireView().findViewById<View>(R.id.familyBtn).setOnClickListener {
            startActivity(Intent(getSupportActivity(), FamilyManageActivity::class.java))
        }
        requireView().findViewById<TabLayout>(R.id.userTabLayout).addOnTabSelectedListener(this)

        // watchStatusLayout is visible only when the last head data had a non-null online value.
        // In that case the image opens watch details for the selected family member; otherwise it
        // starts the scan flow to bind a watch.
        requireView().findViewById<View>(R.id.imgWatchStatus).setOnClickListener {
            if (loadDataJob.isRunning()) {
                showErrorToast(R.string.tip_data_loading)
                return@setOnClickListener
            }
            if (requireView().findViewById<LinearLayout>(R.id.watchStatusLayout).visibility == View.VISIBLE) {
                val intent = Intent(getSupportActivity(), UserWatchInfoActivity::class.java).apply {
                    putExtra("arg1", UserConfigMMKV.getSelectedFamilyId())
                }
                startActivity(intent)
            } else {
                homeActivity.launchScanActivity()
            }
        }
        // Forwards to healthProgressLayout so both views share one handler and one set of checks.
        requireView().findViewById<View>(R.id.healthStatusLayout).setOnClickListener {
            requireView().findViewById<FrameLayout>(R.id.healthProgressLayout).performClick()
        }
        // The checks run in order: a running load gives a toast; a null electric value (no watch
        // data) opens the scan flow; MODELING gives a toast; only then is the report considered.
        requireView().findViewById<View>(R.id.healthProgressLayout).setOnClickListener {
            if (loadDataJob.isRunning()) {
                showErrorToast(R.string.tip_data_loading)
                return@setOnClickListener
            }
            if (home.headLiveData.value?.electric == null) {
                homeActivity.launchScanActivity()
                return@setOnClickListener
            }
            val riskStatus = home.headLiveData.value?.riskStatus
            val webReportDailyDate = home.headLiveData.value?.reportDailyDate
            if (riskStatus == RiskStatusTheme.MODELING.status) {
                showErrorToast(R.string.tip_user_modeling)
                return@setOnClickListener
            }
            // A null riskStatus fails the range test. Example: riskStatus 2 with a non-empty
            // reportDailyDate opens the health portrait, while riskStatus 2 with an empty date or
            // riskStatus 0 shows the no-data toast.
            if (riskStatus in 1..3 && !webReportDailyDate.isNullOrEmpty()) {
                ShowWebActivity.showHealthPortrait(getSupportActivity(), 1, webReportDailyDate, UserConfigMMKV.getSelectedFamilyId())
            } else {
                showErrorToast(R.string.tip_no_health_portrait_data)
            }
        }
        // Opens the same dialog as questionMark. The head observer shows exactly one of the two,
        // checkWearMethod for DISCONNECT and questionMark otherwise.
        requireView().findViewById<View>(R.id.checkWearMethod).setOnClickListener {
            WearMethodDialogFragment::class.java.newInstance().apply {
                setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
            }.show(parentFragmentManager, null)
        }
        requireView().findViewById<View>(R.id.questionMark).setOnClickListener {
            WearMethodDialogFragment::class.java.newInstance().apply {
                setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
            }.show(parentFragmentManager, null)
        }
        // Pull-to-refresh goes through the same cancellable load. That load ends the refresh
        // animation itself after both view-model calls.
        requireView().findViewById<SmartRefreshLayout>(R.id.homeRefreshLayout).setOnRefreshListener {
            loadHomeSummaryInfo()
        }
        requireView().findViewById<View>(R.id.reportSample).setOnClickListener {
            ShowWebActivity.showReportSample(getSupportActivity())
        }
        // A sub card with a link opens that page in the web activity. One without a link falls
        // back to the native summary screen for its cardType.
        subCardAdapter.setOnItemClickBlock { _, position, _ ->
            val subCard = subCardAdapter.getItem(position)
            if (subCard.link.isNullOrEmpty()) {
                openDataSummary(subCard.cardType)
            } else {
                ShowWebActivity.loadUrl(getSupportActivity(), subCard.link)
            }
        }
        cardAdapter.setOnItemClickBlock { _, position, _ ->
            val card = cardAdapter.getItem(position)
            openDataSummary(card.cardType)
        }
        requireView().findViewById<View>(R.id.editCardShow).setOnClickListener {
            startActivity(Intent(getSupportActivity(), CardEditActivity::class.java))
        }
        requireView().findViewById<View>(R.id.checkHisAnalyze).setOnClickListener {
            val intent = Intent(getSupportActivity(), HealthHistoryActivity::class.java).apply {
                putExtra("arg1", UserConfigMMKV.getSelectedFamilyId())
            }
            startActivity(intent)
        }
        // Every history card, whatever its position, acts as a tap on the checkHisAnalyze button.
        hisCardAdapter.setOnItemClickBlock { _, _, _ ->
            requireView().findViewById<View>(R.id.checkHisAnalyze).performClick()
        }

        // Observers are registered only after the adapters exist and the listeners are bound,
        // because several of them feed the adapters and the tab layout.
        setObserve()
    }


    /**
     * Starts the first load. The first-use guide and the upgrade prompt are in separate branches,
     * so at most one of them is scheduled per call.
     */
    override fun doExtra() {
        loadHomeSummaryInfo()
        isLoaded = true

        if (AppConfigMMKV.getHasShowFirstUseGuide().not()) {
            // The two callbacks let the guide scroll the home page to its bottom or top while it
            // is showing.
            FirstUseGuideDialogFragment.show(
                parentFragmentManager,
                {
                    requireView().findViewById<NestedScrollView>(R.id.homeNestedScrollView).fullScroll(View.FOCUS_DOWN)
                },
                {
                    requireView().findViewById<NestedScrollView>(R.id.homeNestedScrollView).fullScroll(View.FOCUS_UP)
                }
            )
            // The flag is saved as soon as the guide is shown, not when it is closed, so it
            // appears only once even if the user leaves it early.
            AppConfigMMKV.setHasShowFirstUseGuide(true)
        } else {
            // The upgrade prompt needs all three: not in preview mode, version info present, and a
            // newer version flagged. It appears two seconds later inside rxLifeScope.
            if (SplashScreenActivity.isPreviewingVersion().not() && SplashScreenActivity.latestVersionInfo != null && SplashScreenActivity.hasNewVersion) {
                rxLifeScope.launch {
                    delay(2000)
                    UpgradeDialogFragment::class.java.newInstance().apply {
                        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
                    }.show(parentFragmentManager, null)
                }
            }
        }
    }

    /**
     * Cancels any earlier load before starting a new one, so repeated triggers such as refresh,
     * tab change, visibility and countdown end do not stack. The view model is called with true
     * and then with false, in that order, and the refresh indicator is finished only after both
     * return.
     */
    fun loadHomeSummaryInfo() {
        loadDataJob.safeCancel()
        loadDataJob = rxLifeScope.launch {
            home.loadHomePageInfo(true)
            home.loadHomePageInfo(false)
            requireView().findViewById<SmartRefreshLayout>(R.id.homeRefreshLayout).finishRefresh()
        }
    }

    /**
     * Runs each time the fragment becomes visible. The message notice always refreshes, but data
     * reloads only after the initial load from doExtra.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        homeActivity.refreshMsgNotify()
        if (isLoaded.not()) {
            return
        }
        loadHomeSummaryInfo()
    }

    private fun setObserve() {
        // Profile changes update the header only while the signed-in user's own data is showing.
        // When another family member is selected, their header set by the selected-id observer
        // stays.
        UserConfigMMKV.getLiveUser().observe(this) {
            if (UserConfigMMKV.isShowingMyInfo().not()) {
                return@observe
            }
            ImageKit.with(this).load(it?.requireAvatar).centerCrop().avatar().into(requireView().findViewById<ImageView>(R.id.currentUserAvatar))
            requireView().findViewById<TextView>(R.id.currentUserName).text = it?.nickName
        }
        // Any change of the selected member reloads first. If the family list is absent or has no
        // matching member, the header and tabs are left as they were.
        UserConfigMMKV.getLiveSelectedFamilyId().observe(this) {
            loadHomeSummaryInfo()
            val associate = UserConfigMMKV.getLiveFamilyList().value?.firstOrNull { familyMember -> familyMember.familyUserId == it } ?: return@observe
            ImageKit.with(this).load(associate.requireAvatar).centerCrop().avatar().into(requireView().findViewById<ImageView>(R.id.currentUserAvatar))
            // The signed-in user's own entry is labelled with the "me" string. Other members show
            // their nickname, or their relation when the nickname is null.
            requireView().findViewById<TextView>(R.id.currentUserName).text =
                if (it == UserConfigMMKV.getUser()?.uid) forString(R.string.me) else associate.nickName ?: associate.relation
            // indexOf relies on equals, so it finds the first entry equal to the matched member;
            // that position is the tab to select.
            val index = UserConfigMMKV.getLiveFamilyList().value?.indexOf(associate) ?: return@observe
            requireView().findViewById<TabLayout>(R.id.userTabLayout).apply {
                selectTab(requireView().findViewById<TabLayout>(R.id.userTabLayout).getTabAt(index))
            }
        }
        // Rebuilds every tab from scratch. The selected member's tab is added as selected at 22sp
        // bold and the rest at 18sp regular, the same styles onTabSelected and onTabUnselected
        // apply.
        UserConfigMMKV.getLiveFamilyList().observe(this) {
            requireView().findViewById<TabLayout>(R.id.userTabLayout).removeAllTabs()
            it.forEach { familyItem ->
                requireView().findViewById<TabLayout>(R.id.userTabLayout).newTab()
                    .setCustomView(R.layout.view_tab_text_select)
                    .apply {
                        val isCurrentTab = familyItem.familyUserId == UserConfigMMKV.getSelectedFamilyId()
                        val textView = customView?.findViewById<TextView>(R.id.text1)
                        textView?.text = if (familyItem.familyUserId == UserConfigMMKV.getUser()?.uid) forString(R.string.me) else familyItem.nickName ?: familyItem.relation
                        textView?.textSize = if (isCurrentTab) 22f else 18f
                        textView?.setTypeface(if (isCurrentTab) Typeface.DEFAULT_BOLD else Typeface.DEFAULT)
                        // Passing true for the current member makes TabLayout dispatch
                        // onTabSelected to this fragment, which stores that member's id again.
                        requireView().findViewById<TabLayout>(R.id.userTabLayout).addTab(this, isCurrentTab)
                    }
            }
        }
        // Renders the header from the latest head data. A null or empty device image falls back to
        // the unknown-watch picture.
        home.headLiveData.observe(this) {
            ImageKit.with(this).load(if (it?.deviceImage.isNullOrEmpty()) R.mipmap.img_unknown_watch else it?.deviceImage)
                .into(requireView().findViewById<ImageView>(R.id.imgWatchStatus))
            // Any running countdown stops here; the MODELING branch below starts a fresh one from
            // the new data.
            countDownJob.safeCancel()

            // A non-null online value counts as a bound watch. The status text maps 1 to wearing,
            // 0 to not worn, and anything else to powered off.
            val hasBind = it?.online != null
            requireView().findViewById<LinearLayout>(R.id.watchStatusLayout).visibility = if (hasBind) View.VISIBLE else View.GONE

            requireView().findViewById<TextView>(R.id.watchStatus).text = when (it?.online) {
                1 -> forString(R.string.wearing)
                0 -> forString(R.string.un_wear)
                else -> forString(R.string.powered_off)
            }
            requireView().findViewById<ProgressBar>(R.id.watchBattery).progress = it?.electric ?: 0
            // The tint is picked from the progress just set. Example: battery 20 gives the error
            // color and 21 the normal one; a null electric value shows 0% in the error color.
            requireView().findViewById<ProgressBar>(R.id.watchBattery).progressTintList = ColorStateList.valueOf(
                forColor(
                    if (requireView().findViewById<ProgressBar>(R.id.watchBattery).progress <= 20) R.color.label_error else R.color.label_normal
                )
            )
            requireView().findViewById<TextView>(R.id.textWatchStatus).text = "${it?.electric ?: 0}%"
            requireView().findViewById<View>(R.id.reportSample).visibility = if (hasBind.not()) View.VISIBLE else View.GONE
            // An unrecognised or null riskStatus falls back to UNKNOWN, so the theme resources
            // below are always set.
            val targetStatus = RiskStatusTheme.values().find { item -> it?.riskStatus == item.status } ?: RiskStatusTheme.UNKNOWN

            requireView().findViewById<View>(R.id.checkWearMethod).visibility = if (targetStatus == RiskStatusTheme.DISCONNECT) View.VISIBLE else View.GONE
            requireView().findViewById<View>(R.id.questionMark).visibility = if (targetStatus == RiskStatusTheme.DISCONNECT) View.GONE else View.VISIBLE
            requireView().findViewById<View>(R.id.homeBgView).setBackgroundResource(targetStatus.bgResId)
            requireView().findViewById<TextView>(R.id.healthStatus).apply {
                setText(targetStatus.progressLabelResId)
                setTextColor(forColor(targetStatus.colorResId))
            }
            requireView().findViewById<ProgressBar>(R.id.dynamicProgress).apply {
                setIndeterminateDrawable(ResKit.drawable(getSupportActivity(), targetStatus.progressBgResId))
                setProgressDrawable(ResKit.drawable(getSupportActivity(), targetStatus.progressBgResId))
            }
            // DISCONNECT and UNKNOWN show only the explanatory tip. Every other state hides the
            // tip and shows the title and description instead.
            val hideEvaluateStatus = targetStatus.status == RiskStatusTheme.DISCONNECT.status || targetStatus.status == RiskStatusTheme.UNKNOWN.status
            requireView().findViewById<View>(R.id.evaluateStatusTip).visibility = if (hideEvaluateStatus) View.VISIBLE else View.GONE
            requireView().findViewById<View>(R.id.titleStatus).visibility = if (hideEvaluateStatus) View.GONE else View.VISIBLE
            requireView().findViewById<View>(R.id.descStatus).visibility = if (hideEvaluateStatus) View.GONE else View.VISIBLE
            requireView().findViewById<TextView>(R.id.evaluateStatusTip).text = when (targetStatus.status) {
                // For DISCONNECT the tip reads as a prefix (own wording for self or for another
                // member), then the bind-now text in bold and underlined, then " >".
                RiskStatusTheme.DISCONNECT.status -> SpannableStringBuilder().apply {
                    if (UserConfigMMKV.isShowingMyInfo()) {
                        append(forString(R.string.tip_no_bind_watch_prefix_for_me))
                    } else {
                        append(forString(R.string.tip_no_bind_watch_prefix_for_other))
                    }
                    val underlineSpan = UnderlineSpan()
                    // start and the also-captured length both mark where the bind-now text begins,
                    // so the bold and underline spans cover exactly that text.
                    val start = length

                    val styleSpan = StyleSpan(Typeface.BOLD)
                    length.also { append(forString(R.string.bind_immediately)) }.also { setSpan(styleSpan, it, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE) }
                    setSpan(underlineSpan, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

                    // With SPAN_INCLUSIVE_EXCLUSIVE, text appended at a span's end is not
                    // included, so " >" stays plain. The builder is then copied into an immutable
                    // SpannedString.
                    append(" >")
                }.run { SpannedString(this) }
                RiskStatusTheme.UNKNOWN.status -> forString(R.string.desc_home_data_no_enough)
                else -> ""
            }

            val isModeling = targetStatus.status == RiskStatusTheme.MODELING.status
            requireView().findViewById<TextView>(R.id.titleStatus).setTextColor(forColor(targetStatus.colorResId))
            requireView().findViewById<TextView>(R.id.descStatus).setTextColor(forColor(targetStatus.colorResId))
            // Outside modeling the title is the daily report time as yyyy-MM-dd, or empty when
            // reportDailyTime is null.
            requireView().findViewById<TextView>(R.id.titleStatus).text = when {
                isModeling -> forString(R.string.desc_modeling)
                else -> it?.reportDailyTime?.let { time -> TimeKit.toPatternString(time, "yyyy-MM-dd") }
            }
            if (isModeling) {
                requireView().findViewById<TextView>(R.id.descStatus).text = null
                // reModelTime is divided by 1000 to get seconds. Example: 90500 gives 90 seconds;
                // a null value gives 0, and no countdown starts.
                startCountDownJob(countDownSecond = (it?.reModelTime?.div(1000) ?: 0).toInt())
            } else {
                // Risk names are joined with the ideographic comma "、".
                requireView().findViewById<TextView>(R.id.descStatus).text = it?.riskList?.joinToString(separator = "、")
            }
        }

        home.subCardsLiveData.observe(this) { subCardList ->
            runCatching {
                (requireView().findViewById<RecyclerView>(R.id.healthSubCardRecyclerView).layoutManager as GridLayoutManager).apply {
                    // Half the size, rounded up: 5 cards give 2.5 + 0.4 = 2.9, which rounds to 3,
                    // and 1 card gives 1. For 0 cards the result is 0, which GridLayoutManager
                    // rejects with an exception; runCatching absorbs it, the previous span count
                    // stays, and the data is still set below.
                    spanCount = (subCardList.size / 2.0 + 0.4).roundToInt()
                }
            }
            // Set outside runCatching, so the list updates even when setting the span count fails.
            subCardAdapter.setData(subCardList)
        }
        home.cardsLiveData.observe(this) {
            cardAdapter.setData(it)
        }
        home.hisItemLiveData.observe(this) {
            // The total day count is given to the adapter before its rows.
            hisCardAdapter.setTotalDayCount(it.totalCount)
            hisCardAdapter.setData(it.countList)
        }
        home.preWarnLiveData.observe(this) { hasUnRead ->
            requireView().findViewById<View>(R.id.bellTip).visibility = if (hasUnRead) View.VISIBLE else View.GONE
        }
    }

    /**
     * Runs inside rxLifeScope and returns its Job. "SportRecord" and "Exercise" both open the
     * sport summary; a null or unmatched cardType does nothing.
     */
    private fun openDataSummary(cardType: String?) = rxLifeScope.launch {
        val targetClz = when (cardType) {
            "Weight" -> WeightDataSummaryXtActivity::class.java
            "BloodPressure" -> BloodPressureDataSummaryXtActivity::class.java
            "Temperature" -> TemperatureDataSummaryXtActivity::class.java
            "Sleep" -> SleepDataSummaryXtActivity::class.java
            "BloodLipids" -> BloodFatsDataSummaryActivity::class.java
            "BloodSugar" -> BloodSugarDataSummaryXtActivity::class.java
            "SpO2" -> Spo2hDataSummaryActivity::class.java
            "Heart" -> HeartDataSummaryActivity::class.java
            "SportRecord", "Exercise" -> SportDataSummaryActivity::class.java
            else -> null
        }
        targetClz?.also {
            startActivity(Intent(getSupportActivity(), targetClz))
        }
    }

    /**
     * Shows the remaining time once per second, then reloads the home data, whose new head data
     * replaces the modeling state or starts another countdown.
     */
    private fun startCountDownJob(countDownSecond: Int) {
        countDownJob?.safeCancel()
        // Zero and negative values start nothing, so a missing reModelTime leaves the description
        // empty.
        if (!(countDownSecond > 0)) {
            return
        }
        countDownJob = rxLifeScope.launch {
            // The remaining value runs from countDownSecond down to 1; 0 is never displayed before
            // the reload.
            repeat(countDownSecond) { cnt ->
                val updateSecond = countDownSecond - cnt
                // Example: 90061 seconds gives 1 day (86400), 1 hour (3661 left), 1 minute (61
                // left) and 90061 % 60 = 1 second.
                val day = updateSecond / (24 * 3600)
                val hour = (updateSecond - day * (24 * 3600)) / 3600
                val minute = (updateSecond - day * (24 * 3600) - hour * 3600) / 60
                val second = updateSecond % 60
                requireView().findViewById<TextView>(R.id.descStatus).text = String.format(forString(R.string.format_count_down), day, hour, minute, second)
                delay(1000)
            }
            loadHomeSummaryInfo()
        }
    }

    /**
     * Styles the tab as selected. If the tab or its text view is missing, it returns before
     * changing the member.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.customView?.findViewById<TextView>(R.id.text1)?.apply {
            textSize = 22f
            setTypeface(Typeface.DEFAULT_BOLD)
        } ?: return
        // Maps the tab position into the family list. A null list or an out-of-range position
        // leaves the current member unchanged.
        val targetFamilyMemberUserId = UserConfigMMKV.getLiveFamilyList().value?.getOrNull(tab.position)?.familyUserId ?: return
        UserConfigMMKV.setCurrentFamilyId(targetFamilyMemberUserId)
    }

    /**
     * Reselecting the current tab leaves the selected member as it is.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    /**
     * Restores the regular 18sp style used for tabs that are not selected.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.customView?.findViewById<TextView>(R.id.text1)?.apply {
            textSize = 18f
            setTypeface(Typeface.DEFAULT)
        }
    }

    /**
     * Example for the width: a 1080 px wide screen gives 1080 * 0.82 = 885.6, rounded to 886.
     * Tapping a warning opens its detail screen with the item passed as "arg1".
     */
    private fun buildPreWarnListPopup(): BasePopupWindow {
        return PreWarnListPopup(getSupportActivity()).apply {
            setPopupGravity(Gravity.START)
            width = (UIKit.getScreenWidth(CommonApp.obtain()) * 0.82).roundToInt()
            setOnItemClick { item ->
                startActivity(Intent(getSupportActivity(), PreMsgDetailActivity::class.java).apply {
                    putExtra("arg1", item)
                })
            }
        }
    }
}
