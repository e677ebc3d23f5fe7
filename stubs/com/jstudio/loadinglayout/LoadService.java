// Replacement for LoadingLayout (com.jstudio.loadinglayout), which no registry here serves: the members the app
// calls.
package com.jstudio.loadinglayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class LoadService<T> {
    private final ViewGroup parent;
    private final View content;
    private View page;
    private final Map<Class<? extends Callback>, Transport> transports = new HashMap<>();

    /** Fills a callback page once it is shown. */
    public interface Transport {
        void order(Context context, View view);
    }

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
        Transport transport = transports.get(callback);
        if (transport != null) transport.order(parent.getContext(), page);
    }

    /** Sets what fills the page of [callback] each time it shows. */
    public LoadService<T> setCallBack(Class<? extends Callback> callback, Transport transport) {
        transports.put(callback, transport);
        return this;
    }

    public void showSuccess() {
        if (page != null) parent.removeView(page);
        page = null;
        content.setVisibility(View.VISIBLE);
    }
}
