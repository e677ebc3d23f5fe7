// Replacement for JKit (com.jstudio.jkit), which no registry here serves: the members the app calls.
package com.jstudio.jkit;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** Keeps the app's open activities, so that the app can close them all. */
public final class AppKit implements Application.ActivityLifecycleCallbacks {
    private static final AppKit INSTANCE = new AppKit();
    private final List<Activity> activities = new ArrayList<>();

    public static AppKit obtain() {
        return INSTANCE;
    }

    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public void quit() {
        for (Activity activity : new ArrayList<>(activities)) activity.finish();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
