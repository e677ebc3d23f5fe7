/*
 * Shows a year picker and a month picker side by side in an AlertDialog. On OK it copies current
 * and moves the copy to the chosen month, keeping the day where that month has it. It then clamps
 * the result into the bounds and passes on the Date.
 */
package com.solmetec.iben.common

import android.app.Dialog
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.jstudio.jkit.TimeKit
import java.util.Calendar
import java.util.Date

/**
 * Picks a year and month between two dates; the pick keeps the day of [current], within the bounds.
 */
class MonthPickerDialogFragment : DialogFragment() {

    private var current = Calendar.getInstance()
    private var min = Calendar.getInstance()
    private var max = Calendar.getInstance()
    private var onPick: ((Date) -> Unit)? = null

    companion object {
        fun show(fm: FragmentManager, current: Calendar, min: Calendar, max: Calendar, onPick: (Date) -> Unit) =
            MonthPickerDialogFragment().also {
                it.current = current
                it.min = min
                it.max = max
                it.onPick = onPick
                it.show(fm, null)
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val year = NumberPicker(requireContext()).apply {
            // The year range comes from the bounds, but months always run from 1 to 12, so a month
            // outside the bounds in the first or last year is corrected only when OK is pressed.
            minValue = TimeKit.getYear(min)
            maxValue = TimeKit.getYear(max)
            value = TimeKit.getYear(current)
        }
        val month = NumberPicker(requireContext()).apply {
            minValue = 1
            maxValue = 12
            // Calendar months are zero-based, so the picker shows 1–12 and OK subtracts the 1
            // again.
            value = TimeKit.getMonth(current) + 1
        }
        val pickers = LinearLayout(requireContext()).apply {
            // Zero width with weight 1 splits the row evenly between the two pickers.
            addView(year, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(month, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        // On OK the day is set to 1 before the year and month change, so a day of 31 cannot roll
        // the month forward. The day is then capped at the new month's length: 31 in a 30-day
        // month becomes 30.
        return AlertDialog.Builder(requireContext())
            .setView(pickers)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val picked = (current.clone() as Calendar).apply {
                    set(Calendar.DAY_OF_MONTH, 1)
                    set(Calendar.YEAR, year.value)
                    set(Calendar.MONTH, month.value - 1)
                    set(Calendar.DAY_OF_MONTH, minOf(TimeKit.getDayOfMonth(current), getActualMaximum(Calendar.DAY_OF_MONTH)))
                    // Clamping to max and then to min copies the bound's full instant, time of day
                    // included.
                    if (after(max)) timeInMillis = max.timeInMillis
                    if (before(min)) timeInMillis = min.timeInMillis
                }
                onPick?.invoke(picked.time)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
