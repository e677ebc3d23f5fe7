/*
 * Draws, over the chart, a grey vertical line at the selected x and a ring in each data set's
 * colour around every entry at that x. The selection reaches markedX only through the wrapper that
 * setOnChartValueSelectedListener installs, which then passes each event on.
 */
package com.solmetec.iben.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

/**
 * A line chart that marks, at the tapped x, the point of every line: both values of a reading at once.
 */
class DoubleMarkerLineChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LineChart(context, attrs) {

    /**
     * The x of the selected entry; null when nothing is selected, in which case onDraw adds
     * nothing.
     */
    private var markedX: Float? = null
    private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 3f }

    override fun setOnChartValueSelectedListener(listener: OnChartValueSelectedListener?) {
        // Markers follow selections only once this has been called, even with a null listener,
        // because the wrapper is what records markedX.
        super.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                markedX = e?.x
                invalidate()
                listener?.onValueSelected(e, h)
            }

            override fun onNothingSelected() {
                markedX = null
                invalidate()
                listener?.onNothingSelected()
            }
        })
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val x = markedX ?: return
        val sets = data?.dataSets ?: return
        markerPaint.color = 0xFF9E9E9E.toInt()
        canvas.drawLine(px(x), 0f, px(x), height.toFloat(), markerPaint)
        for (set in sets) {
            markerPaint.color = set.color
            // Entries are matched to the selected x by exact float equality, so a set with no
            // entry at that x gets no ring.
            set.entries.filter { it.x == x }.forEach { canvas.drawCircle(px(it.x), py(it.y), 12f, markerPaint) }
        }
    }
}
