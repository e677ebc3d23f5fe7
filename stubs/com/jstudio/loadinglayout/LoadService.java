// Replacement for LoadingLayout (com.jstudio.loadinglayout), which no registry here serves: the members the app
// calls.
package com.jstudio.loadinglayout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LoadService<T> {
    private final ViewGroup parent;
    private final View content;
    private View page;

    LoadService(ViewGroup parent, View content) {
        this.parent = parent;
        this.content = content;
    }

    public void showCallback(Class<? extends Callback> callback) {
        showSuccess();
        try {
            int layout = callback.getDeclaredConstructor().newInstance().onCreateView();
            page = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        content.setVisibility(View.INVISIBLE);
        parent.addView(page);
    }

    public void showSuccess() {
        if (page != null) parent.removeView(page);
        page = null;
        content.setVisibility(View.VISIBLE);
    }
}
