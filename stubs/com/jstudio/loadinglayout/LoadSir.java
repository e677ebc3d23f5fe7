// Replacement for LoadingLayout (com.jstudio.loadinglayout), which no registry here serves: the members the app
// calls.
package com.jstudio.loadinglayout;

import android.app.Activity;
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

    /** Puts the frame's first child under a [LoadService]: the pages show in the frame instead of it. */
    public <T> LoadService<T> register(ViewGroup frame) {
        return new LoadService<>(frame, frame.getChildAt(0));
    }
}
