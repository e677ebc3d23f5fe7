/*
 * Styles and fills MPAndroidChart charts for the health screens. The public style functions all
 * end in setDataStyle, and pie charts are also set up as rings. The fill functions turn records
 * into (value, record) pairs and pass them to fillBars or fillLine, which place each pair at its
 * period x, set the period axis and redraw. Pie data goes through fillSlices as plain values with
 * a fixed colour list. Every fill replaces the chart's data entirely.
 */
package com.solmetec.iben.tools

import android.app.Activity
import androidx.core.widget.NestedScrollView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.solmetec.iben.R
import com.solmetec.iben.entity.SleepDurationStatistics
import com.solmetec.iben.entity.SleepSegment
import com.solmetec.iben.entity.SleepStatisticVo
import com.solmetec.iben.entity.Spo2h
import com.solmetec.iben.entity.Sport
import com.solmetec.iben.entity.Temperature
import com.solmetec.iben.entity.WeightItem
import com.solmetec.iben.view.SleepDiagram
import java.util.Calendar

/*
 * Charts of sleep, SpO2, steps, distance, temperature and weight. A period's points sit on the x axis by their
 * place in it: the hour of a day (type 1), the day of a week (7) or month (30), the month of a year (12); each
 * entry carries its record as data.
 */

private val sleepColors = listOf(0xFF3949AB.toInt(), 0xFF7986CB.toInt(), 0xFF26A69A.toInt())

/** The five rows of the sleep item list: total, deep, light, REM and wakes. */
fun SleepDurationStatistics.toListStructure(): MutableList<SleepStatisticVo> = mutableListOf(
    SleepStatisticVo(1, forString(R.string.sleep_total), this),
    SleepStatisticVo(2, forString(R.string.sleep_deep), this),
    SleepStatisticVo(3, forString(R.string.sleep_light), this),
    SleepStatisticVo(4, forString(R.string.sleep_rem), this),
    SleepStatisticVo(5, forString(R.string.sleep_wake), this),
)

/** The plain style, with touches on the chart kept from the scrolling page. */
private fun Chart<*>.setDataStyle() {
    setPlainStyle()
    interceptParentEvent()
}

/**
 * notifyDataSetChanged makes the chart recompute its ranges from the current data and axis, and
 * invalidate then asks for a draw. Without the first, old ranges can stay.
 */
private fun Chart<*>.redraw() {
    notifyDataSetChanged()
    invalidate()
}

/**
 * Shared by every bar fill. Each pair is (height, record), and the record also supplies the time
 * used for x.
 */
private fun BarChart.fillBars(calendar: Calendar, type: Int, points: List<Pair<Float, Any>>) {
    // The data set label is empty and values are not drawn over the bars.
    data = BarData(BarDataSet(points.map { BarEntry(periodX(timeOf(it.second), type), it.first, it.second) }, "").apply {
        color = forColor(R.color.theme)
        setDrawValues(false)
    })
    // The axis is set after the data and before redraw, so the recomputation takes it into
    // account.
    setPeriodAxis(calendar, type)
    redraw()
}

private fun LineChart.fillLine(calendar: Calendar, type: Int, points: List<Pair<Float, Any>>) {
    // The same path as fillBars, drawn as a line with no filled area under it.
    data = LineData(LineDataSet(points.map { Entry(periodX(timeOf(it.second), type), it.first, it.second) }, "").apply {
        color = forColor(R.color.theme)
        setDrawValues(false)
        setDrawFilled(false)
    })
    setPeriodAxis(calendar, type)
    redraw()
}

/**
 * Only these five record types carry a time; anything else sits at time 0.
 */
private fun timeOf(record: Any): Long = when (record) {
    is SleepDurationStatistics -> record.recordTime
    is Spo2h -> record.recordTime
    is Sport -> record.recordTime
    is Temperature -> record.recordTime
    is WeightItem -> record.recordTime
    else -> 0L
}

/**
 * Colours pair with values by position, so the first colour goes to the first value.
 */
private fun PieChart.fillSlices(values: List<Float>, colorList: List<Int>) {
    data = PieData(PieDataSet(values.map { PieEntry(it) }, "").apply {
        setDrawValues(false)
        colors = ArrayList(colorList)
    })
    redraw()
}

/**
 * holeRadius is a percent of the radius, so the ring is the outer 40 %. A transparentCircleRadius
 * of 0 removes the translucent band, and turning rotation off keeps the ring still.
 */
private fun PieChart.setRingStyle() {
    setDataStyle()
    setDrawEntryLabels(false)
    setDrawCenterText(false)
    isRotationEnabled = false
    holeRadius = 60f
    transparentCircleRadius = 0f
}

fun setSleepDurationMultiDaysChartStyle(chart: BarChart, scrollView: NestedScrollView) = chart.setDataStyle()

/**
 * Ring filled by fillSleepDurationPieChartData with deep, light and REM in sleepColors order; wake
 * time gets no slice.
 */
