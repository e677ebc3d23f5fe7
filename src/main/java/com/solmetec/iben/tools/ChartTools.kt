/*
 * Configures and fills the MPAndroidChart charts of the health screens. Period charts share one x
 * scale: periodX turns a reading's time into an x value, and setPeriodAxis fixes the axis to the
 * matching range, so each fill function calls setPeriodAxis before it sets data. The style
 * functions run once per chart. The fill functions replace the chart's data and then call
 * notifyDataSetChanged and invalidate so the chart redraws. Colours and texts come from the app's
 * resources through forColor and forString.
 */
package com.solmetec.iben.tools

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.github.mikephil.charting.charts.BarLineChartBase
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.charts.ScatterChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.data.ScatterData
import com.github.mikephil.charting.data.ScatterDataSet
import com.solmetec.iben.R
import com.solmetec.iben.entity.BloodPressure
import com.solmetec.iben.entity.BloodSugar
import com.solmetec.iben.entity.BsSummary
import com.solmetec.iben.entity.HeartRate
import com.solmetec.iben.entity.RiskItem
import com.solmetec.iben.view.DoubleMarkerLineChart
import java.util.Calendar

/**
 * Where a reading falls on a period chart's x axis: its hour of the day (calType 1), its day of the week from
 * Monday (7), of the month (30) or its month (12).
 */
fun periodX(time: Long, calType: Int): Float = Calendar.getInstance().run {
    // The calendar is a fresh default-zone instance, so x values follow the device's local time.
    timeInMillis = time
    // Any calType other than 1, 7 or 30 falls to the month branch. MONTH is zero-based there, so
    // January gives 1.
    when (calType) {
        // Minutes become a fraction of the hour: 13:30 gives 13.5.
        1 -> get(Calendar.HOUR_OF_DAY) + get(Calendar.MINUTE) / 60f
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7. Adding 5 and taking mod 7 turns Monday (2)
        // into 0 and Sunday (1) into 6.
        7 -> ((get(Calendar.DAY_OF_WEEK) + 5) % 7).toFloat()
        30 -> get(Calendar.DAY_OF_MONTH).toFloat()
        else -> get(Calendar.MONTH) + 1f
    }
}

/** Fixes the x axis to the whole period of [cal]: the day's hours, the week's days, the month's days or the months. */
fun BarLineChartBase<*>.setPeriodAxis(cal: Calendar, calType: Int) {
    // Day-of-month and month values start at 1, while hour and weekday values start at 0, as
    // periodX produces them.
    xAxis.setAxisMinimum(if (calType == 30 || calType == 12) 1f else 0f)
    xAxis.setAxisMaximum(
        when (calType) {
            // An upper bound of 24 leaves room for fractional hours up to 23:59.
            1 -> 24f
            7 -> 6f
            // This is the real length of cal's month, for example 29 for a leap-year February, so
            // points on the last day stay inside the axis.
            30 -> cal.getActualMaximum(Calendar.DAY_OF_MONTH).toFloat()
            else -> 12f
        }
    )
}

/** No description or legend, and the plain "no data" text. */
fun Chart<*>.setPlainStyle() {
    description.isEnabled = false
    legend.isEnabled = false
    // The texts come from the application's resources through forString and forColor, not from the
    // chart's context.
    setNoDataText(forString(R.string.no_data))
    setNoDataTextColor(forColor(R.color.text_4))
}

/** The head ring of a summary screen: no touch, no labels, a wide hole. */
fun PieChart.setHeadEvaluatePieChartStyle() {
    setPlainStyle()
    setTouchEnabled(false)
    setDrawEntryLabels(false)
    setDrawCenterText(false)
    isRotationEnabled = false
    // A hole of 80 percent leaves a thin ring. Callers that want a thicker ring set holeRadius
    // after this call.
    holeRadius = 80f
    transparentCircleRadius = 80f
}

/**
 * The head ring: each abnormal risk of the period in the error colour and the [riskCount] normal readings in
 * the normal colour; a grey ring when there are none.
 */
