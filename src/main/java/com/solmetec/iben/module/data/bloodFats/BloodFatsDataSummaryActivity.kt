/*
 * Shows one day's blood-lipid summary for the selected family member: a status step bar, a list of
 * lipid items with values and status labels, and related articles. The Calendar `cal` holds the
 * chosen day. The previous and next buttons and the calendar dialog change it and call
 * loadSummaryInfo, which onResume also calls. loadSummaryInfo first fetches the status, which
 * reaches the step bar through statusLiveData. It then stores the control target in the companion
 * fields and fills the item list, whose "blood_fat" row shows that target. Articles are fetched
 * only while the article list is still empty.
 */
package com.solmetec.iben.module.data.bloodFats

import android.content.Context
import android.content.Intent

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.rxLifeScope

import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.jkit.gone
import com.jstudio.jkit.visible
import com.solmetec.iben.R
import com.solmetec.iben.common.CalendarDialogFragment
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.entity.HealthBoxData
import com.solmetec.iben.entity.SubModule
import com.solmetec.iben.image.ImageKit
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.data.ArticleAdapter
import com.solmetec.iben.module.data.checkMemberEquity
import com.solmetec.iben.module.data.getControlTarget
import com.solmetec.iben.module.data.getDayDiff
import com.solmetec.iben.module.data.getModuleArticle
import com.solmetec.iben.module.data.setStatusInfo
import com.solmetec.iben.module.data.shareHealthModule
import com.solmetec.iben.module.h5.ShowWebActivity
import com.solmetec.iben.module.data.RiskHistoryActivity
import com.solmetec.iben.network.Api
import com.solmetec.iben.network.ResultBodyArrayParser
import com.solmetec.iben.network.ResultBodyDataParser
import com.solmetec.iben.network.execute
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.tools.forColor
import com.solmetec.iben.tools.forString

import java.util.Calendar

import kotlinx.android.synthetic.main.activity_blood_fats_summary.*
import kotlinx.android.synthetic.main.item_rv_blood_fats_item.*
import kotlinx.coroutines.Job

import rxhttp.tryAwait
import rxhttp.toParser
import rxhttp.wrapper.cahce.CacheMode

class BloodFatsDataSummaryActivity : CommonActivity() {

    /**
     * Written with postValue from the loading coroutine and read by the observer registered in
     * bindEvent, so the step bar is always updated on the main thread.
     */
    private val statusLiveData = MutableLiveData<HealthBoxData>()
    private lateinit var adapter: BloodFatsItemAdapter
    private lateinit var articleAdapter: ArticleAdapter
    /**
     * Starts at the current time. The date buttons, the calendar dialog, both requests and the
     * share action all read this one instance, so any change to it affects the next reload.
     */
    private val cal = Calendar.getInstance()

