/*
 * Builds one equal-width TextView per string resource and colours them so that only the marked
 * step has the theme background and white text. The four default steps are added at construction.
 * setBarList replaces every child with a new row, so the views held in bfStepList leave the
 * layout.
 */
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
    val bfStepList: List<TextView> = addSteps(listOf(R.string.step_normal, R.string.step_low, R.string.step_middle, R.string.step_high))

    /** Adds one step for each label, side by side. */
    private fun addSteps(labels: List<Int>): List<TextView> = labels.map {
        TextView(context).apply {
            setText(it)
            gravity = Gravity.CENTER
            // This padding is in pixels, not dp.
            setPadding(0, 16, 0, 16)
            // A width of 0 with weight 1 splits the row evenly.
            addView(this, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    /** Shows one step for each label of [labels] and marks step [value], counted from 0; any other value marks none. */
    fun setBarList(labels: List<Int>, value: Int) {
        removeAllViews()
        // setIndicatorBar counts from 1, hence the +1: a value of 1 marks the second step, and -1
        // marks none.
        setIndicatorBar(addSteps(labels), value + 1)
    }

    companion object {
        val spo2BarList = listOf(R.string.step_severe_low, R.string.too_low, R.string.normal)
        val tempBarList = listOf(R.string.too_low, R.string.normal, R.string.too_high)
        /**
         * This is the same list object as tempBarList, not a copy.
         */
        val bsBarList = tempBarList
        val bfBarList = listOf(R.string.too_low, R.string.normal, R.string.borderline, R.string.too_high)
        val bpBarList = listOf(R.string.too_low, R.string.normal, R.string.step_normal_high, R.string.step_grade_1, R.string.step_grade_2, R.string.step_grade_3)
    }

    /** Marks step [index] of [steps], counted from 1; any other index marks none. */
    fun setIndicatorBar(steps: List<TextView>, index: Int) {
        // Only the step at index - 1 gets the marked colours and every other step is reset, so
        // calling this again moves the mark.
        steps.forEachIndexed { i, step ->
            val marked = i == index - 1
            step.setBackgroundResource(if (marked) R.color.theme else R.color.divider_1)
            step.setTextColor(context.getColor(if (marked) R.color.white else R.color.text_4))
        }
    }
}