fun PieChart.fillHeadPieChartData(type: String? = null, ragingList: List<RiskItem>? = null, riskCount: Int = 0) {
    // Risks with a zero count are dropped so they take no slice. Each remaining risk becomes a
    // slice sized by its count.
    val entries = ragingList.orEmpty().filter { it.count > 0 }.map { PieEntry(it.count.toFloat(), it.name) }.toMutableList()
    // There is one error colour per risk slice, so colors stays index-aligned with entries as more
    // slices are appended.
    val colors = entries.map { forColor(R.color.label_error) }.toMutableList()
    // Example: risk counts 2 and 0 with riskCount 5 give two slices, 2 in the error colour and 5
    // in the normal colour.
    if (riskCount > 0) {
        entries.add(PieEntry(riskCount.toFloat(), forString(R.string.normal)))
        colors.add(forColor(R.color.label_normal))
    }
    // When nothing was counted, a single unit slice in the divider colour keeps the ring drawn.
    if (entries.isEmpty()) {
        entries.add(PieEntry(1f))
        colors.add(forColor(R.color.divider_1))
    }
    data = PieData(PieDataSet(entries, type.orEmpty()).apply {
        setDrawValues(false)
        this.colors = colors
    })
    // notifyDataSetChanged followed by invalidate makes the chart recompute with the new data and
    // redraw.
    notifyDataSetChanged()
    invalidate()
}

/**
 * Gives a blood-pressure line chart the plain style. scrollView is only checked for null, to
 * decide whether drags stay on the chart.
 */
fun setBloodPressureDailyChartStyle(context: Context, lineChart: LineChart, scrollView: NestedScrollView?) {
    lineChart.setPlainStyle()
    // Inside a scroll view, a drag on the chart picks points instead of scrolling the screen.
    if (scrollView != null) lineChart.interceptParentEvent()
    lineChart.setNoDataTextColor(ContextCompat.getColor(context, R.color.text_4))
}

/**
 * The systolic and diastolic lines of the period of [cal] (calType 1, 7, 30 or 12); each entry holds its
 * reading.
 */
fun fillBloodPressureChartData(cal: Calendar, list: List<BloodPressure>, context: Context, chart: DoubleMarkerLineChart, calType: Int) {
    // Builds one line from the same readings, taking one value from each through value. Both lines
    // share the x positions that periodX gives.
    fun line(value: (BloodPressure) -> Double, color: Int) =
        LineDataSet(list.map { Entry(periodX(it.recordTime, calType), value(it).toFloat(), it) }, "").apply {
            setColor(ContextCompat.getColor(context, color))
            setDrawValues(false)
        }
    chart.setPeriodAxis(cal, calType)
    // Systolic is the first data set, in the error colour, and diastolic is the second, in the
    // theme colour.
    chart.data = LineData(line({ it.avgSbp }, R.color.label_error), line({ it.avgDbp }, R.color.theme))
    chart.notifyDataSetChanged()
    chart.invalidate()
}

/** A heart-rate or HRV line chart in [scrollView]: a drag on the chart picks points instead of scrolling. */
fun Context.setHeartRateDailyChartStyle(chart: LineChart, scrollView: NestedScrollView) =
    setBloodPressureDailyChartStyle(this, chart, scrollView)

/** The plain look of a day's line: the theme colour, no values. */
fun Context.setLineStyle(set: LineDataSet) {
    set.setColor(ContextCompat.getColor(this, R.color.theme))
    set.setDrawValues(false)
}

/** The 10-minute slot of the day, 0 to 144, that [time] falls in. */
fun timeInMillisToDayPosition(time: Long, dayStart: Long): Int = ((time - dayStart) / 600_000L).toInt().coerceIn(0, 144)

/** The average heart rate of the period of [cal] (calType 1, 7, 30 or 12); each entry holds its reading. */
fun fillHeartRateChartData(cal: Calendar, context: Context, list: List<HeartRate>, chart: LineChart, calType: Int) {
    // The axis is fixed before the data is set, so the whole period shows even when the readings
    // cover only part of it.
    chart.setPeriodAxis(cal, calType)
    chart.data = LineData(LineDataSet(list.map { Entry(periodX(it.recordTime, calType), it.avgValue.toFloat(), it) }, "")
        .also { context.setLineStyle(it) })
    chart.notifyDataSetChanged()
    chart.invalidate()
}

/** A day's heart rate over its hours. */
fun Calendar.fillHeartRateDailyChartData(list: List<HeartRate>, context: Context, chart: LineChart) =
    fillHeartRateChartData(this, context, list, chart, 1)

