// Replacement for Android-PickerView (com.bigkoo.pickerview, com.contrarywind.view), which no registry here
// serves: the members the app calls. The wheels are the platform's NumberPicker.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
