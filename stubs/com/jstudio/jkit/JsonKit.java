// Replacement for JKit (com.jstudio.jkit), which no registry here serves: the members the app calls.
package com.jstudio.jkit;

import com.google.gson.Gson;

/** JSON through one shared Gson. */
public final class JsonKit {
    private static final Gson GSON = new Gson();

    private JsonKit() {
    }

    public static Gson getInstance() {
        return GSON;
    }

    public static String parseToJson(Object value) {
        return GSON.toJson(value);
    }
}
