/*
 * Wraps the platform TimePickerDialog in a DialogFragment that opens at the initial hour and
 * minute in 24-hour form.
 */
package com.solmetec.iben.common

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import java.util.Calendar
import java.util.Date

/**
 * Picks an hour and minute, starting from [initial]; [onPicked] gets that day at the time picked.
 */
class TimePickerDialogFragment : DialogFragment() {
    private var initial: Calendar = Calendar.getInstance()
    /**
     * A no-op default, so the dialog works even without a callback.
     */
    private var onPicked: (Date) -> Unit = {}

    /**
     * A copy of initial is changed, so the caller's Calendar stays as it was, and its date,
     * seconds and milliseconds carry over into the result.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = TimePickerDialog(
        requireContext(),
        { _, hour, minute ->
            onPicked((initial.clone() as Calendar).apply {
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, minute)
            }.time)
        },
        initial.get(Calendar.HOUR_OF_DAY),
        initial.get(Calendar.MINUTE),
        true
    )

    companion object {
        // Added to the fragment manager with the class's simple name as its tag.
        fun show(fm: FragmentManager, initial: Calendar, onPicked: (Date) -> Unit) =
            TimePickerDialogFragment().also {
                it.initial = initial
                it.onPicked = onPicked
            }.show(fm, TimePickerDialogFragment::class.java.simpleName)
    }
}
