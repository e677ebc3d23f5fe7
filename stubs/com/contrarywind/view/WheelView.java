// Replacement for Android-PickerView (com.bigkoo.pickerview, com.contrarywind.view), which no registry here
// serves: the members the app calls. The wheels are the platform's NumberPicker.
package com.contrarywind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class WheelView extends NumberPicker {
    public enum DividerType { FILL, WRAP }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
