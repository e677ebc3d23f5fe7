/*
 * Paints a filled circle in the current text colour at the left edge, inside padding that the view
 * reserves for it.
 */
package com.solmetec.iben.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text with a dot of its text colour before its first line, as a legend entry.
 */
class PointTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val radius = 4 * resources.displayMetrics.density

    init {
        // The left padding is three radii: the dot's two-radius width plus one radius of gap. At
        // density 2 the radius is 8 px and the padding 24 px.
        setPadding((radius * 3).toInt(), paddingTop, paddingRight, paddingBottom)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = currentTextColor
        canvas.drawCircle(radius, paddingTop + lineHeight / 2f, radius, paint)
    }
}
