package com.solmetec.iben.tools

import com.jstudio.jkit.TimeKit
import com.solmetec.iben.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

fun changeTimeToStamp(date: String, pattern: String): Long =
    SimpleDateFormat(pattern, Locale.getDefault()).parse(date)?.time ?: 0L

/**
 * The week of [calendar], from its Monday to its Sunday, or to today while that week is running.
 */
fun getToCurrentWeekStr(calendar: Calendar): String {
    val pattern = forString(R.string.yyyy_mm_dd)
    val start = (calendar.clone() as Calendar).apply {
        add(Calendar.DATE, -((get(Calendar.DAY_OF_WEEK) + 5) % 7))
    }
    val end = (start.clone() as Calendar).apply { add(Calendar.DATE, 6) }
    val today = Calendar.getInstance()
    val last = if (end.after(today)) today else end
    return "${TimeKit.toPatternString(start, pattern)} - ${TimeKit.toPatternString(last, pattern)}"
}
