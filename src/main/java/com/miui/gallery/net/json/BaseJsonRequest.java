package com.miui.gallery.net.json;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.lang.reflect.Type;

/** The JSON side of the gallery's server requests: an answer's object read into its response class. */
public abstract class BaseJsonRequest {
    public static <T> T fromJson(JSONObject json, Type typeOfT) {
        return fromJson(json.toString(), typeOfT);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        return new Gson().fromJson(json, typeOfT);
    }
}