fun setSleepDurationPieChartStyle(chart: PieChart) = chart.setRingStyle()

/** The night's stretches into [diagram]; precision and the last flag do not change a plain diagram. */
fun fillSleepDurationDailyChartData(isPrecision: Boolean, segments: MutableList<SleepSegment>, diagram: SleepDiagram, animate: Boolean) =
    diagram.setData(segments)

/** Deep, light and REM shares of the sleep. */
fun fillSleepDurationPieChartData(statistics: SleepDurationStatistics, chart: PieChart) = chart.fillSlices(
    listOf(statistics.deepSleepTime, statistics.lowSleepTime, statistics.remSleepTime).map { it.toFloat() }, sleepColors
)

/**
 * Each bar is allSleepTime divided by 3600, so 27000 draws a bar 7.5 high.
 */
fun fillSleepDurationMultiDaysChartData(calendar: Calendar, list: List<SleepDurationStatistics>, type: Int, activity: Activity, chart: BarChart) =
    chart.fillBars(calendar, type, list.map { it.allSleepTime / 3600f to it })

fun setSpo2hDailyChartStyle(chart: BarChart, scrollView: NestedScrollView) = chart.setDataStyle()

/**
 * Filled by fillXtSpo2hPieChartData with counts of readings, not averages. Readings 97, 93, 93 and
 * 88 give slices 1, 2 and 1; exactly 95 counts in the first band and exactly 90 in the middle one.
 */
fun setXtSpo2hPieChartStyle(chart: PieChart) = chart.setRingStyle()

/**
 * Called on the calendar of the period shown; each bar's height is the record's avgValue.
 */
fun Calendar.fillSpo2hChartData(activity: Activity, list: MutableList<Spo2h>, dateType: Int, chart: BarChart) =
    chart.fillBars(this, dateType, list.map { it.avgValue.toFloat() to it })

/** Readings at 95 % or more, from 90 to 95, and under 90. */
fun List<Spo2h>.fillXtSpo2hPieChartData(chart: PieChart) = chart.fillSlices(
    listOf(count { it.avgValue >= 95 }, count { it.avgValue >= 90 && it.avgValue < 95 }, count { it.avgValue < 90 }).map { it.toFloat() },
    listOf(forColor(R.color.label_normal), forColor(R.color.label_warning), forColor(R.color.label_error))
)

/**
 * Steps are shown as bars and distance as a line, both given the same style.
 */
fun setSportMultiDaysChartStyle(activity: Activity, chart: BarChart, scrollView: NestedScrollView) = chart.setDataStyle()

fun setDistanceMultiDaysChartStyle(activity: Activity, chart: LineChart, scrollView: NestedScrollView) = chart.setDataStyle()

/**
 * Bar height is the step count.
 */
fun fillSportMultiDaysChartData(calendar: Calendar, list: List<Sport>, type: Int, activity: Activity, chart: BarChart) =
    chart.fillBars(calendar, type, list.map { it.step.toFloat() to it })

/**
 * Line height is the distance as recorded.
 */
fun fillDistanceMultiDaysChartData(calendar: Calendar, list: List<Sport>, type: Int, activity: Activity, chart: LineChart) =
    chart.fillLine(calendar, type, list.map { it.distance.toFloat() to it })

/**
 * Either overload gives the same style; this one also accepts a null scrollView.
 */
fun setXtTemperatureDailyChartStyle(chart: LineChart, scrollView: NestedScrollView?) = chart.setDataStyle()

fun setXtTemperatureDailyChartStyle(activity: Activity, chart: LineChart, scrollView: NestedScrollView) = chart.setDataStyle()

/**
 * Always placed by hour of day (type 1), whatever period the calendar is on.
 */
fun fillXtTemperatureDailyChartData(calendar: Calendar, list: List<Temperature>, activity: Activity, chart: LineChart) =
    chart.fillLine(calendar, 1, list.map { it.avgValue.toFloat() to it })

/**
 * The same line as the daily one, placed by the caller's period type.
 */
fun fillXtTemperatureMultiDaysChartData(calendar: Calendar, list: List<Temperature>, type: Int, activity: Activity, chart: LineChart) =
    chart.fillLine(calendar, type, list.map { it.avgValue.toFloat() to it })

fun setWeightLineChartStyle(activity: Activity, chart: LineChart, scrollView: NestedScrollView) = chart.setDataStyle()

/**
 * Here type comes last, unlike in the other fills.
 */
fun fillWeightLineChartData(calendar: Calendar, list: MutableList<WeightItem>, activity: Activity, chart: LineChart, type: Int) =
    chart.fillLine(calendar, type, list.map { it.weight.toFloat() to it })

/** A target line at [value] kg, labelled [label]. */
fun buildWeightTargetLimitLine(value: Float, label: String, activity: Activity) = LimitLine(value, label).apply {
    // Only the colour is set; width and label position keep the library's defaults.
    lineColor = forColor(R.color.label_warning)
}
