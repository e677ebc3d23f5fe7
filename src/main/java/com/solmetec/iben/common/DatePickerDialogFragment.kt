/*
 * A dialog around a platform DatePicker. The companion passes in the preselected day and the
 * allowed range as fields, initialize applies them, and confirm builds a Date at midnight from the
 * picker's fields for the callback.
 */
package com.solmetec.iben.common

import android.view.View
import android.widget.DatePicker
import androidx.fragment.app.FragmentManager
import com.solmetec.iben.R
import java.util.Calendar
import java.util.Date

/**
 * Picks a day between two dates; confirm hands it on.
 */
class DatePickerDialogFragment : CommonDialogFragment() {

    companion object {
        fun show(fm: FragmentManager, selected: Calendar, start: Calendar, end: Calendar, onPicked: (Date) -> Unit) {
            DatePickerDialogFragment().apply {
                setStyle(STYLE_NO_FRAME, R.style.DialogFragmentTheme)
                // Order matters: initialize destructures this array as selected, start, end.
                dates = arrayOf(selected, start, end)
                this.onPicked = onPicked
            }.show(fm, null)
        }
    }

    /**
     * These defaults of today are used only when the dialog is created without going through
     * show().
     */
    private var dates = arrayOf(Calendar.getInstance(), Calendar.getInstance(), Calendar.getInstance())
    private var onPicked: ((Date) -> Unit)? = null

    override fun setViewLayout(): Int = R.layout.dialog_fragment_date_picker

    override fun initialize() {
        val (selected, start, end) = dates
        requireView().findViewById<DatePicker>(R.id.datePicker).run {
            minDate = start.timeInMillis
            maxDate = end.timeInMillis
            // Calendar's month is zero-based, which is also what DatePicker.updateDate expects, so
            // no shift is needed.
            updateDate(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH))
        }
    }

    override fun bindEvent() {
        val view = requireView()
        view.findViewById<View>(R.id.cancel).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.confirm).setOnClickListener {
            val picker = view.findViewById<DatePicker>(R.id.datePicker)
            val picked = Calendar.getInstance()
            // Hours, minutes and seconds are set to zero; picker.month is zero-based like
            // Calendar's, so it passes straight through.
            picked.set(picker.year, picker.month, picker.dayOfMonth, 0, 0, 0)
            onPicked?.invoke(picked.time)
            dismiss()
        }
    }
}
