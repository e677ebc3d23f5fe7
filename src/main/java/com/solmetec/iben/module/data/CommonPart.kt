/*
 * Shared helpers for the health-module screens: they fill a status card from HealthBoxData, build
 * a styled count title, compare and step a Calendar by a selected period, fetch membership,
 * article, control-target and summary data with a network-then-cache mode, share a module page,
 * and explain permissions before asking for them. The same integer selectPosition (0 day, 1 week,
 * 2 month, 3 year) drives labelling and stepping, so those functions must keep one mapping.
 * Network helpers that return a Deferred leave the awaiting to callers, for example an article
 * Deferred passed on to setEvaluationListContent. Several extensions have top-level twins that
 * take the receiver as the first argument.
 */
package com.solmetec.iben.module.data

import android.Manifest
import android.content.res.ColorStateList
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.rxLifeScope

import androidx.recyclerview.widget.RecyclerView

import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.jkit.forAttrColor
import com.jstudio.jkit.gone
import com.jstudio.jkit.visible
import com.solmetec.iben.R
import com.solmetec.iben.common.CommonActivity
import com.solmetec.iben.common.CommonFragment
import com.solmetec.iben.common.SharePanelDialogFragment
import com.solmetec.iben.common.VipOpenTipDialogFragment
import com.solmetec.iben.entity.Article
import com.solmetec.iben.entity.ControlTarget
import com.solmetec.iben.entity.HealthBoxData
import com.solmetec.iben.entity.HealthBoxTheme
import com.solmetec.iben.entity.RagingSummary
import com.solmetec.iben.mmkv.UserConfigMMKV
import com.solmetec.iben.module.h5.ShowRechargeActivity
import com.solmetec.iben.module.launch.SplashScreenActivity
import com.solmetec.iben.network.ResultBodyArrayParser
import com.solmetec.iben.network.ResultBodyDataParser
import com.solmetec.iben.network.getRequest
import com.solmetec.iben.tools.forColor
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.getShareUrl
import com.solmetec.iben.tools.getToCurrentWeekStr
import com.solmetec.iben.tools.getWeekFirstDayTime
import com.solmetec.iben.tools.newAlertDialog

import java.util.Calendar

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

import permissions.dispatcher.PermissionUtils

import rxhttp.async
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

/**
 * Fills the card: the first risk label or "unknown", the interpretation text, and a colour theme
 * picked from the health status; a missing interpretation shows a blur overlay that leads to the
 * VIP centre.
 */
fun CommonActivity.setStatusInfo(cardType: String, data: HealthBoxData, layout: ViewGroup) {
    layout.findViewById<TextView>(R.id.evaluateStatus).text =
        data.riskList?.firstOrNull() ?: forString(R.string.unknown)

    // True only when riskInterpret is null and the app is not in preview mode; the overlay and the
    // check-more view are both shown in that case and both hidden otherwise.
    val noBenefitInfo = data.riskInterpret == null && !SplashScreenActivity.isPreviewingVersion()
    layout.findViewById<View>(R.id.memberBlurView).visibility =
        if (noBenefitInfo) View.VISIBLE else View.GONE
    layout.findViewById<View>(R.id.checkMore).visibility =
        if (noBenefitInfo) View.VISIBLE else View.GONE
    // Tapping the overlay opens the VIP tip dialog; confirming it opens the VIP centre from this
    // activity.
    layout.findViewById<View>(R.id.memberBlurView).setOnClickListener {
        VipOpenTipDialogFragment().run {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragmentTheme)
            onConfirm = {
                ShowRechargeActivity.showVipCenter(this@setStatusInfo)
            }
            show(this@setStatusInfo.supportFragmentManager, null)
        }
    }

    // Uses the same null test as the overlay, so text missing for non-members falls back to the
    // no-member string.
    layout.findViewById<TextView>(R.id.evaluateContent).text = data.riskInterpret
        ?: forString(R.string.evaluate_content_when_no_member)
    // Matches healthStatusColor against each theme's themeType; a null or unmatched value falls
    // back to HealthBoxTheme.UNKNOWN, so background and tint are always set.
    val theme =
        HealthBoxTheme.values().firstOrNull {
            data.healthStatusColor == it.themeType
        } ?: HealthBoxTheme.UNKNOWN
    layout.findViewById<TextView>(R.id.evaluateContent).backgroundTintList =
        ColorStateList.valueOf(theme.textBgColor)
    layout.setBackgroundResource(theme.bgResId)
}

