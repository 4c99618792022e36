/*
 * Holds static crash-reporting hooks: each callback getter and the common-property getter return
 * null, and the ANR flag is a mutable public static that isSubProcessCatchAnr reads back.
 */
package com.xiaomi.crashlytics;

import org.json.JSONObject;

import xcrash.ICrashCallback;

/**
 * crashlytics消息接口
 */
public class Crashlytics {
    public static boolean mSubProcessCatchAnr = false;

    public static ICrashCallback getJavaCallback() {
        return null;
    }

    public static ICrashCallback getNativeCallback() {
        return null;
    }

    public static JSONObject getDynamicCommonProperty() {
        return null;
    }

    public static ICrashCallback getAnrCallback() {
        return null;
    }

    public static boolean isSubProcessCatchAnr() {
        return mSubProcessCatchAnr;
    }

}
