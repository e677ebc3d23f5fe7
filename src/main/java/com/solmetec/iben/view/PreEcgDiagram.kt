/*
 * Draws a pink millimetre grid and then a trace of the stored samples. setData converts the
 * samples and stores them, then asks for a new layout as well as a redraw, because the width can
 * depend on the data.
 */
package com.solmetec.iben.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * An ECG trace on paper of 5 mm squares: its samples left to right at 25 mm/s (spread over the width when the
 * rate is unknown), the lowest value at the bottom and the highest at the top. Without a fixed width it is as
 * wide as the whole trace.
 */
class PreEcgDiagram(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val gridPaint = Paint().apply { color = 0xFFF4C7C7.toInt() }
    private val tracePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFF212121.toInt()
        style = Paint.Style.STROKE
        strokeWidth = 2f
    }
    /**
     * Pixels per millimetre, from the screen's horizontal dpi and 25.4 mm per inch.
     */
    private val mm get() = resources.displayMetrics.xdpi / 25.4f

    var frequency = 0
        private set
    var points: List<Float> = emptyList()
        private set

    fun clearData() = setData(0, emptyList<Float>())

    /** Shows [points], numbers sampled at [frequency] Hz (0 when unknown). */
    fun setData(frequency: Int, points: List<*>) {
        this.frequency = frequency
        this.points = points.map { (it as Number).toFloat() }
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The width is set from the data only when the parent leaves it open and the rate is
        // known: 500 samples at 250 Hz last 2 s, which is 50 mm.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED && frequency > 0)
            setMeasuredDimension((points.size * 25 * mm / frequency).toInt(), measuredHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val square = 5 * mm
        var x = 0f
        while (x <= width) canvas.drawLine(x, 0f, x, height.toFloat(), gridPaint).also { x += square }
        var y = 0f
        while (y <= height) canvas.drawLine(0f, y, width.toFloat(), y, gridPaint).also { y += square }
        // With fewer than two samples only the grid is drawn.
        if (points.size < 2) return
        // At 250 Hz each sample advances 0.1 mm; with no rate, the samples are spread so that the
        // last one lands on the right edge.
        val step = if (frequency > 0) 25 * mm / frequency else width / (points.size - 1f)
        val min = points.minOrNull()!!
        // A floor on the span keeps a flat trace from dividing by zero; such a trace runs along
        // the bottom.
        val span = (points.maxOrNull()!! - min).coerceAtLeast(1e-6f)
        val path = Path()
        points.forEachIndexed { i, v ->
            val py = height - (v - min) / span * height
            if (i == 0) path.moveTo(0f, py) else path.lineTo(i * step, py)
        }
        canvas.drawPath(path, tracePaint)
    }
}
