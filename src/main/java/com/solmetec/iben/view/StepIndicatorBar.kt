package com.solmetec.iben.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import com.solmetec.iben.R
import com.solmetec.iben.tools.forColor

/**
 * A row of coloured segments, one per grade, with a mark over the segment of the current grade.
 */
class StepIndicatorBar(context: Context) : View(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var barList: List<Int> = emptyList()

    /** The index of the marked segment; -1 marks none. */
    var value = -1
        private set

    /** Shows one segment per colour of [list], and marks segment [value]. */
    fun setBarList(list: List<Int>, value: Int) {
        barList = list
        this.value = value
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), (resources.displayMetrics.density * 16).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        if (barList.isEmpty()) return
        val gap = resources.displayMetrics.density * 2
        val part = (width - gap * (barList.size - 1)) / barList.size
        val top = height / 2f
        barList.forEachIndexed { index, color ->
            val left = index * (part + gap)
            paint.color = forColor(color)
            rect.set(left, top, left + part, height.toFloat())
            canvas.drawRoundRect(rect, top / 2, top / 2, paint)
            if (index == value) canvas.drawCircle(left + part / 2, top / 2, top / 2, paint)
        }
    }

    companion object {
        val tempBarList = listOf(R.color.label_warning, R.color.label_normal, R.color.label_error)
        val bsBarList = listOf(R.color.label_warning, R.color.label_normal, R.color.label_error)
        val bfBarList = listOf(R.color.label_unknown, R.color.label_normal, R.color.label_warning, R.color.label_error)
        val bpBarList = listOf(R.color.label_warning, R.color.label_normal, R.color.label_warning, R.color.label_error, R.color.label_error, R.color.label_error)
        val spo2BarList = listOf(R.color.label_error, R.color.label_warning, R.color.label_normal)
    }
}
