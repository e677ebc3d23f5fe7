// Replacement for Android-PickerView (com.bigkoo.pickerview, com.contrarywind.view), which no registry here
// serves: the members the app calls. The wheels are the platform's NumberPicker.
package com.bigkoo.pickerview.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.contrarywind.view.WheelView;

import java.util.Calendar;

/** A date picker shown inside the builder's decor view: year, month and day wheels within the given range. */
public class TimePickerView {
    private final TimePickerBuilder builder;
    private final FrameLayout container;
    private final WheelView[] wheels = new WheelView[3];

    public TimePickerView(TimePickerBuilder builder) {
        this.builder = builder;
        container = new FrameLayout(builder.context);
        container.setBackgroundColor(builder.bgColor);
        View layout = LayoutInflater.from(builder.context).inflate(builder.layoutRes, container, true);
        int[] ids = {com.bigkoo.pickerview.R.id.year, com.bigkoo.pickerview.R.id.month, com.bigkoo.pickerview.R.id.day};
        // Only the first three type flags are read, so the hour, minute and second wheels of
        // Android-PickerView never appear.
        for (int i = 0; i < 3; i++) {
            wheels[i] = layout.findViewById(ids[i]);
            wheels[i].setVisibility(builder.type[i] ? View.VISIBLE : View.GONE);
            wheels[i].setOnValueChangedListener((picker, oldValue, newValue) -> updateRange());
        }
        Calendar date = builder.date != null ? builder.date : Calendar.getInstance();
        // Throws when no range was set; Android-PickerView falls back to the years 1900 to 2100.
        wheels[0].setMinValue(builder.startDate.get(Calendar.YEAR));
        wheels[0].setMaxValue(builder.endDate.get(Calendar.YEAR));
        wheels[0].setValue(date.get(Calendar.YEAR));
        updateRange();
        wheels[1].setValue(date.get(Calendar.MONTH) + 1);
        updateRange();
        wheels[2].setValue(date.get(Calendar.DAY_OF_MONTH));
        if (builder.customListener != null) builder.customListener.customLayout(layout);
    }

    /** Keeps the month and day wheels inside the range and the month's length. */
    private void updateRange() {
        Calendar start = builder.startDate;
        Calendar end = builder.endDate;
        int year = wheels[0].getValue();
        wheels[1].setMinValue(year == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) + 1 : 1);
        wheels[1].setMaxValue(year == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) + 1 : 12);
        int month = wheels[1].getValue();
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        boolean startMonth = year == start.get(Calendar.YEAR) && month == start.get(Calendar.MONTH) + 1;
        boolean endMonth = year == end.get(Calendar.YEAR) && month == end.get(Calendar.MONTH) + 1;
        wheels[2].setMinValue(startMonth ? start.get(Calendar.DAY_OF_MONTH) : 1);
        wheels[2].setMaxValue(endMonth ? end.get(Calendar.DAY_OF_MONTH) : first.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void show(boolean withAnim) {
        // The animation flag is ignored, unlike Android-PickerView, which animates the picker in.
        if (container.getParent() == null) builder.decorView.addView(container);
    }

    /**
     * Empty: the back key never dismisses the picker, as it does in Android-PickerView.
     */
    public void setKeyBackCancelable(boolean cancelable) {
    }

    public ViewGroup getDialogContainerLayout() {
        return container;
    }

    /** Hands the wheels' date to the select listener. */
    public void returnData() {
        Calendar picked = Calendar.getInstance();
        picked.clear();
        picked.set(wheels[0].getValue(), wheels[1].getValue() - 1, wheels[2].getValue());
        builder.listener.onTimeSelect(picked.getTime(), container);
    }
}
