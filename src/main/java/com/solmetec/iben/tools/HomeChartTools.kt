/*
 * Sets up and fills the small line charts on the home cards for heart rate and weight. Both kinds
 * share one private style and one private fill, and they differ only in line colour. The receiver
 * calendar of the fill is the x origin, so each point's x is its hours after that moment.
 */
package com.solmetec.iben.tools

import android.content.Context
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.solmetec.iben.R
import com.solmetec.iben.entity.TimedValue
import java.util.Calendar

/** A home card's small line chart: no axes, legend or touch, just the line. */
private fun setHomeLineChartStyle(chart: LineChart) {
    chart.description.isEnabled = false
    chart.legend.isEnabled = false
    chart.setTouchEnabled(false)
    chart.xAxis.isEnabled = false
    chart.axisLeft.isEnabled = false
    chart.axisRight.isEnabled = false
}

/**
 * Heart and weight cards share the same look, and the context receiver plays no part in it.
 */
fun Context.setHomeHeartChartStyle(chart: LineChart) = setHomeLineChartStyle(chart)

fun Context.setHomeWeightChartStyle(chart: LineChart) = setHomeLineChartStyle(chart)

/** Plots [list] against the hours since this calendar's time, in [color]. */
private fun Calendar.fillHomeLineChartData(list: List<TimedValue>, color: Int, chart: LineChart) {
    // Readings that lack a time or a value are dropped, which is what lets the !! below hold.
    val entries = list.filter { it.recordTime != null && it.value != null }.map {
        // Example: a reading 90 minutes after the calendar's time gets x 1.5. Readings before that
        // time get a negative x.
        Entry((it.recordTime!! - timeInMillis) / 3_600_000f, it.value!!.toFloat())
    }
    chart.data = LineData(LineDataSet(entries, "").apply {
        setColor(color)
        setDrawValues(false)
        // With no fill and no point circles, only the bare line is drawn.
        setDrawFilled(false)
        setDrawCircles(false)
    })
    chart.notifyDataSetChanged()
    chart.invalidate()
}

fun Calendar.fillHomeHeartChartData(list: List<TimedValue>, context: Context, chart: LineChart) =
    fillHomeLineChartData(list, forColor(R.color.label_error), chart)

fun Calendar.fillHomeWeightChartData(list: List<TimedValue>, context: Context, chart: LineChart) =
    fillHomeLineChartData(list, forColor(R.color.theme), chart)
