// Replacement for LoadingLayout (com.jstudio.loadinglayout), which no registry here serves: the members the app
// calls.
package com.jstudio.loadinglayout;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class LoadSir {
    private static final LoadSir DEFAULT = new LoadSir();

    public static LoadSir getDefault() {
        return DEFAULT;
    }

    /** Puts the activity's content under a [LoadService] that can show a callback page instead. */
    public <T> LoadService<T> register(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return new LoadService<>(content, content.getChildAt(0));
    }

    /** Puts [target] under a [LoadService]; its callback pages go into the target's parent, over it. */
    public LoadService<Object> register(View target) {
        return new LoadService<>((ViewGroup) target.getParent(), target);
    }
}
