// Replacement for the haibin CalendarView (com.haibin.calendarview), which no registry here serves: the members the app calls.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.Set;

/**
 * One month as a grid of days, weeks from Monday. Days in the scheme set are marked; a tap on a day selects it
 * and tells the listener.
 */
public class CalendarView extends LinearLayout {
    public interface OnCalendarSelectListener {
        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private final java.util.Calendar shown = java.util.Calendar.getInstance();
    private int selectedDay;
    private Set<String> schemes = Collections.emptySet();
    private OnCalendarSelectListener selectListener;
    private OnMonthChangeListener monthListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        shown.set(java.util.Calendar.DAY_OF_MONTH, 1);
        build();
    }

    public int getCurYear() {
        return shown.get(java.util.Calendar.YEAR);
    }

    public int getCurMonth() {
        return shown.get(java.util.Calendar.MONTH) + 1;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthListener = listener;
    }

    /** Marks the days whose yyyyMMdd key is in [keys]. */
    public void setSchemeDate(Set<String> keys) {
        schemes = keys;
        build();
    }

    public void scrollToCalendar(int year, int month, int day) {
        shown.set(year, month - 1, 1);
        selectedDay = day;
        monthChanged();
    }

    public void scrollToPre() {
        shown.add(java.util.Calendar.MONTH, -1);
        selectedDay = 0;
        monthChanged();
    }

    public void scrollToNext() {
        shown.add(java.util.Calendar.MONTH, 1);
        selectedDay = 0;
        monthChanged();
    }

    private void monthChanged() {
        schemes = Collections.emptySet();
        build();
        if (monthListener != null) monthListener.onMonthChange(getCurYear(), getCurMonth());
    }

    private Calendar day(int d) {
        Calendar c = new Calendar();
        c.setYear(getCurYear());
        c.setMonth(getCurMonth());
        c.setDay(d);
        return c;
    }

    private void build() {
        removeAllViews();
        int lead = (shown.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7;
        int days = shown.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        int accent = 0xFF1E88E5;
        LinearLayout row = null;
        for (int cell = 0; cell < lead + days; cell++) {
            if (cell % 7 == 0) {
                row = new LinearLayout(getContext());
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, 24, 0, 24);
            int d = cell - lead + 1;
            if (d > 0) {
                Calendar c = day(d);
                text.setText(String.valueOf(d));
                boolean marked = schemes.contains(c.toString());
                text.setTextColor(d == selectedDay ? 0xFFFFFFFF : marked ? accent : 0xFF212121);
                if (d == selectedDay) text.setBackgroundColor(accent);
                text.setOnClickListener(v -> {
                    selectedDay = c.getDay();
                    build();
                    if (selectListener != null) selectListener.onCalendarSelect(c, true);
                });
            }
            row.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        while (row != null && row.getChildCount() < 7)
            row.addView(new TextView(getContext()), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }
}
