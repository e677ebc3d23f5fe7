package com.solmetec.iben.tools

import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.solmetec.iben.R
import com.solmetec.iben.entity.RiskItem

/** The ring of a summary's head: no labels, no values, no centre text. */
fun PieChart.setHeadEvaluatePieChartStyle() {
    description.isEnabled = false
    legend.isEnabled = false
    setDrawEntryLabels(false)
    setDrawCenterText(false)
    setTouchEnabled(false)
    isRotationEnabled = false
    holeRadius = 70f
    transparentCircleRadius = 0f
}

/**
 * The period's evaluations of [code]: a red slice per abnormal risk and a green one for the normal ones; with
 * none, a grey ring.
 */
fun PieChart.fillHeadPieChartData(code: String = "", abnormalRiskList: List<RiskItem>? = null, normalCount: Int = 0) {
    val counts = abnormalRiskList.orEmpty().filter { it.count > 0 }.map { it.count.toFloat() } +
        listOfNotNull(normalCount.takeIf { it > 0 }?.toFloat())
    val colorList = abnormalRiskList.orEmpty().filter { it.count > 0 }.map { forColor(R.color.label_error) } +
        listOfNotNull(forColor(R.color.label_normal).takeIf { normalCount > 0 })
    data = PieData(PieDataSet(counts.ifEmpty { listOf(1f) }.map { PieEntry(it) }, code).apply {
        setDrawValues(false)
        colors = ArrayList(colorList.ifEmpty { listOf(forColor(R.color.text_4)) })
    })
    notifyDataSetChanged()
    invalidate()
}
