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
}
