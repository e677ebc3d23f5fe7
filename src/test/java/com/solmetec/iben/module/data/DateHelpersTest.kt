/*
 * Checks getWeekDiff and the week-bound helpers on a week that spans a month boundary. Weeks start
 * on Monday at midnight. A later date gives a negative difference and an earlier one a positive
 * difference. The week's last instant is one millisecond before the next Monday's midnight.
 */
package com.solmetec.iben.module.data

import com.solmetec.iben.tools.getWeekFirstDayTime
import com.solmetec.iben.tools.getWeekLastDayTime
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

class DateHelpersTest {
    /**
     * Takes a 1-based month and turns it into Calendar's 0-based one. clear() drops fields such as
     * seconds and milliseconds, so the millisecond values compared below are exact.
     */
    private fun day(year: Int, month: Int, day: Int, hour: Int = 12) =
        Calendar.getInstance().apply { clear(); set(year, month - 1, day, hour, 0) }

    @Test
    fun weekAcrossMonthBoundaryIsOneWeek() {
        val now = day(2025, 4, 2)
        // Monday 31 March is in the same week as Wednesday 2 April: the next arrow must stay off.
        assertEquals(0, day(2025, 3, 31).getWeekDiff(now))
        // The Sunday before that Monday already falls in the previous week, so the difference is
        // 1.
        assertEquals(1, day(2025, 3, 30).getWeekDiff(now))
        assertEquals(-1, day(2025, 4, 7).getWeekDiff(now))
        assertEquals(day(2025, 3, 31, 0).timeInMillis, getWeekFirstDayTime(now))
        assertEquals(day(2025, 4, 7, 0).timeInMillis - 1, getWeekLastDayTime(now))
    }
}
