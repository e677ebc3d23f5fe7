/*
 * Shows the health screen for whichever family member is selected: their avatar and name, watch
 * status and battery, a strip of risk chips and an embedded web page for that member. Family
 * changes come in through the shared user config; each change calls doExtra, which reloads the
 * summary through the view model and reloads the web page, and the view model's live data then
 * fills the header and the chips. The chips sit in a two-row horizontal grid; when they do not all
 * fit, the grid switches to a marquee adapter and a coroutine keeps scrolling it. That coroutine
 * is cancelled when the view is destroyed or hidden and checked again when the fragment becomes
 * visible.
 */
package com.solmetec.iben.module.home.health

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.webkit.WebSettings
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.material.tabs.TabLayout
import com.jstudio.jkit.dp2px
import com.jstudio.jkit.invisible
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.common.WearMethodDialogFragment
import com.solmetec.iben.entity.HealthRisk
import com.solmetec.iben.entity.RiskStatusHealthTheme
import com.solmetec.iben.image.ImageKit
import com.solmetec.iben.module.h5.BaseJsInterface
import com.solmetec.iben.module.h5.ShowWebActivity
import com.solmetec.iben.module.home.HomeActivity
import com.solmetec.iben.module.home.health.adapter.MarqueeRiskChipAdapter
import com.solmetec.iben.module.home.health.adapter.RiskChipAdapter
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.tools.forColor
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.safeCancel
import kotlinx.android.synthetic.main.fragment_health.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlin.math.abs

class HealthFragment : CommonFragment(), TabLayout.OnTabSelectedListener {

