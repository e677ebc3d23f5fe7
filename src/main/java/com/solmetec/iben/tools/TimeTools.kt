/*
 * Converts date strings and calendars into millisecond bounds of a week, month or year, with weeks
 * always running Monday to Sunday. The bound functions work on a clone, so the caller's calendar
 * is never moved. A start is the first moment of the period's first day. An end is one millisecond
 * before the next period's start. The extension forms only forward to the plain ones.
 */
package com.solmetec.iben.tools

import com.jstudio.jkit.TimeKit
import com.solmetec.iben.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * A string that does not fit the pattern makes parse throw. The result is 0 only if parse returns
 * null.
 */
fun changeTimeToStamp(date: String, pattern: String): Long =
    SimpleDateFormat(pattern, Locale.getDefault()).parse(date)?.time ?: 0L

/**
 * The week of [calendar], from its Monday to its Sunday, or to today while that week is running.
 */
fun getToCurrentWeekStr(calendar: Calendar): String {
    val pattern = forString(R.string.yyyy_mm_dd)
    val start = (calendar.clone() as Calendar).apply {
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so (day + 5) % 7 is the number of days
        // since Monday. Wednesday (4) steps back 2, and Sunday (1) steps back 6.
        add(Calendar.DATE, -((get(Calendar.DAY_OF_WEEK) + 5) % 7))
    }
    val end = (start.clone() as Calendar).apply { add(Calendar.DATE, 6) }
    val today = Calendar.getInstance()
    // A week that ends after now is shown up to today, so on a Wednesday it reads Monday to
    // Wednesday.
    val last = if (end.after(today)) today else end
    return "${TimeKit.toPatternString(start, pattern)} - ${TimeKit.toPatternString(last, pattern)}"
}

/** A copy of the calendar moved to the first moment of its week (from Monday), month or year. */
private fun Calendar.periodStart(field: Int): Calendar = (clone() as Calendar).apply {
    // Any other field leaves the date as it is.
    when (field) {
        Calendar.WEEK_OF_YEAR -> add(Calendar.DATE, -((get(Calendar.DAY_OF_WEEK) + 5) % 7))
        Calendar.MONTH -> set(Calendar.DAY_OF_MONTH, 1)
        Calendar.YEAR -> set(Calendar.DAY_OF_YEAR, 1)
    }
    // The day's start is taken only after the date has moved, so the result is the first moment of
    // the period.
    timeInMillis = TimeKit.startTimeInMillisOfToday(this)
}

/** The last millisecond of the calendar's week, month or year. */
private fun Calendar.periodEnd(field: Int): Long = periodStart(field).apply { add(field, 1) }.timeInMillis - 1

fun getWeekFirstDayTime(calendar: Calendar): Long = calendar.periodStart(Calendar.WEEK_OF_YEAR).timeInMillis

fun getWeekLastDayTime(calendar: Calendar): Long = calendar.periodEnd(Calendar.WEEK_OF_YEAR)

fun getMonthFirstDayTime(calendar: Calendar): Long = calendar.periodStart(Calendar.MONTH).timeInMillis

fun getMonthLastDayTime(calendar: Calendar): Long = calendar.periodEnd(Calendar.MONTH)

fun getYearFirstDayTime(calendar: Calendar): Long = calendar.periodStart(Calendar.YEAR).timeInMillis

fun getYearLastDayTime(calendar: Calendar): Long = calendar.periodEnd(Calendar.YEAR)

/**
 * Both the extension and the one-argument function compile to a static method taking a Calendar,
 * so they need different JVM names.
 */
@JvmName("weekFirstDayTime")
fun Calendar.getWeekFirstDayTime() = getWeekFirstDayTime(this)

@JvmName("weekLastDayTime")
fun Calendar.getWeekLastDayTime() = getWeekLastDayTime(this)

@JvmName("monthFirstDayTime")
fun Calendar.getMonthFirstDayTime() = getMonthFirstDayTime(this)

@JvmName("monthLastDayTime")
fun Calendar.getMonthLastDayTime() = getMonthLastDayTime(this)

@JvmName("yearFirstDayTime")
fun Calendar.getYearFirstDayTime() = getYearFirstDayTime(this)

@JvmName("yearLastDayTime")
fun Calendar.getYearLastDayTime() = getYearLastDayTime(this)