/** The same, called with the screen as its first argument. */
@JvmName("setStatusInfoOf")
fun setStatusInfo(context: CommonActivity, module: String, healthData: HealthBoxData, layout: ViewGroup) =
    context.setStatusInfo(module, healthData, layout)

/**
 * Builds "title\n<count><times>"; only the count is enlarged 1.5x and tinted, with the error
 * colour when abnormal and the text_1 attribute colour otherwise.
 */
fun TextView.setRagingStaticTitle(count: String, isAbnormal: Boolean) {
    val spannableStringBuilder = SpannableStringBuilder()
        .append(if (isAbnormal) forString(R.string.abnormal) else forString(R.string.measurement_evaluation))
        .append('\n')
    val textColor = if (isAbnormal) forColor(R.color.label_error) else context.forAttrColor(
        R.attr.text_1
    )
    val colorSpan =
        ForegroundColorSpan(
            textColor
        )
    // colorStart and sizeStart are both the length after the title and newline, so both spans cover only
    // the count.
    val colorStart = spannableStringBuilder.length
    val sizeSpan = RelativeSizeSpan(1.5f)
    val sizeStart = spannableStringBuilder.length
    spannableStringBuilder.append(count)
    // With an exclusive end, text appended later at the span's end is not covered, so the "times"
    // suffix keeps normal size and colour.
    spannableStringBuilder.setSpan(sizeSpan, sizeStart, spannableStringBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    spannableStringBuilder.setSpan(colorSpan, colorStart, spannableStringBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    // Appended after both spans are set, so it lies outside their ranges.
    spannableStringBuilder.append(forString(R.string.times))
    // Copies the builder into an immutable SpannedString.
    text = SpannedString(spannableStringBuilder)
}

/**
 * Compares calendar days as yyyyMMdd integers, which sort like dates: 1 means this calendar is
 * before now, -1 after, 0 the same day; a selected day one before today gives 1.
 */
fun Calendar.getDayDiff(now: Calendar = Calendar.getInstance()): Int {
    val selectedDay = TimeKit.toPatternString(this, "yyyyMMdd").toInt()
    val today = TimeKit.toPatternString(now, "yyyyMMdd").toInt()
    return when {
        today < selectedDay -> -1
        today > selectedDay -> 1
        else -> 0
    }
}

fun Calendar.getWeekDiff(now: Calendar = Calendar.getInstance()): Int {
    // Weeks are compared by their Mondays as yyyyMMdd, so a week that spans two months is one week.
    val selectedWeek = TimeKit.toPatternString(getWeekFirstDayTime(this), "yyyyMMdd").toInt()
    val thisWeek = TimeKit.toPatternString(getWeekFirstDayTime(now), "yyyyMMdd").toInt()
    // Same sign rule as getDayDiff: 1 for an earlier week, -1 for a later one.
    return when {
        thisWeek < selectedWeek -> -1
        thisWeek > selectedWeek -> 1
        else -> 0
    }
}

/**
 * yyyyMM drops the day, so any two days in the same month give 0.
 */
fun Calendar.getMonthDiff(now: Calendar = Calendar.getInstance()): Int {
    val selectedMonth = TimeKit.toPatternString(this, "yyyyMM").toInt()
    val thisMonth = TimeKit.toPatternString(now, "yyyyMM").toInt()
    return when {
        thisMonth < selectedMonth -> -1
        thisMonth > selectedMonth -> 1
        else -> 0
    }
}

/**
 * Label for the selected period; a position outside 0..3 gives an empty string.
 */
fun Calendar.getStrBySelect(selectPosition: Int): String = when (selectPosition) {
    0 -> TimeKit.toPatternString(this, forString(R.string.yyyy_mm_dd))
    1 -> getToCurrentWeekStr(this)
    2 -> TimeKit.toPatternString(this, forString(R.string.yyyy_mm))
    3 -> TimeKit.toPatternString(this, "yyyy" + forString(R.string.year))
    else -> ""
}

/**
 * Moves this calendar back one period in place; Calendar.add carries into larger fields, so one
 * day back from the first of a month lands on the last day of the previous month.
 */
fun Calendar.previousBySelect(selectPosition: Int) {
    when (selectPosition) {
        0 -> add(Calendar.DATE, -1)
        1 -> add(Calendar.WEEK_OF_YEAR, -1)
        2 -> add(Calendar.MONTH, -1)
        3 -> add(Calendar.YEAR, -1)
    }
}

/**
 * Forward counterpart of previousBySelect; adding a month to a day missing in the next month
 * clamps to that month's last day, and positions outside 0..3 leave the calendar unchanged.
 */
fun Calendar.nextBySelect(selectPosition: Int) {
    when (selectPosition) {
        0 -> add(Calendar.DATE, 1)
        1 -> add(Calendar.WEEK_OF_YEAR, 1)
        2 -> add(Calendar.MONTH, 1)
        3 -> add(Calendar.YEAR, 1)
    }
}

/*
 * The same helpers, called with the calendar as their first argument.
 */

fun getDayDiff(calendar: Calendar) = calendar.getDayDiff()

/**
 * Like getDayDiff, the twins always compare against the current time through the default now.
 */
fun getWeekDiff(calendar: Calendar) = calendar.getWeekDiff()

fun getMonthDiff(calendar: Calendar) = calendar.getMonthDiff()

/**
 * An extension compiles to a static method with the receiver as first parameter, so a twin with
 * the same parameters needs a different JVM name to avoid a clash.
 */
@JvmName("strBySelect")
fun getStrBySelect(calendar: Calendar, selectPosition: Int) = calendar.getStrBySelect(selectPosition)

@JvmName("previousBySelectOf")
fun previousBySelect(calendar: Calendar, selectPosition: Int) = calendar.previousBySelect(selectPosition)

@JvmName("nextBySelectOf")
fun nextBySelect(calendar: Calendar, selectPosition: Int) = calendar.nextBySelect(selectPosition)

/**
 * Returns true only when equityPid is among the selected family member's benefit ids.
 */
suspend fun CommonActivity.checkMemberEquity(equityPid: Long, showDialog: Boolean = true) = coroutineScope {
    val benefitList = getRequest(
        "/userMembership/queryUserAllMemberBenefits",
        hashMapOf("uid" to UserConfigMMKV.selectedFamilyId),
        cacheMode = CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE,
        needCache = false
    ).toParser(object : ResultBodyArrayParser<Long>() {}).async(this).tryAwait() ?: emptyList()
    // A failed request leaves tryAwait null, which becomes an empty list, so failure counts as no
    // benefit and can show the dialog.
    if (benefitList.contains(equityPid)) {
        true
    } else {
        // When showDialog is false the caller gets false with no UI.
        if (showDialog) {
            VipOpenTipDialogFragment().run {
                setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragmentTheme)
                onConfirm = {
                    ShowRechargeActivity.showVipCenter(this@checkMemberEquity)
                }
                show(this@checkMemberEquity.supportFragmentManager, null)
            }
        }
        false
    }
}

/**
 * Returns the Deferred without awaiting it; the caller awaits it, for example in
 * setEvaluationListContent.
 */
suspend fun getModuleArticle(cardType: String) = withContext(Dispatchers.IO) {
    getRequest(
        "/measure/queryMaterialArticle",
        hashMapOf("measureItemType" to cardType),
        cacheMode = CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE,
        needCache = true
    ).toParser(object : ResultBodyArrayParser<Article>() {}).async(this)
}

/**
 * A null Deferred, a failed await or an empty list hides both views; otherwise both are shown and
 * the adapter gets the list.
 */
suspend fun <T> setEvaluationListContent(result: Deferred<List<T>>?, viewGroup: ViewGroup?, recyclerView: RecyclerView?, adapter: ListAdapter<T>) {
    val comment = result?.tryAwait()
    if (comment.isNullOrEmpty()) {
        viewGroup?.gone()
        recyclerView?.gone()
    } else {
        viewGroup?.visible()
        recyclerView?.visible()
        adapter.setData(comment)
    }
}

/**
 * Returns null when there is no signed-in user or selected family member, when the request fails,
 * or when no target has the given type.
 */
suspend fun getControlTarget(type: String) = withContext(Dispatchers.IO) {
    val user = UserConfigMMKV.user ?: return@withContext null
    val familyId = UserConfigMMKV.selectedFamilyId ?: return@withContext null
    (
        getRequest(
            "/user/health/getControlTargets",
            hashMapOf(
                "mainUserId" to user.uid,
                "familyUserId" to familyId
            ),
            cacheMode = CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE,
            needCache = true
        ).toParser(object : ResultBodyArrayParser<ControlTarget>() {}).async(this).tryAwait()
        )?.firstOrNull {
        // Takes the first matching target, so duplicates of one type after the first are ignored.
        it.type == type
    }
}

/**
 * Returns null with no selected family member, otherwise an un-awaited Deferred of the summary;
 * startTime and endTime are passed to getRequest even when null.
 */
suspend fun getRagingSummaryAsync(moduleType: String, startTime: Long? = null, endTime: Long? = null) =
    withContext(Dispatchers.IO) {
        val familyId = UserConfigMMKV.selectedFamilyId ?: return@withContext null
        getRequest(
            "/measure/measureDataCountInfo",
            param = hashMapOf(
                "uid" to familyId,
                "measureItemType" to moduleType,
                "beginTimestamp" to startTime,
                "endTimestamp" to endTime
            ),
            cacheMode = CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE,
            needCache = false
        ).toParser(object : ResultBodyDataParser<RagingSummary>() {}).async(this@withContext)
    }

/**
 * Shares the module page for the day of date; a null share URL ends the coroutine with no panel
 * shown.
 */
fun CommonActivity.shareHealthModule(type: String, date: Long) = rxLifeScope.launch {
    val familyId = UserConfigMMKV.selectedFamilyId
    val shareUrl = getShareUrl(
        type, familyId, TimeKit.toPatternString(date, "yyyy-MM-dd")
    )
    if (shareUrl == null) return@launch
    // Finds the selected member in the live family list to take its nickname for the title.
    val relative = UserConfigMMKV.liveFamilyList.value?.firstOrNull {
        it.familyUserId == UserConfigMMKV.selectedFamilyId
    }
    // Type strings outside this list give an empty module name in the title.
    val moduleName = when (type) {
        "Weight" -> forString(R.string.weight)
        "BloodPressure" -> forString(R.string.blood_pressure)
        "BloodLipids" -> forString(R.string.blood_fats)
        "SpO2" -> forString(R.string.spo2h)
        "Heart" -> forString(R.string.heart_health)
        "Sleep" -> forString(R.string.sleep)
        "BloodSugar" -> forString(R.string.blood_sugar)
        "SportRecord" -> forString(R.string.sport)
        "Temperature" -> forString(R.string.temperature)
        else -> ""
    }
    // The title formats nickname, module name and the localised date.
    SharePanelDialogFragment.show(supportFragmentManager) {
        shareTitle = forString(R.string.format_health_module_share_title).format(
            relative?.fmNickName, moduleName, TimeKit.toPatternString(date, forString(R.string.yyyy_mm_dd))
        )
        shareContent = forString(R.string.health_module_share_desc)
        this.shareUrl = shareUrl
    }
}

/** The same, called with the screen as its first argument. */
@JvmName("shareHealthModuleOf")
fun shareHealthModule(httpActivity: CommonActivity, module: String, dateTimeInMillis: Long) =
    httpActivity.shareHealthModule(module, dateTimeInMillis)

/**
 * Calls onAfter(true) at once when every permission is already granted; otherwise shows an
 * explanation dialog picked by the exact comma-joined list.
 */
fun CommonActivity.perAlertDialog(vararg permissions: String, onAfter: (Boolean) -> Unit) {
    if (!PermissionUtils.hasSelfPermissions(this, *permissions)) {
        // Matching is on the joined string, so order matters: CAMERA must come before
        // WRITE_EXTERNAL_STORAGE, and any other combination matches no branch, showing no dialog
        // and never calling onAfter.
        val joined = permissions.joinToString(",")
        when (joined) {
            Manifest.permission.CAMERA + "," + Manifest.permission.WRITE_EXTERNAL_STORAGE -> {
                // The two lambdas pass true and false to onAfter, letting the caller go on to the
                // real request or stop.
                newAlertDialog(
                    R.string.desc_per_request_camera_write,
                    { onAfter(true) }, { onAfter(false) }, R.string.i_know, 0
                )
            }
            Manifest.permission.CAMERA -> {
                newAlertDialog(
                    R.string.desc_per_request_camera,
                    { onAfter(true) }, { onAfter(false) }, R.string.i_know, 0
                )
            }
            Manifest.permission.ACCESS_FINE_LOCATION -> {
                newAlertDialog(
                    R.string.desc_per_request_location,
                    { onAfter(true) }, { onAfter(false) }, R.string.i_know, 0
                )
            }
        }
    } else {
        onAfter(true)
    }
}

/**
 * Casts the host activity to CommonActivity, which throws if the fragment is hosted elsewhere.
 */
fun CommonFragment.perAlertDialog(vararg permissions: String, onAfter: (Boolean) -> Unit) {
    (supportActivity as CommonActivity).perAlertDialog(*permissions) { onAfter(it) }
}
