/*
 * Binds each home health card in the list. fillContent resets the row's name, date, value text,
 * placeholder and chart slot, then picks a builder by cardType. That builder fills the slot with a
 * grade bar, step progress bar, sleep curve or line chart. Each of those views is a single
 * instance owned by the adapter, not one per row, so every builder first detaches its view from
 * whatever parent holds it before adding it to this row. As a result, a given view appears in at
 * most one row at a time. setItemLabelStyle colors the status label from healthStatusColor, and
 * most builders call it before drawing.
 */
package com.solmetec.iben.module.home.main.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.github.mikephil.charting.charts.LineChart
import com.jstudio.jkit.ResKit
import com.jstudio.jkit.TimeKit
import com.jstudio.jkit.UIKit
import com.jstudio.jkit.adapter.BaseRecyclerAdapter.Holder
import com.jstudio.jkit.adapter.ListAdapter
import com.jstudio.jkit.round
import com.liys.view.LineProView
import com.solmetec.iben.R
import com.solmetec.iben.entity.BasicSleep
import com.solmetec.iben.entity.CardModuleX
import com.solmetec.iben.entity.EnumBFRaging
import com.solmetec.iben.entity.EnumBPRaging
import com.solmetec.iben.entity.EnumBSRaging
import com.solmetec.iben.entity.EnumSpo2hRaging
import com.solmetec.iben.entity.EnumTempRaging
import com.solmetec.iben.image.ImageKit
import com.solmetec.iben.tools.fillHomeHeartChartData
import com.solmetec.iben.tools.fillHomeWeightChartData
import com.solmetec.iben.tools.forColor
import com.solmetec.iben.tools.forString
import com.solmetec.iben.tools.setHomeHeartChartStyle
import com.solmetec.iben.tools.setHomeWeightChartStyle
import com.solmetec.iben.view.SleepBar
import com.solmetec.iben.view.StepIndicatorBar

import java.util.Calendar

/**
 * Suppresses the lint warning raised when concatenated or numeric strings are passed to setText,
 * as the label and content text do here.
 */
@SuppressLint("SetTextI18n")
class HomeCardAdapter(context: Context) : ListAdapter<CardModuleX>(context, null) {

    /**
     * Created and styled on the first heart or weight card that has list data, then reused for
     * every later row of that type.
     */
    private var heartChart: LineChart? = null
    private var weightChart: LineChart? = null

    private val date by lazy {
        TimeKit.toPatternString(System.currentTimeMillis(), "MM/dd")
    }

    /**
     * One bar per grade type for the whole adapter; because rows share it, each builder must
     * remove it from its previous row before adding it again.
     */
    private val tempBar by lazy { StepIndicatorBar(context) }
    private val bsBar by lazy { StepIndicatorBar(context) }
    private val bfBar by lazy { StepIndicatorBar(context) }
    private val bpBar by lazy { StepIndicatorBar(context) }
    private val spo2Bar by lazy { StepIndicatorBar(context) }
    private val stepProgressBar by lazy { LineProView(context) }
    private val sleepBar by lazy { SleepBar(context) }

    /**
     * A single LayoutParams object assigned to all five grade bars, so changing it in place would
     * change every bar that uses it.
     */
    private val centerLayoutParams by lazy { buildCenterTop20LayoutParams() }

    private val placeholderImgMap = hashMapOf(
        "Heart" to R.mipmap.img_heart,
        "Weight" to R.mipmap.img_weight,
        "Temperature" to R.mipmap.img_temp,
        "BloodLipids" to R.mipmap.img_bf,
        "BloodSugar" to R.mipmap.img_bs,
        "BloodPressure" to R.mipmap.img_bp,
        "SpO2" to R.mipmap.img_spo2h,
        "Exercise" to R.mipmap.img_sport,
        "Sleep" to R.mipmap.img_sleep,
    )

