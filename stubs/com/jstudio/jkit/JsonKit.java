// Replacement for JKit (com.jstudio.jkit), which no registry here serves: the members the app calls. JSON on Gson.
package com.jstudio.jkit;

import com.google.gson.Gson;

public final class JsonKit {
    private static final JsonKit INSTANCE = new JsonKit();
    private final Gson gson = new Gson();

    private JsonKit() {
    }

    public static JsonKit getInstance() {
        return INSTANCE;
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }
}
