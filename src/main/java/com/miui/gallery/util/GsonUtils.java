package com.miui.gallery.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.miui.gallery.util.logger.DefaultLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** JSON conversion of the app's beans through one shared Gson. */
public class GsonUtils {
    private static final String TAG = "GsonUtils";
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** The object as JSON, for logs. */
    public static String toString(Object object) {
        return object == null ? "null" : GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    /** As {@link #fromJson(String, Class)}, for a generic type (a TypeToken's type). */
    public static <T> T fromJson(String json, java.lang.reflect.Type type) {
        return GSON.fromJson(json, type);
    }

    /** As {@link #fromJson(String, java.lang.reflect.Type)}, read from a stream (a raw resource). */
    public static <T> T fromJson(java.io.Reader json, java.lang.reflect.Type type) {
        return GSON.fromJson(json, type);
    }

    /** As {@link #fromJson(String, Class)}, for a JSON object that is already parsed (e.g. a server response). */
    public static <T> T fromJson(JSONObject json, Class<T> cls) {
        return json == null ? null : GSON.fromJson(json.toString(), cls);
    }

    /** As {@link #fromJson}, but null instead of an exception for bad JSON. */
    public static <T> T fromJson(org.json.JSONArray json, Class<T> cls) {
        return json == null ? null : fromJson(json.toString(), cls);
    }

    public static <T> T safefromJson(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            DefaultLogger.w(TAG, "bad json for %s: %s", cls.getSimpleName(), e.getMessage());
            return null;
        }
    }

    /** A JSON array of the collection's (or array's) items. */
    public static JSONArray toArray(Object items) {
        JSONArray array = new JSONArray();
        if (items instanceof Collection) {
            for (Object item : (Collection<?>) items) {
                array.put(item);
            }
        } else if (items != null && items.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(items); i++) {
                array.put(Array.get(items, i));
            }
        }
        return array;
    }

    /** The items of a JSON array of {@code cls} objects; empty for null or bad JSON. */
    public static <T> List<T> getArray(String json, Class<T> cls) {
        List<T> list = new ArrayList<>();
        if (json == null) {
            return list;
        }
        try {
            com.google.gson.JsonArray array = com.google.gson.JsonParser.parseString(json).getAsJsonArray();
            for (com.google.gson.JsonElement element : array) {
                list.add(GSON.fromJson(element, cls));
            }
        } catch (RuntimeException e) {
            DefaultLogger.w(TAG, "bad json array for %s: %s", cls.getSimpleName(), e.getMessage());
        }
        return list;
    }
}
