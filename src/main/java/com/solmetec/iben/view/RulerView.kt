/*
 * Keeps a snapped currentValue. setValue sets the range and the step, and each drag moves the
 * value by whole ticks; both go through moveTo, which snaps the value, notifies the listener and
 * redraws. onDraw places each tick by its distance from currentValue, measured from the centre
 * line.
 */
package com.solmetec.iben.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.solmetec.iben.R
import com.solmetec.iben.tools.forColor
import kotlin.math.roundToInt

/**
 * A horizontal ruler dragged sideways to pick a value: a tick each step, a long tick every tenth, the value under
 * the centre line.
 */
class RulerView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var minValue = 0f
    private var maxValue = 100f
    private var per = 1f
    private var perCount = 10
    /**
     * There are 10 dp between ticks, which is also the drag distance for one step.
     */
    private val tickSpace = resources.displayMetrics.density * 10
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = resources.displayMetrics.density }
    var onValueChangedListener: ((Float) -> Unit)? = null
    private var lastX = 0f

    var currentValue = 0f
        private set

    /**
     * The JVM name keeps this method from clashing with the property setter of
     * onValueChangedListener, which has the same signature.
     */
    @JvmName("setOnValueChangedBlock")
    fun setOnValueChangedListener(listener: (Float) -> Unit) {
        onValueChangedListener = listener
    }

    /** From [min] to [max] in steps of [per], starting at [value]; every [perCount]th tick is long. */
    fun setValue(min: Float, max: Float, value: Float, per: Float, perCount: Int) {
        minValue = min
        maxValue = max
        this.per = per
        this.perCount = perCount
        moveTo(value)
    }

    private fun moveTo(value: Float) {
        // Clamps the value, then rounds it to a whole number of steps from min: with min 30 and
        // per 0.5, a value of 65.3 is 70.6 steps, which rounds to 71, giving 65.5.
        currentValue = (((value.coerceIn(minValue, maxValue) - minValue) / per).roundToInt() * per + minValue)
        // The listener fires on every call, including from setValue and when the value is
        // unchanged.
        onValueChangedListener?.invoke(currentValue)
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> lastX = event.x
            MotionEvent.ACTION_MOVE -> {
                // Dragging left raises the value. toInt drops partial ticks, and lastX moves by
                // whole ticks only, so the remainder carries to the next move: 45 px left with 20
                // px ticks gives 2 steps and carries 5 px.
                val steps = ((lastX - event.x) / tickSpace).toInt()
                if (steps != 0) {
                    lastX -= steps * tickSpace
                    moveTo(currentValue + steps * per)
                }
            }
        }
        // Taking every event keeps move events arriving after ACTION_DOWN.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val centre = width / 2f
        paint.color = forColor(R.color.text_4)
        var value = minValue
        while (value <= maxValue) {
            val x = centre + (value - currentValue) / per * tickSpace
            if (x in 0f..width.toFloat()) {
                // Long ticks are counted from min, not from zero.
                val long = ((value - minValue) / per).roundToInt() % perCount == 0
                canvas.drawLine(x, 0f, x, height * if (long) 0.6f else 0.3f, paint)
            }
            value += per
        }
        paint.color = forColor(R.color.theme)
        canvas.drawLine(centre, 0f, centre, height * 0.8f, paint)
    }
}
