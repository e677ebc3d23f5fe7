/*
 * Draws one coloured band per entry of steps across the width, and a dot centred on the selected
 * band. setIndicatorBar stores both and redraws, and onDraw reads only those two fields.
 */
package com.solmetec.iben.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.solmetec.iben.R
import com.solmetec.iben.tools.forColor

/**
 * A bar of bands, one per step, with a dot on the selected band: the BMI bands from under 18.5 to 40 and over.
 */
class DotIndicatorBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /** The BMI bands' upper bounds; the last band has none. */
    val bmiStepList = listOf("18.5", "25", "30", "35", "40", "")

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Each band's colour is picked by its position; with more than six steps the colours repeat
     * from the start.
     */
    private val bandColors = intArrayOf(R.color.theme, R.color.label_normal, R.color.label_warning, R.color.label_warning, R.color.label_error, R.color.label_error)

    var steps: List<*> = emptyList<Any>()
        private set

    /** The band the dot is on, -1 for none. */
    var selectedIndex = -1
        private set

    fun setIndicatorBar(steps: List<*>, selectedIndex: Int) {
        this.steps = steps
        this.selectedIndex = selectedIndex
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (steps.isEmpty()) return
        // For example, a width of 600 with 6 steps gives bands 100 px wide; the bar fills the
        // middle third of the height.
        val band = width / steps.size.toFloat()
        val barTop = height / 3f
        steps.indices.forEach {
            paint.color = forColor(bandColors[it % bandColors.size])
            // The -2 leaves a 2 px gap before the next band.
            canvas.drawRect(it * band, barTop, (it + 1) * band - 2, barTop * 2, paint)
        }
        // An index of -1, or any index outside steps, draws no dot.
        if (selectedIndex in steps.indices) {
            paint.color = forColor(R.color.text_1)
            // The radius is a third of the height, so the dot reaches a sixth of the height past
            // each edge of the bar; band 2 of 6 at width 600 puts it at x 250.
            canvas.drawCircle((selectedIndex + 0.5f) * band, height / 2f, height / 3f, paint)
        }
    }
}
