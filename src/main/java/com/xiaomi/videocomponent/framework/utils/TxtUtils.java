package com.xiaomi.videocomponent.framework.utils;

import android.text.TextUtils;

/**
 * Text helpers of the video component.
 */
public class TxtUtils {
    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * Returns text, or the fallback when text is empty.
     */
    public static String isEmpty(String text, String fallback) {
        return TextUtils.isEmpty(text) ? fallback : text;
    }
}
