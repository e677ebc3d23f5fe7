/*
 * Fills its bounds with a rounded rectangle in light grey at high alpha.
 */
package com.solmetec.iben.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * A rounded, almost opaque veil over the content behind it, which it hides.
 */
class RoundBlurView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xEEF5F5F5.toInt() }

    override fun onDraw(canvas: Canvas) {
        // The corner radius is 8 dp in pixels, for example 16 px at density 2.
        val radius = 8 * resources.displayMetrics.density
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius, radius, paint)
    }
}
