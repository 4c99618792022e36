package com.xiaomi.videocomponent.framework.utils;

import android.text.TextUtils;

/**
 * String helpers for video paths.
 */
public class VideoStringUtil {
    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    /**
     * The container format of a video: its file extension, without the dot; null when there is none.
     */
    public static String getVideoFormat(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        if (dot <= slash || dot == path.length() - 1) {
            return null;
        }
        return path.substring(dot + 1);
    }
}
