// Replacement for LoadingLayout (com.jstudio.loadinglayout), which no registry here serves: the members the app
// calls.
package com.jstudio.loadinglayout;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class LoadSir {
    private static final LoadSir DEFAULT = new LoadSir();

    public static LoadSir getDefault() {
        return DEFAULT;
    }

    /** Puts the activity's content under a [LoadService] that can show a callback page instead. */
    public LoadService<Object> register(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return new LoadService<>(content, content.getChildAt(0));
    }

    /** Puts [target] in a frame of its own, under a [LoadService] that can show a callback page in its place. */
    public LoadService<Object> register(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(target.getContext());
        frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(frame, index, params);
        return new LoadService<>(frame, target);
    }
}