    override fun fillContent(holder: Holder, position: Int, entity: CardModuleX) {
        // Rows are recycled and the builders only ever add views, so the slot is emptied first;
        // without this, a recycled row would keep the previous card's chart.
        holder.containerView.findViewById<FrameLayout>(R.id.itemChartLayout).removeAllViews()
        holder.containerView.findViewById<TextView>(R.id.itemName).text = entity.cardName
        // Null when cardData is missing, which clears a date left over from a recycled row.
        holder.containerView.findViewById<TextView>(R.id.itemDate).text =
            entity.cardData?.run { TimeKit.toPatternString(recordTime, "MM/dd") }
        val itemLabel = holder.containerView.findViewById<View>(R.id.itemLabel)
        // Hidden by default; the builders that call setItemLabelStyle, and the step card, decide
        // whether it shows again.
        UIKit.gone(itemLabel)
        // Lipid cards take their number from cardData.value1 through round(1); every other type
        // shows the server-provided value string.
        val value = if (entity.cardType == "BloodLipids") {
            entity.cardData?.value1?.round(1)
        } else {
            entity.value
        }
        holder.containerView.findViewById<TextView>(R.id.content).text = value?.let {
            // The number is drawn at 1.5 times the size and the suffix in the text_4 color. For
            // "72" with suffix "bpm", the size span covers 0 to 2 and the color span covers 2 to
            // 5.
            SpannableStringBuilder().apply {
                val spanRatio = RelativeSizeSpan(1.5f)
                var start = length
                append(it)
                setSpan(spanRatio, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                val spanColor = ForegroundColorSpan(ResKit.forAttrColor(context, R.attr.text_4))
                start = length
                append(entity.valueSuffix ?: "")
                setSpan(spanColor, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }.let(::SpannedString)
        }
        // Loaded for every card, but it is only shown when there is no value.
        ImageKit.with(context).load(entity.cardImg)
            .into(holder.containerView.findViewById<ImageView>(R.id.placeholderImg))

        // With no value, the placeholder image shows and the chart slot becomes INVISIBLE rather
        // than GONE, so the row keeps its height.
        holder.containerView.findViewById<View>(R.id.placeholderImg).visibility =
            if (value.isNullOrEmpty()) View.VISIBLE else View.GONE
        holder.containerView.findViewById<View>(R.id.itemChartLayout).visibility =
            if (value.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE

        // With no value and no list data at either level, no builder runs and the chart slot stays
        // empty.
        if (entity.value == null && entity.data == null && entity.cardData?.data == null) return
        // A cardType not listed here adds nothing to the slot.
        when (entity.cardType) {
            "Exercise" -> buildSportCard(holder, entity)
            "Temperature" -> buildTempCard(holder, entity)
            "BloodPressure" -> buildBpCard(holder, entity)
            "BloodSugar" -> buildBsCard(holder, entity)
            "SpO2" -> buildSpo2hCard(holder, entity)
            "Heart" -> buildHeartCard(holder, entity)
            "Weight" -> buildWeightCard(holder, entity)
            "BloodLipids" -> buildBfCard(holder, entity)
            "Sleep" -> buildSleepCard(holder, entity)
        }
    }

    private fun buildSleepCard(holder: Holder, entity: CardModuleX) {
        val list = entity.sleepListVo
        if (list.isNullOrEmpty()) return

        // This sorts the entity's own list in place by sleep start, so the model stays reordered
        // for later binds.
        if (list.size > 1) {
            list.sortBy {
                it.sleepDown
            }
        }
        // last only moves to records with a non-empty sleepLine, so records without a line are
        // skipped entirely and never start a gap.
        var last: BasicSleep? = null
        var sleepData = ""
        list.forEachIndexed { index, sleep ->
            sleep.sleepLine?.takeIf { it.isNotEmpty() }?.apply {
                // Gap filling needs positive start and end times on both records and a start no
                // earlier than the previous end. Overlapping records, or records with missing
                // times, are joined directly.
                if (last != null &&
                    (last?.sleepDown ?: 0) > 0 &&
                    (last?.sleepUp ?: 0) > 0 &&
                    (sleep.sleepUp ?: 0) > 0 &&
                    (sleep.sleepDown ?: 0) >= (last?.sleepUp ?: 0)
                ) {
                    // one "2" per minute between the previous record and this one
                    val gapMinutes = (sleep.sleepDown!!.minus(last?.sleepUp!!).div(1000 * 60)).toInt()
                    // For a gap of 180000 ms, gapMinutes is 3, so "222" is inserted before this record's
                    // line.
                    val supplement = buildString {
                        for (i in 0 until gapMinutes) {
                            append("2")
                        }
                    }
                    sleepData += supplement
                }
                sleepData += sleep.sleepLine ?: ""
                last = sleep
            }
        }
        // The curve spans from the first record's start to the last record's end, even when those
        // records had empty lines; both must be non-null for setSleepCurve.
        val down = list.first().sleepDown
        val up = list.last().sleepUp
        // The arithmetic treats value1 as seconds. For example, 5400 gives hour 1.5 and min 90 %
        // 60 = 30, shown as 1 and 30 after toInt. With no value, the 60.0 default gives 1 minute
        // and no hours.
        val seconds = entity.cardData?.value1 ?: 60.0
        val hour = seconds / 60 / 60
        val min = seconds / 60 % 60
        holder.containerView.findViewById<TextView>(R.id.content).text =
            SpannableStringBuilder().apply {
                // Uses the same span pattern as fillContent, so every duration number is enlarged
                // and its unit is colored.
                fun appendFormat(duration: Int, unit: String) {
                    val spanRatio = RelativeSizeSpan(1.5f)
                    var start = length
                    append("$duration")
                    setSpan(spanRatio, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                    val spanColor = ForegroundColorSpan(ResKit.forAttrColor(context, R.attr.text_4))
                    start = length
                    append(unit)
                    setSpan(spanColor, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                // Zero seconds leaves the text empty. Exactly 3600 shows only the hour part,
                // because min is 0.
                if (hour >= 1) {
                    appendFormat(hour.toInt(), forString(R.string.hrs))
                }
                if (min > 0) {
                    appendFormat(min.toInt(), forString(R.string.mins))
                }
            }.let(::SpannedString)

        val itemLabel = holder.containerView.findViewById<TextView>(R.id.itemLabel)
        setItemLabelStyle(itemLabel, entity)

        // Removes the sleep bar from the row that showed it last. Without this, addView would fail
        // on a view that already has a parent.
        val parent = sleepBar.parent as? ViewGroup
        parent?.removeAllViews()
        sleepBar.setSleepCurve(sleepData, down!!, up!!)
        holder.containerView.findViewById<FrameLayout>(R.id.itemChartLayout).addView(sleepBar)
        // Set after addView: a full-width strip 40dp high, pinned to the bottom of the slot.
        sleepBar.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            UIKit.dp2px(context, 40)
        )
            .apply {
                gravity = Gravity.BOTTOM
            }
    }

    private fun buildSportCard(holder: Holder, entity: CardModuleX) {
        val totalStep = entity.cardData?.sportStatisticVo?.totalStep?.toDouble()
        val targetStep = entity.cardData?.sportStatisticVo?.targetStep?.toDouble()
        // Both step totals are needed to draw progress; if either is missing, the step card shows
        // only what fillContent set.
        if (totalStep == null || targetStep == null) return

        // Calories appear only when value2 is above zero. A zero value2 is still formatted below,
        // but the label stays hidden.
        holder.containerView.findViewById<View>(R.id.itemLabel).visibility =
            if ((entity.cardData?.value2 ?: 0.0) > 0)
                View.VISIBLE else View.GONE
        entity.cardData?.value2?.let { calories ->
            holder.containerView.findViewById<TextView>(R.id.itemLabel).backgroundTintList =
                ColorStateList.valueOf(ResKit.forAttrColor(context, R.attr.windowBg_1))
            holder.containerView.findViewById<TextView>(R.id.itemLabel).setTextColor(ResKit.forAttrColor(context, R.attr.text_4))
            holder.containerView.findViewById<TextView>(R.id.itemLabel).text = buildString {
                // Above 1000, calories are divided and truncated, so 2500.0 becomes "2" plus
                // k_cal. Otherwise the raw Double is appended, so 850.0 shows as "850.0" plus cal.
                if (calories > 1000) append("${(calories / 1000).toInt()}").append(forString(R.string.k_cal))
                else append(calories).append(forString(R.string.cal))
            }
        }

        val parent = stepProgressBar.parent as? ViewGroup
        parent?.removeAllViews()
        // Colors and radius are set again on every bind, since the single bar instance is shared
        // by all step rows.
        stepProgressBar.progressBgPaint.color = forColor(R.color.label_unknown_bg)
        stepProgressBar.progressPaint.color = forColor(R.color.label_normal)
        stepProgressBar.setProgressRadius(15F)
        stepProgressBar.maxProgress = targetStep
        stepProgressBar.progress = totalStep
        holder.containerView.findViewById<FrameLayout>(R.id.itemChartLayout).addView(stepProgressBar)
        // centerLayoutParams is one instance shared by the temperature, blood sugar, lipid,
        // pressure and SpO2 bars, so the step bar takes a copy with its own height.
        stepProgressBar.layoutParams = FrameLayout.LayoutParams(centerLayoutParams).apply { height = UIKit.dp2px(context, 10) }
    }

    /**
     * SpO2 cards need list data even though the bar only uses gradeCode.
     */
    private fun buildSpo2hCard(holder: Holder, entity: CardModuleX) {
        if (entity.spo2hListVo.isNullOrEmpty()) return

        val itemLabel = holder.containerView.findViewById<TextView>(R.id.itemLabel)
        setItemLabelStyle(itemLabel, entity)

        val parent = spo2Bar.parent as? ViewGroup
        parent?.removeAllViews()
        // Indices run from worst to best: the two deepest low levels share 0, the first low level
        // is 1, and normal or good is 2. Any other code, including a missing cardData, gives -1.
        val value = when (entity.cardData?.gradeCode) {
            EnumSpo2hRaging.NORMAL.gradeCode,
            EnumSpo2hRaging.GOOD.gradeCode -> 2
            EnumSpo2hRaging.LOW_LEVEL1.gradeCode -> 1
            EnumSpo2hRaging.LOW_LEVEL2.gradeCode,
            EnumSpo2hRaging.LOW_LEVEL3.gradeCode -> 0
            else -> -1
        }

        spo2Bar.setBarList(StepIndicatorBar.spo2BarList, value = value)
        holder.containerView.findViewById<FrameLayout>(R.id.itemChartLayout).addView(spo2Bar)
        spo2Bar.layoutParams = centerLayoutParams
    }

    /**
     * The weight chart draws nothing without history, so it returns early and leaves the label
     * hidden.
     */
    private fun buildWeightCard(holder: Holder, entity: CardModuleX) {
        val list = entity.weightListVo
        if (list.isNullOrEmpty()) return

        val itemLabel = holder.containerView.findViewById<TextView>(R.id.itemLabel)
        setItemLabelStyle(itemLabel, entity)

        // The style is applied once, when the chart is created; later binds only refill its data.
        if (weightChart == null) {
            weightChart = LineChart(context)
            context.setHomeWeightChartStyle(weightChart!!)
        }

        weightChart?.run {
            val parent = parent as? ViewGroup
            parent?.removeAllViews()

            // The calendar base comes from the card's recordTime, not the list's, and needs that
            // time to be non-null.
            val zero = Calendar.getInstance().apply {
                timeInMillis = entity.recordTime!!
            }

            // This sorts the entity's weight list in place by record time before the chart is
            // filled.
            if (list.size > 1) {
                list.sortBy {
                    it.recordTime
                }
            }
            zero.fillHomeWeightChartData(list, context, this)
            holder.containerView.findViewById<FrameLayout>(R.id.itemChartLayout).addView(weightChart)
        }
    }

    /**
     * Unlike the SpO2, pressure and heart builders, this runs whenever fillContent gets past its
     * empty-data check, even without list data.
     */
    private fun buildTempCard(holder: Holder, entity: CardModuleX) {
        val itemLabel = holder.containerView.findViewById<TextView>(R.id.itemLabel)
        setItemLabelStyle(itemLabel, entity)

        val parent = tempBar.parent as? ViewGroup
        parent?.removeAllViews()
        // Low is 0 and normal is 1. Every grade code from HIGH1 through HIGH4 inclusive is 2, and
        // anything else is -1.
        val value = when (entity.cardData?.gradeCode) {
            EnumTempRaging.LOW.gradeCode -> 0
            EnumTempRaging.NORMAL.gradeCode -> 1
            in EnumTempRaging.HIGH1.gradeCode..EnumTempRaging.HIGH4.gradeCode -> 2
            else -> -1
        }
        tempBar.setBarList(StepIndicatorBar.tempBarList, value = value)
        holder.containerView.findViewById<FrameLayout>(R.id.itemChartLayout).addView(tempBar)
        tempBar.layoutParams = centerLayoutParams
    }

    private fun buildBsCard(holder: Holder, entity: CardModuleX) {
        val itemLabel = holder.containerView.findViewById<TextView>(R.id.itemLabel)
        setItemLabelStyle(itemLabel, entity)

        val parent = bsBar.parent as? ViewGroup
        parent?.removeAllViews()
        // Same banding as temperature: low 0, normal 1, and the inclusive
        // HIGH_LITTLE..HIGH_EXTREME range is 2.
        val value = when (entity.cardData?.gradeCode) {
            EnumBSRaging.LOW.gradeCode -> 0
            EnumBSRaging.NORMAL.gradeCode -> 1
            in EnumBSRaging.HIGH_LITTLE.gradeCode..EnumBSRaging.HIGH_EXTREME.gradeCode -> 2
            else -> -1
        }
        bsBar.setBarList(StepIndicatorBar.bsBarList, value = value)
        holder.containerView.findViewById<FrameLayout>(R.id.itemChartLayout).addView(bsBar)
        bsBar.layoutParams = centerLayoutParams
    }

    private fun buildBfCard(holder: Holder, entity: CardModuleX) {
        val itemLabel = holder.containerView.findViewById<TextView>(R.id.itemLabel)
        setItemLabelStyle(itemLabel, entity)

        // This replaces the analyseData text that setItemLabelStyle just set with the matching
        // grade's label. When no grade matches, the text becomes null, while the visibility and
        // colors from setItemLabelStyle remain.
        holder.containerView.findViewById<TextView>(R.id.itemLabel).text =
            EnumBFRaging.values()
                .firstOrNull { it.gradeCode == entity.cardData?.gradeCode }
                ?.labelRes
                ?.let { forString(it) }
        val parent = bfBar.parent as? ViewGroup
        parent?.removeAllViews()
        // Lipid indices start at 1: normal 1, middle 2, and high or extreme 3. No code here maps
        // to 0.
        val value = when (entity.cardData?.gradeCode) {
            EnumBFRaging.NORMAL.gradeCode -> 1
            EnumBFRaging.MIDDLE.gradeCode -> 2
            EnumBFRaging.HIGH.gradeCode,
            EnumBFRaging.EXTREME.gradeCode -> 3
            else -> -1
        }
        bfBar.setBarList(StepIndicatorBar.bfBarList, value = value)
        holder.containerView.findViewById<FrameLayout>(R.id.itemChartLayout).addView(bfBar)
        bfBar.layoutParams = centerLayoutParams
    }

    private fun buildBpCard(holder: Holder, entity: CardModuleX) {
        if (entity.bpListVo.isNullOrEmpty()) return

        val itemLabel = holder.containerView.findViewById<TextView>(R.id.itemLabel)
        setItemLabelStyle(itemLabel, entity)

        val parent = bpBar.parent as? ViewGroup
        parent?.removeAllViews()
        // Six bands, 0 for low through 5 for the third high level; good and normal share 1.
        val value = when (entity.cardData?.gradeCode) {
            EnumBPRaging.LOW.gradeCode -> 0
            EnumBPRaging.GOOD.gradeCode,
            EnumBPRaging.NORMAL.gradeCode -> 1
            EnumBPRaging.NORMAL_HIGH.gradeCode -> 2
            EnumBPRaging.HIGH_LEVEL1.gradeCode -> 3
            EnumBPRaging.HIGH_LEVEL2.gradeCode -> 4
            EnumBPRaging.HIGH_LEVEL3.gradeCode -> 5
            else -> -1
        }
        bpBar.setBarList(StepIndicatorBar.bpBarList, value = value)
        holder.containerView.findViewById<FrameLayout>(R.id.itemChartLayout).addView(bpBar)
        bpBar.layoutParams = centerLayoutParams
    }

    private fun buildHeartCard(holder: Holder, entity: CardModuleX) {
        val list = entity.hrListVo
        if (list.isNullOrEmpty()) return

        val itemLabel = holder.containerView.findViewById<TextView>(R.id.itemLabel)
        setItemLabelStyle(itemLabel, entity)

        if (heartChart == null) {
            heartChart = LineChart(context)
            context.setHomeHeartChartStyle(heartChart!!)
        }
        // Detaching from the previous parent clears every child of that row's slot, which is only
        // this chart there, because fillContent empties the slot before any builder adds to it.
        heartChart?.run {
            val parent = parent as? ViewGroup
            parent?.removeAllViews()

            // The base time comes from the first list entry as received. Unlike the weight card,
            // the heart list is not sorted here.
            val zero = Calendar.getInstance().apply {
                timeInMillis = list.first().recordTime!!
            }

            zero.fillHomeHeartChartData(list, context, this)
            holder.containerView.findViewById<FrameLayout>(R.id.itemChartLayout).addView(heartChart)
        }
    }

    /**
     * Full width, wrapped height, centered, with a 20dp top margin. The margin is converted from
     * dp once, when centerLayoutParams is first read.
     */
    private fun buildCenterTop20LayoutParams() =
        FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            .apply {
                gravity = Gravity.CENTER
                setMargins(0, UIKit.dp2px(context, 20), 0, 0)
            }

    /**
     * A healthStatusColor that is null or 0 hides the label, and 1 uses the normal colors. Any
     * other value, such as 2, uses label_error text on a label_error_bg tint.
     */
    private fun setItemLabelStyle(label: TextView, entity: CardModuleX) {
        label.text = entity.cardData?.analyseData
        label.visibility =
            if ((entity.cardData?.healthStatusColor ?: 0) == 0) View.GONE else View.VISIBLE
        val (textColorRes, bgColorRes) = if (entity.cardData?.healthStatusColor == 1) {
            R.color.label_normal to R.color.label_normal_bg
        } else {
            R.color.label_error to R.color.label_error_bg
        }
        label.setTextColor(forColor(textColorRes))
        label.backgroundTintList =
            ColorStateList.valueOf(forColor(bgColorRes))
    }

    /**
     * Every card type inflates the same row layout; the type argument is not consulted.
     */
    override fun setViewLayout(type: Int): Int {
        return R.layout.item_rv_home_health_card
    }
}
