package com.miui.gallery.util;

import android.text.TextUtils;

/**
 * Array helpers of the gallery's own: a feature vector stored as text back into its floats.
 */
public class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * The floats of a vector written as text, comma separated with or without the brackets of
     * Arrays.toString ("[0.1, 0.2]" or "0.1,0.2"); null for empty text or a value that is not a number.
     */
    public static float[] convertStringToFloatArray(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String body = text.trim();
        if (body.startsWith("[") && body.endsWith("]")) {
            body = body.substring(1, body.length() - 1).trim();
        }
        if (body.isEmpty()) {
            return new float[0];
        }
        String[] parts = body.split(",");
        float[] values = new float[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                values[i] = Float.parseFloat(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return values;
    }

    /** The arrays one after another; a null array is skipped. Null when every array is null. */
    @SafeVarargs
    public static <T> T[] concatSafe(T[]... arrays) {
        T[] result = null;
        for (T[] array : arrays) {
            if (array == null) {
                continue;
            }
            if (result == null) {
                result = array.clone();
            } else {
                T[] joined = java.util.Arrays.copyOf(result, result.length + array.length);
                System.arraycopy(array, 0, joined, result.length, array.length);
                result = joined;
            }
        }
        return result;
    }
}
