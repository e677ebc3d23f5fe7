/*
 * Scales time so that the earliest sleepDown sits at the left edge and the latest sleepUp at the
 * right. It then draws one bar per segment, in one of four rows chosen by stage.
 */
package com.solmetec.iben.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.solmetec.iben.entity.SleepSegment

/**
 * A night drawn from its first fall-asleep to its last wake-up: each stretch a bar across its time, deeper
 * stages lower and darker (deep, light, REM, awake).
 */
class SleepDiagram(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val stageColors = intArrayOf(0xFF3949AB.toInt(), 0xFF7986CB.toInt(), 0xFF26A69A.toInt(), 0xFFFFB74D.toInt())

    var segments: List<SleepSegment> = emptyList()
        private set

    /** Shows [list], in the order given; an empty list clears the diagram. */
    fun setData(list: List<SleepSegment>) {
        // Stores a copy, so later changes to the caller's list do not reach the drawing.
        segments = list.toList()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (segments.isEmpty() || width == 0) return
        val start = segments.minOf { it.sleepDown }
        // The span is at least 1 ms, so segments that all share one instant do not divide by zero.
        val span = (segments.maxOf { it.sleepUp } - start).coerceAtLeast(1).toFloat()
        val row = height / 4f
        segments.forEach {
            // A sleepType of 1 to 4 maps to stages 0 to 3; any other value is clamped to the
            // nearer end.
            val stage = (it.sleepType - 1).coerceIn(0, 3)
            paint.color = stageColors[stage]
            // Stage 0 goes in the bottom row: at a height of 200 each row is 50 px, and that row
            // starts at 150.
            val top = (3 - stage) * row
            canvas.drawRect((it.sleepDown - start) / span * width, top, (it.sleepUp - start) / span * width, top + row, paint)
        }
    }
}
