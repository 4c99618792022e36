package com.xiaomi.videocomponent.framework.utils;

import android.text.TextUtils;

/**
 * Text helpers of the video component.
 */
public class TxtUtils {
    public static boolean isEmpty(CharSequence str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * Returns str, or the fallback when str is empty.
     */
    public static String isEmpty(String str, String fallback) {
        return TextUtils.isEmpty(str) ? fallback : str;
    }
}
