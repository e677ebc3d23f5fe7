/*
 * Stores a stage string with setSleepCurve and draws it as equal-width slices across the view, one
 * per character, from left to right.
 */
package com.solmetec.iben.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import com.solmetec.iben.R
import com.solmetec.iben.tools.forColor

/**
 * A night's sleep as a strip: one slice a minute, coloured by its stage ("0" deep, "1" light, "2" awake, "3" REM).
 */
class SleepBar(context: Context) : View(context) {

    private val paint = Paint()
    private var curve = ""

    /** The time the night began and ended, in ms. */
    var sleepDown = 0L
        private set
    var sleepUp = 0L
        private set

    fun setSleepCurve(curve: String, sleepDown: Long, sleepUp: Long) {
        this.curve = curve
        this.sleepDown = sleepDown
        this.sleepUp = sleepUp
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // An empty curve leaves the view blank.
        if (curve.isEmpty()) return
        // For example, 480 characters on a 960 px view make 2 px slices.
        val slice = width.toFloat() / curve.length
        // Any character other than '0', '1' or '3' is drawn in the awake colour.
        curve.forEachIndexed { index, stage ->
            paint.color = forColor(
                when (stage) {
                    '0' -> R.color.sleep_deep
                    '1' -> R.color.sleep_light
                    '3' -> R.color.sleep_rem
                    else -> R.color.sleep_awake
                }
            )
            canvas.drawRect(index * slice, 0f, (index + 1) * slice, height.toFloat(), paint)
        }
    }
}