    /**
     * Uses the activity-scoped view model, so other screens in the same activity share its health
     * data with this fragment.
     */
    private val healthVM by lazy { activityScopeViewModels<HealthViewModel>().value }
    private lateinit var riskChipAdapter: RiskChipAdapter
    private lateinit var marqueeRiskChipAdapter: MarqueeRiskChipAdapter
    /**
     * Holds the running auto-scroll coroutine so a new start, a hide or a view teardown can cancel
     * it first.
     */
    private var marqueeJob: Job? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun initialize() {
        marqueeRiskChipAdapter = MarqueeRiskChipAdapter(supportActivity)
        riskChipAdapter = RiskChipAdapter(supportActivity)

        riskRecyclerView.adapter = riskChipAdapter
        riskRecyclerView.layoutManager = FixedSmoothGridLayoutManager()

        healthWebView.settings.apply {
            allowFileAccess = true
            javaScriptEnabled = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            cacheMode = WebSettings.LOAD_DEFAULT
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
            useWideViewPort = true
            loadWithOverviewMode = true
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            setGeolocationEnabled(true)
            setSupportZoom(false)
        }
        // Pages can reach this bridge as "basic", and its callback reloads the summary and the
        // page.
        healthWebView.addJavascriptInterface(BaseJsInterface(supportActivity) {
            doExtra()
        }, "basic")

        // The prefix wording depends on whether the user's own data or a family member's is shown.
        // The bold and underline spans both start where the prefix ends and cover only the bind
        // text. The trailing " >" is appended after the spans are set, so it stays plain.
        evaluateStatusTip.text = SpannableStringBuilder().apply {
            if (UserConfigMMKV.isShowingMyInfo) append(forString(R.string.tip_no_bind_watch_prefix_for_me))
            else append(forString(R.string.tip_no_bind_watch_prefix_for_other))
            val underline = UnderlineSpan()
            val underLinePosition = length
            val style = StyleSpan(Typeface.BOLD)
            val stylePosition = length
            append(forString(R.string.bind_immediately))
            setSpan(style, stylePosition, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(underline, underLinePosition, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            append(" >")
        }.let { SpannedString(it) }
    }

    override fun bindEvent() {
        healthAppBar.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            val scrollRange = appBarLayout?.totalScrollRange ?: 0
            // The card loses its rounded corners once the app bar is fully collapsed. For example,
            // with a scroll range of 300 px an offset of -300 gives radius 0, and -120 gives 10
            // dp. A null bar makes the range 0, so the radius is always 0.
            cardView.radius = if (abs(verticalOffset) >= scrollRange) {
                0f
            } else {
                dp2px(supportActivity, 10).toFloat()
            }
        }
        healthProgressLayout.setOnClickListener { (supportActivity as? HomeActivity)?.launchScanActivity() }
        healthService.setOnClickListener { ShowWebActivity.showOnlineService(supportActivity) }
        healthUserTabLayout.addOnTabSelectedListener(this)
        // An empty client keeps link loads inside this WebView instead of handing them to another
        // app.
        healthWebView.webViewClient = object : WebViewClient() {}
        // Returning true consumes long presses, so the WebView's default long-press handling never
        // runs.
        healthWebView.setOnLongClickListener { true }

        imgWatchStatus.setOnClickListener { (supportActivity as? HomeActivity)?.launchScanActivity() }
        checkWearMethod.setOnClickListener {
            WearMethodDialogFragment::class.java.newInstance().run {
                setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogFragmentTheme)
                show(this@HealthFragment.parentFragmentManager, null)
            }
        }

        UserConfigMMKV.liveUser.observe(this) {
            // Only applies while the user's own info is shown; a family member's header is filled
            // by the selected-family observer.
            if (!UserConfigMMKV.isShowingMyInfo) return@observe
            ImageKit.with(this).load(it?.requireAvatar).centerCrop().avatar().into(avatar)
            ImageKit.with(this).load(it?.requireAvatar).centerCrop().avatar().into(healthHeadAvatar)
            userName.text = forString(R.string.me)
            healthHeadUserName.text = forString(R.string.me)
        }
        UserConfigMMKV.liveSelectedFamilyId.observe(this) {
            doExtra()
            // Reloads before the lookup, so data is refreshed even when the id is not yet in the
            // family list.
            val familyInfo = UserConfigMMKV.liveFamilyList.value?.find { familyInfo -> familyInfo.familyUserId == it } ?: return@observe
            ImageKit.with(this).load(familyInfo.requireAvatar).centerCrop().avatar().into(avatar)
            ImageKit.with(this).load(familyInfo.requireAvatar).centerCrop().avatar().into(healthHeadAvatar)
            val userName = if (it == UserConfigMMKV.user?.uid) forString(R.string.me) else familyInfo.nickName ?: familyInfo.relation
            this.userName.text = userName
            this.healthHeadUserName.text = userName
            val index = UserConfigMMKV.liveFamilyList.value?.indexOf(familyInfo) ?: return@observe
            // Keeps the tab strip in step with the selection, relying on tab order matching the
            // family list order.
            healthUserTabLayout.selectTab(healthUserTabLayout.getTabAt(index))
        }
        // Rebuilds every tab. Selected tabs get the same 22f bold style that onTabSelected
        // applies, and the rest get 18f plain. Adding a tab with selected true goes through this
        // fragment's tab listener.
        UserConfigMMKV.liveFamilyList.observe(this) { familyList ->
            healthUserTabLayout.removeAllTabs()
            familyList.forEach { familyInfo ->
                val tab = healthUserTabLayout.newTab()
                tab.setCustomView(R.layout.view_tab_text_select)
                val selected = familyInfo.familyUserId == UserConfigMMKV.selectedFamilyId
                tab.customView?.findViewById<TextView>(R.id.text1)?.apply {
                    text = if (familyInfo.familyUserId == UserConfigMMKV.user?.uid) forString(R.string.me) else familyInfo.nickName ?: familyInfo.relation
                    textSize = if (selected) 22f else 18f
                    typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
                }
                healthUserTabLayout.addTab(tab, selected)
            }
        }

        healthVM.riskListLiveData.observe(this) {
            // Both adapters are cleared and any marquee is stopped before the new list is applied,
            // so an empty list leaves no stale chips or scrolling.
            listOf(riskChipAdapter, marqueeRiskChipAdapter).forEach { adapter -> adapter.clearData() }
            safeCancel(marqueeJob)
            riskRecyclerView.isGone = it.isEmpty()
            // The spacer is only kept when there are two or more risks.
            space2.isGone = it.size <= 1
            if (it.isEmpty()) return@observe
            // Two blank placeholder items at the head of the list
            it.addAll(0, List(2) { HealthRisk("") })
            listOf(riskChipAdapter, marqueeRiskChipAdapter).forEach { adapter -> adapter.setData(it) }
            riskRecyclerView.adapter = riskChipAdapter
            if (isVisible) checkRecyclerViewMarquee()
        }
        healthVM.headLiveData.observe(this) {
            // A null head or an unmatched status falls back to UNKNOWN.
            val status = RiskStatusHealthTheme.values().firstOrNull { theme -> it != null && theme.status == it.riskStatus } ?: RiskStatusHealthTheme.UNKNOWN
            userStatus.text = SpannableStringBuilder().apply {
                append("${forString(R.string.current_state)}:  ")
                // Enlarges only the status label relative to the surrounding text; it shares the
                // bold span's range.
                val statusSizeSpan = RelativeSizeSpan(1.2857143f)
                val boldSpan = StyleSpan(Typeface.BOLD)
                val spanStart = length
                append(forString(status.labelResId))
                setSpan(boldSpan, spanStart, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(statusSizeSpan, spanStart, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }.let { SpannedString(it) }

            // Every status other than DISCONNECT counts as connected and shows the header instead
            // of the empty layout.
            val connected = status != RiskStatusHealthTheme.DISCONNECT
            healthBgView.setBackgroundResource(status.bgResId)
            healthHeaderLayout.isVisible = connected
            healthHeadEmptyLayout.isGone = connected
            watchBattery.isVisible = it?.electric != null
            watchBattery.progress = it?.electric ?: 0
            // The bar turns to the error color at 20 or below. A null level gives progress 0, so
            // it would also be red, but the bar is hidden then.
            watchBattery.progressTintList = ColorStateList.valueOf(forColor(if (watchBattery.progress <= 20) R.color.label_error else R.color.label_normal))
            batteryValue.isGone = it?.electric == null
            batteryValue.text = "${it?.electric}%"
        }
    }

    /**
     * Hides the chips (keeping their space) until the summary request has finished, then loads the
     * page for the current family id. isLoaded lets later visibility changes repeat the reload.
     */
    override fun doExtra() {
        rxLifeScope.launch {
            riskRecyclerView.invisible()
            healthVM.loadHealthSummaryInfo()
            healthWebView.loadUrl("https://m.app.example/#/pages/health/index?familyUserId=${UserConfigMMKV.selectedFamilyId}")
            isLoaded = true
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        val textView = tab?.customView?.findViewById<TextView>(R.id.text1) ?: return
        textView.textSize = 22f
        textView.typeface = Typeface.DEFAULT_BOLD
        // An out-of-range position or a missing list leaves the stored family unchanged.
        val familyId = UserConfigMMKV.liveFamilyList.value?.getOrNull(tab.position)?.familyUserId ?: return
        UserConfigMMKV.setCurrentFamilyId(familyId)
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {}

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        val textView = tab?.customView?.findViewById<TextView>(R.id.text1) ?: return
        textView.textSize = 18f
        textView.typeface = Typeface.DEFAULT
    }

    override fun setViewLayout(): Int {
        return R.layout.fragment_health
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the endless scroll loop so it does not keep driving the destroyed view's recycler.
        safeCancel(marqueeJob)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        safeCancel(marqueeJob)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        checkRecyclerViewMarquee()
        // Skips the reload on the first visit, because the first load comes from the
        // selected-family observer.
        if (isLoaded) doExtra()
        (supportActivity as HomeActivity).refreshMsgNotify()
    }

    private fun startRecyclerViewMarquee() {
        safeCancel(marqueeJob)
        // The coroutine waits 500 ms, then asks for a scroll toward a far position every 200 ms
        // until it is cancelled.
        marqueeJob = rxLifeScope.launch {
            delay(500)
            while (true) {
                riskRecyclerView.smoothScrollToPosition(Int.MAX_VALUE - 1)
                delay(200)
            }
        }
    }

    /**
     * Posted so the check runs after layout. The two-slot array matches the grid's two spans. If
     * every slot is negative, nothing is fully visible yet and the check is skipped. Otherwise,
     * with 8 chips (6 risks plus 2 blanks) and last visible positions [5, 4], the max is 5, which
     * is below 7, so the marquee adapter and scrolling start.
     */
    private fun checkRecyclerViewMarquee() {
        post {
            val layoutManager = riskRecyclerView.layoutManager as FixedSmoothGridLayoutManager
            val lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPositions(intArrayOf(0, 0)).let {
                if (it.all { index -> index < 0 }) return@post
                it.maxOrNull() ?: 0
            }
            if (lastVisibleItemPosition < riskChipAdapter.itemCount - 1) {
                riskRecyclerView.adapter = marqueeRiskChipAdapter
                startRecyclerViewMarquee()
            }
        }
    }

    /**
     * Set only after the first doExtra finishes; it gates reloads in onSupportVisible.
     */
    private var isLoaded = false

    /**
     * A grid of two rows laid out horizontally, which gives the chips their two-line strip.
     */
    inner class FixedSmoothGridLayoutManager : StaggeredGridLayoutManager(2, HORIZONTAL) {
        override fun smoothScrollToPosition(
            recyclerView: RecyclerView,
            state: RecyclerView.State,
            position: Int
        ) {
            // Each call builds a new linear scroller aimed at the position. startSmoothScroll
            // stops any scroll still running, so each 200 ms tick restarts the motion toward the
            // target.
            val smoothScroll = object : LinearSmoothScroller(supportActivity) {}
            smoothScroll.targetPosition = position
            startSmoothScroll(smoothScroll)
        }
    }
}
