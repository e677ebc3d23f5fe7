package com.solmetec.iben.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.solmetec.iben.R

/**
 * A row of risk steps, from normal to high; the step of the current level is marked.
 */
class StepIndicatorBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** The steps, from normal to high. */
    val bfStepList: List<TextView> = listOf(R.string.step_normal, R.string.step_low, R.string.step_middle, R.string.step_high).map {
        TextView(context).apply {
            setText(it)
            gravity = Gravity.CENTER
            setPadding(0, 16, 0, 16)
            addView(this, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    /** Marks step [index] of [steps], counted from 1; any other index marks none. */
    fun setIndicatorBar(steps: List<TextView>, index: Int) {
        steps.forEachIndexed { i, step ->
            val marked = i == index - 1
            step.setBackgroundResource(if (marked) R.color.theme else R.color.divider_1)
            step.setTextColor(context.getColor(if (marked) R.color.white else R.color.text_4))
        }
    }
}
