// Replacement for JKit (com.jstudio.jkit), which no registry here serves: the members the app calls.
package com.jstudio.jkit;

import android.util.Log;

public final class LogKit {
    private LogKit() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