    companion object {
        // Binds one SubModule per row. Both click callbacks are shared by every row and are
        // assigned by the activity in bindEvent.
        class BloodFatsItemAdapter(context: Context) :
            ListAdapter<SubModule>(context, null) {

            var onContentLayoutClick: (() -> Unit)? = null
            var onControlLayoutClick: (() -> Unit)? = null
            override fun fillContent(
                holder: Holder,
                position: Int,
                entity: SubModule
            ) {
                ImageKit.with(context).load(entity.itemDict.itemImg)
                    .into(holder.bfIcon)
                holder.bfTitle.text = "${entity.itemDict.itemName}"
                holder.bfContentLayout.setOnClickListener {
                    onContentLayoutClick?.invoke()
                }
                holder.bfControlLayout.setOnClickListener {
                    onControlLayoutClick?.invoke()
                }
                // Rows are recycled, so the divider and control layout are hidden first. Only a
                // "blood_fat" item shows them again.
                holder.bfDivider.gone()
                holder.bfControlLayout.gone()
                // The elvis branch runs only when itemData is null. The run block ends in an
                // assignment, so it yields Unit rather than null.
                entity.itemData?.run {
                    when (entity.itemDict.itemType) {
                        "blood_fat" -> {
                            // Only this type shows the control-target section. The "blood_fat_t"
                            // and "blood_fat_h" types set just their own range tip.
                            holder.normalBfRangeTip.setText(R.string.ldl_cholesterol_normal_range)
                            holder.bfDivider.visible()
                            holder.bfControlLayout.visible()
                            holder.normalBfRangeTip.visible()
                            holder.bfControlTargetTitle.text = controlName
                            holder.bfControlInfo.text = controlContent
                        }
                        "blood_fat_t" -> {
                            holder.normalBfRangeTip.visible()
                            holder.normalBfRangeTip.setText(R.string.total_cholesterol_normal_range)
                        }
                        "blood_fat_h" -> {
                            holder.normalBfRangeTip.visible()
                            holder.normalBfRangeTip.setText(R.string.hdl_cholesterol_normal_range)
                        }
                    }

                    holder.bfValue.visible()
                    holder.bfUnit.visible()
                    holder.bfValue.text = "$numberValue"

                    // A null analysis hides the label entirely. Any non-null text other than the
                    // localized "normal" string gets the error colours.
                    if (analyseValue == null) {
                        holder.bfStatus.gone()
                    } else {
                        holder.bfStatus.visible()
                        holder.bfStatus.text = "$analyseValue"
                        if (analyseValue == forString(R.string.normal)) {
                            holder.bfStatus.setTextColor(forColor(R.color.label_normal))
                            holder.bfStatus.setBackgroundResource(R.drawable.shape_normal_label)
                        } else {
                            holder.bfStatus.setTextColor(forColor(R.color.label_error))
                            holder.bfStatus.setBackgroundResource(R.drawable.shape_error_label)

                        }
                    }
                    holder.bfItemDate.text =
                        TimeKit.toPatternString(recordTime, "MM月dd日")

                } ?: run {
                    // With no measurement, the value, unit, range tip and status are hidden and
                    // the date text is cleared, so a recycled row shows no stale reading.
                    holder.bfValue.gone()
                    holder.bfUnit.gone()
                    holder.normalBfRangeTip.gone()
                    holder.bfStatus.gone()
                    holder.bfItemDate.text = ""
                }
            }

            override fun setViewLayout(type: Int): Int {
                return R.layout.item_rv_blood_fats_item
            }

        }

        // Control target shown on the LDL item
        private var controlName = ""
        // These fields belong to the companion, so they outlive any one activity instance.
        // loadSummaryInfo writes them before loadBloodFatsInfo sets the list data, so rows bound
        // afterwards see the new values.
        private var controlContent = ""
    }

    override fun initialize() {
        setAppBarTitle(R.string.blood_fats_health_dynamic)
        setAppBarOptionButton(R.drawable.ic_share)
        adapter = BloodFatsItemAdapter(this)
        bloodFatsModuleList.adapter = adapter
        articleAdapter = ArticleAdapter(null, this, R.layout.item_rv_article)
        articleRecyclerView.adapter = articleAdapter
        // The shown date comes from the clock rather than from `cal`. Both start at the current
        // time, which is also why next starts disabled and dimmed.
        selectedDate.text =
            TimeKit.toPatternString(System.currentTimeMillis(), forString(R.string.yyyy_mm_dd))
        // This is the same call the status observer makes when the step bar is disabled, so the
        // bar starts in that reset state.
        bfStepBar.setIndicatorBar(bfStepBar.bfStepList, -1)
        nextDate.alpha = 0.5f
        nextDate.isEnabled = false
    }

    override fun setViewLayout(): Int {
        return R.layout.activity_blood_fats_summary
    }


