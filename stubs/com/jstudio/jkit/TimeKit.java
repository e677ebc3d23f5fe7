// Replacement for JKit (com.jstudio.jkit), which no registry here serves: the members the app calls.
package com.jstudio.jkit;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class TimeKit {
    private TimeKit() {
    }

    public static String toPatternString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String toPatternString(Calendar calendar, String pattern) {
        return toPatternString(calendar.getTime(), pattern);
    }

    public static String toPatternString(long millis, String pattern) {
        return toPatternString(new Date(millis), pattern);
    }

    public static int getYear(Calendar calendar) {
        return calendar.get(Calendar.YEAR);
    }

    public static void setYear(Calendar calendar, int year) {
        calendar.set(Calendar.YEAR, year);
    }

    /** The month, from 0 for January. */
    public static int getMonth(Calendar calendar) {
        return calendar.get(Calendar.MONTH);
    }

    public static int getDayOfMonth(Calendar calendar) {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /** The first millisecond of the calendar's day. */
    public static long startTimeInMillisOfToday(Calendar calendar) {
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The last millisecond of the calendar's day. */
    public static long endTimeInMillisOfToday(Calendar calendar) {
        Calendar c = (Calendar) calendar.clone();
        c.setTimeInMillis(startTimeInMillisOfToday(calendar));
        c.add(Calendar.DATE, 1);
        return c.getTimeInMillis() - 1;
    }
}
