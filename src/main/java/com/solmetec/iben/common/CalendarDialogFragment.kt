/*
 * A dialog calendar that fetches the days with recorded measurements for each month the user
 * scrolls to and marks them, then reports a tapped day to the caller and closes. The factory sets
 * the module, the member, the starting day and the callback as plain fields. The month listener
 * updates the header and starts the fetch, and the selection listener hands the day back.
 */
package com.solmetec.iben.common

import android.widget.TextView
import androidx.lifecycle.rxLifeScope
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.jstudio.jkit.TimeKit
import com.solmetec.iben.R
import com.solmetec.iben.entity.CalendarScheme
import com.solmetec.iben.network.ResultBodyArrayParser
import com.solmetec.iben.network.getRequest
import rxhttp.toParser
import rxhttp.tryAwait
import rxhttp.wrapper.cahce.CacheMode

/**
 * Picks a day of a month; the days on which the family member has data of the module are marked.
 */
class CalendarDialogFragment : CommonDialogFragment() {

    private var moduleCode = ""
    private var familyId = ""
    private var currentCalendar = Calendar()
    private var onSelected: ((Calendar) -> Unit)? = null

    companion object {
        /**
         * Sets the fields directly on the new instance rather than through arguments, so only this
         * instance carries them.
         */
        fun newSelectedDateDialog(
            moduleCode: String, familyId: String, currentCalendar: Calendar, onSelected: (Calendar) -> Unit
        ) = CalendarDialogFragment().also {
            it.moduleCode = moduleCode
            it.familyId = familyId
            it.currentCalendar = currentCalendar
            it.onSelected = onSelected
        }
    }

    override fun setViewLayout() = R.layout.dialog_fragment_calendar

    /**
     * Looked up on each access, so it can be read only while the fragment's view exists.
     */
    private val calendarView get() = requireView().findViewById<CalendarView>(R.id.calendarView)

    override fun initialize() {
        // Registered before the scroll below, so the month reached by that scroll is handled the
        // same way as a later swipe.
        calendarView.setOnMonthChangeListener { year, month ->
            requireView().findViewById<TextView>(R.id.calendarMonth).text = getString(R.string.format_year_month, year, month)
            loadSchemes(year, month)
        }
        calendarView.scrollToCalendar(currentCalendar.year, currentCalendar.month, currentCalendar.day)
    }

    override fun bindEvent() {
        requireView().findViewById<TextView>(R.id.calendarPrevious).setOnClickListener { calendarView.scrollToPre() }
        requireView().findViewById<TextView>(R.id.calendarNext).setOnClickListener { calendarView.scrollToNext() }
        // A tapped day is passed back and then the dialog closes; with no callback set, it still
        // closes.
        calendarView.setOnCalendarSelectListener { calendar, _ ->
            onSelected?.invoke(calendar)
            dismiss()
        }
    }

    private fun loadSchemes(year: Int, month: Int) = rxLifeScope.launch {
        // The date sent is the first of the shown month, zero-padded as yyyy-MM-01. If the network
        // fails, the cached reply is read instead, and a failed await yields null, which ends the
        // launch without marking anything.
        val days = getRequest(
            "/measure/hasMeasuredDate",
            hashMapOf("date" to "%04d-%02d-01".format(year, month), "uid" to familyId, "measureItemType" to moduleCode),
            cacheMode = CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE,
            needCache = true
        ).toParser(object : ResultBodyArrayParser<CalendarScheme>() {}).tryAwait() ?: return@launch
        // A reply for a month the user already left marks nothing.
        if (view == null || calendarView.curYear != year || calendarView.curMonth != month) return@launch
        // Each record time becomes a yyyyMMdd string, and the set collapses a day measured several
        // times into one mark.
        calendarView.setSchemeDate(days.map { TimeKit.toPatternString(it.recordTime, "yyyyMMdd") }.toSet())
    }
}