    override fun bindEvent() {
        appBarLeftButton.setOnClickListener {
            onBackPressedSupport()
        }
        appBarRightButton.setOnClickListener {
            shareHealthModule(
                this,
                "BloodLipids",
                cal.timeInMillis
            )
        }
        // Moves back one day, then re-enables next only when getDayDiff(cal) is positive, and
        // reloads everything for the new day.
        previousDate.setOnClickListener {
            cal.add(Calendar.DATE, -1)
            selectedDate.text =
                TimeKit.toPatternString(cal, forString(R.string.yyyy_mm_dd))
            nextDate.isEnabled = getDayDiff(cal) > 0
            nextDate.alpha = if (nextDate.isEnabled) {
                1.0f
            } else {
                0.5f
            }
            loadSummaryInfo()
        }

        // Moves forward one day. Next stays enabled only while getDayDiff(cal) is still positive,
        // which keeps the user from stepping past the limit that check sets.
        nextDate.setOnClickListener {
            cal.add(Calendar.DATE, 1)
            selectedDate.text =
                TimeKit.toPatternString(cal, forString(R.string.yyyy_mm_dd))
            nextDate.isEnabled = getDayDiff(cal) > 0
            nextDate.alpha = if (nextDate.isEnabled) {
                1.0f
            } else {
                0.5f
            }
            loadSummaryInfo()
        }
        selectedDate.setOnClickListener {
            // The dialog opens only when a family member is selected. That id is passed to the
            // dialog as the run receiver.
            UserConfigMMKV.selectedFamilyId?.run {
                CalendarDialogFragment.newSelectedDateDialog(
                    "bf",
                    this,
                    currentCalendar = com.haibin.calendarview.Calendar().apply {
                        year = TimeKit.getYear(cal)
                        // java.util.Calendar months are zero-based, but this calendar's month is
                        // one-based. For example, March is 2 in `cal` and is sent as 3.
                        month = TimeKit.getMonth(cal) + 1
                        day = TimeKit.getDayOfMonth(cal)
                    }
                ) {
                    // The dialog's one-based month is turned back into Calendar's zero-based
                    // month. The time of day in `cal` is left as it was.
                    cal.set(it.year, it.month - 1, it.day)
                    selectedDate.text =
                        TimeKit.toPatternString(cal, forString(R.string.yyyy_mm_dd))
                    nextDate.isEnabled = getDayDiff(cal) > 0
                    nextDate.alpha = if (nextDate.isEnabled) {
                        1.0f
                    } else {
                        0.5f
                    }
                    loadSummaryInfo()
                }.show(supportFragmentManager, null)
            }

        }
        bfLatestInfoLayout.setOnClickListener {
            // checkMemberEquity suspends inside the lifecycle scope. The risk history opens only
            // when it returns true.
            rxLifeScope.launch {
                if (this@BloodFatsDataSummaryActivity.checkMemberEquity(39L)) {
                    RiskHistoryActivity.showRiskByType(
                        this@BloodFatsDataSummaryActivity,
                        "BloodLipids"
                    )
                }
            }
        }
        inputManually.setOnClickListener {
            startActivity(Intent(this, InputBloodFatsActivity::class.java))
        }

        riskEvaluate.setOnClickListener {
            ShowWebActivity.showEvaluationDetail(this, 2L)
        }

        statusLiveData.observe(this) { data ->
            setStatusInfo(this, "BloodLipids", data, evaluateStatusLayout)
            // Only the exact "NONE" status disables the bar. A null status leaves it enabled, but
            // no indicator is then set by the when below.
            bfStepBar.isEnabled = data.healthStatus != "NONE"
            bfStepBar.alpha = if (bfStepBar.isEnabled) {
                1.0f
            } else {
                0.5f
            }
            if (!bfStepBar.isEnabled) {
                bfStepBar.setIndicatorBar(bfStepBar.bfStepList, -1)
            }
            // NORMAL maps to step 1, LOW to 2, MIDDLE to 3 and HIGH to 4. Any other string leaves
            // the indicator as it was.
            data.healthStatus?.run {
                when (data.healthStatus) {
                    "LOW" -> {
                        bfStepBar.setIndicatorBar(bfStepBar.bfStepList, 2)
                    }
                    "NORMAL" -> {
                        bfStepBar.setIndicatorBar(bfStepBar.bfStepList, 1)
                    }
                    "MIDDLE" -> {
                        bfStepBar.setIndicatorBar(bfStepBar.bfStepList, 3)

                    }
                    "HIGH" -> {
                        bfStepBar.setIndicatorBar(bfStepBar.bfStepList, 4)
                    }
                }
            }
        }

        // This fires for a click on any row's content area, whatever its item type.
        adapter.onContentLayoutClick = {
            startActivity(Intent(this, BloodFatsHistoryActivity::class.java))
        }
        adapter.onControlLayoutClick = {
            ShowWebActivity.loadUrl(
                this,
                url = Api.H5Page.TARGET_DESC_BF
            )
        }

        moreArticle.setOnClickListener {
            ShowWebActivity.showDiscoverHome(this)
        }

        // Type 0 opens an article by a non-empty duid and returns. Type 1 opens a non-empty link.
        // Any other type, or an empty id or link, does nothing.
        articleAdapter.setOnItemClickBlock { _, position, _ ->
            val article = articleAdapter.getItem(position)
            if (article.contentType == 0) {
                article.articleDuid?.run {
                    if (isNotEmpty()) {
                        ShowWebActivity.showArticleByDuid(this@BloodFatsDataSummaryActivity, this)
                        return@setOnItemClickBlock
                    }
                }
            }
            if (article.contentType == 1) {
                article.link?.run {
                    if (isNotEmpty()) {
                        ShowWebActivity.loadUrl(
                            this@BloodFatsDataSummaryActivity,
                            this,
                            forString(R.string.article_detail)
                        )
                    }
                }
            }
        }

    }

