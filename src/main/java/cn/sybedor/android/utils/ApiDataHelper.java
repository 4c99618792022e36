package cn.sybedor.android.utils;

import cn.sybedor.android.exception.KscException;
import cn.sybedor.android.http.KscHttpResponse;
import cn.sybedor.android.kss.TransferStep;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads typed values out of a decoded server answer (a JSON object as a map).
 */
public final class ApiDataHelper {
    private ApiDataHelper() {
    }

    /** The value under key as text, null when it is missing or null. */
    public static String asString(Map<String, Object> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? null : String.valueOf(value);
    }

    /** The value as a number (a number, or text holding one), else the default. */
    public static Number asNumber(Object value, Number def) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            try {
                return Double.valueOf((String) value);
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    /** The code of a KscException for an answer that is not a JSON object. */
    public static final int ERROR_BAD_CONTENT = 500002;

    /** The answer's JSON object as a map (JSON null as null). */
    public static Map<String, Object> contentToMap(KscHttpResponse response, TransferStep step)
            throws KscException {
        String content = response.getContentString();
        try {
            JSONObject json = new JSONObject(content == null ? "" : content);
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.get(key);
                map.put(key, value == JSONObject.NULL ? null : value);
            }
            return map;
        } catch (JSONException e) {
            throw new KscException(ERROR_BAD_CONTENT, "Bad answer: " + content, e, step);
        }
    }
}