/** A small ring of normal against abnormal results. */
fun setHomePPgPieChartStyle(context: Context, chart: PieChart) {
    chart.setHeadEvaluatePieChartStyle()
    chart.setNoDataTextColor(ContextCompat.getColor(context, R.color.text_4))
    // A hole smaller than the head style's 80 makes the ring thicker.
    chart.holeRadius = 60f
}

/** The first entry in the normal colour, the second in the error colour. */
fun fillHomePPgPieChartData(entries: MutableList<PieEntry>, chart: PieChart) {
    // Colours go by position, so callers must put the normal count first and the abnormal count
    // second.
    chart.data = PieData(PieDataSet(entries, "").apply {
        setDrawValues(false)
        colors = listOf(forColor(R.color.label_normal), forColor(R.color.label_error))
    })
    chart.notifyDataSetChanged()
    chart.invalidate()
}

/** The ring of a day's ECG results by grade. */
fun Context.setEcgCountPieChartStyle(chart: PieChart) {
    chart.setHeadEvaluatePieChartStyle()
    chart.setNoDataTextColor(ContextCompat.getColor(this, R.color.text_4))
    chart.holeRadius = 60f
}

/** A period's blood-sugar dots in [scrollView]: a drag on the chart picks points instead of scrolling. */
fun setBloodSugarMultiDaysChartStyle(context: Context, chart: ScatterChart, scrollView: NestedScrollView) {
    chart.setPlainStyle()
    chart.interceptParentEvent()
    chart.setNoDataTextColor(ContextCompat.getColor(context, R.color.text_4))
}

/**
 * The blood-sugar dots of the period of [cal] (calType 7, 30 or 12), each in the colour of its range (below
 * 3.9 low, above 7.8 high); each entry holds its reading.
 */
fun fillBloodSugarMultiDaysChartData(context: Context, cal: Calendar, calType: Int, list: List<BloodSugar>, chart: ScatterChart) {
    chart.setPeriodAxis(cal, calType)
    // An empty list sets no data, so the chart shows its no-data text instead of an empty axis.
    chart.data = if (list.isEmpty()) null else ScatterData(ScatterDataSet(list.map { Entry(periodX(it.recordTime, calType), it.ghb.toFloat(), it) }, "").apply {
        setDrawValues(false)
        // There is one colour per reading, in list order, so each dot keeps its own colour.
        // Example: 3.5 is low, 7.8 is still normal and 8.0 is high.
        colors = list.map {
            ContextCompat.getColor(context, if (it.ghb < 3.9) R.color.label_warning else if (it.ghb > 7.8) R.color.label_error else R.color.label_normal)
        }
    })
    chart.notifyDataSetChanged()
    chart.invalidate()
}

/** The ring of low, normal and high readings; with a period chosen, the share in range shows in its centre. */
fun setBloodSugarPieChartStyle(context: Context, chart: PieChart, periodSelected: Boolean = false) {
    chart.setHeadEvaluatePieChartStyle()
    chart.setNoDataTextColor(ContextCompat.getColor(context, R.color.text_4))
    chart.holeRadius = 60f
    // The head style turned the centre text off, and this turns it back on only when a period is
    // chosen.
    chart.setDrawCenterText(periodSelected)
}

/**
 * Fills the ring with the low, normal and high counts in that order and writes the normal share
 * into the centre text.
 */
fun fillBloodSugarPieChartData(summary: BsSummary, chart: PieChart) {
    val total = summary.lowCount + summary.normalCount + summary.highCount
    // Integer division rounds down: 2 low, 6 normal and 2 high give "60%", while 2 of 3 normal
    // gives "66%".
    chart.centerText = if (total == 0) "--" else "${summary.normalCount * 100 / total}%"
    // With no readings, a single grey unit slice keeps the ring drawn.
    chart.data = PieData(PieDataSet(
        if (total == 0) listOf(PieEntry(1f)) else listOf(summary.lowCount, summary.normalCount, summary.highCount).map { PieEntry(it.toFloat()) },
        ""
    ).apply {
        setDrawValues(false)
        // Colours follow the entry order: warning for low, normal, and error for high.
        colors = if (total == 0) listOf(forColor(R.color.divider_1))
        else listOf(forColor(R.color.label_warning), forColor(R.color.label_normal), forColor(R.color.label_error))
    })
    chart.notifyDataSetChanged()
    chart.invalidate()
}