    /**
     * Reloading on every resume means entries added in InputBloodFatsActivity appear when the user
     * returns.
     */
    override fun onResume() {
        super.onResume()
        loadSummaryInfo()
    }

    /**
     * The progress dialog is shown when the job starts and dismissed when it ends. The steps run
     * in sequence, so the control target is stored before the list data arrives and rows can show
     * it. The returned Job is not used by any caller here.
     */
    private fun loadSummaryInfo(): Job {
        return execute(rxLifeScope, {
            loadStatusInfo()
            val controlTarget = getControlTarget("blood_fat")
            // A missing target keeps the previous name but clears the content.
            controlName = controlTarget?.name ?: controlName
            controlContent = controlTarget?.targetData ?: ""
            loadBloodFatsInfo()
            // Once articles are loaded, later reloads end here and skip the article request.
            if (articleAdapter.itemCount > 0) return@execute
            // tryAwait gives null when the request fails, so a failure hides the article section
            // the same way an empty result does.
            val remoteArticleList = getModuleArticle("BloodLipids")?.tryAwait()
            if (remoteArticleList.isNullOrEmpty()) {
                // Safe calls are used because these synthetic view references are nullable.
                articleTitleLayout?.gone()
                articleRecyclerView?.gone()
            } else {
                articleTitleLayout?.visible()
                articleRecyclerView?.visible()
                articleAdapter.setData(remoteArticleList)
            }
        }, null, {
            showProgressDialog(R.string.loading)
        }, {
            dismissProgressDialog()
        })
    }

    private suspend fun loadBloodFatsInfo() {
        // Requests one day of measurements (dateRange 1) for the selected day, formatted as
        // yyyy-MM-dd. It tries the network first and falls back to cache on failure. Unlike the
        // article request, await throws on failure, which ends the whole execute block.
        getRequest(
            "/user/module/getMeasureDataBox",
            HashMap<String, Any?>().apply {
                put("cardType", "BloodLipids")
                put("dateRange", 1)
                put(
                    "dateStr",
                    TimeKit.toPatternString(cal, "yyyy-MM-dd")
                )
                // A null family id or user is still put into the map as a null value.
                put("familyUserId", UserConfigMMKV.selectedFamilyId)
                put("mainUserId", UserConfigMMKV.user?.uid)
            },
            false, false,
            CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).toParser(object : ResultBodyArrayParser<SubModule>() {})
            .await().run {
                // Replaces the list with the server's items, which rebinds every row using the
                // current companion control-target values.
                adapter.setData(this)
            }
    }

    private suspend fun loadStatusInfo() {
        // Uses the same card type, date range and user parameters as the measurement request, but
        // reads a single HealthBoxData object.
        getRequest(
            "/user/module/getHealthDataBox",
            HashMap<String, Any?>().apply {
                put("cardType", "BloodLipids")
                put("dateRange", 1)
                put("familyUserId", UserConfigMMKV.selectedFamilyId)
                put("mainUserId", UserConfigMMKV.user?.uid)
                put("dateStr", TimeKit.toPatternString(cal, "yyyy-MM-dd"))
            },
            false, false,
            CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE
        ).toParser(object : ResultBodyDataParser<HealthBoxData>() {})
            .await().run {
                // postValue is used because this may run off the main thread. If several values
                // are posted before the observer runs, only the latest one is delivered.
                statusLiveData.postValue(this)
            }
    }

}
