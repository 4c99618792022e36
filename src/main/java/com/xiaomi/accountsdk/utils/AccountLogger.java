package com.xiaomi.accountsdk.utils;

import android.util.Log;

/** The account SDK's log: every message goes to the platform log under the caller's tag. */
public class AccountLogger {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }
}
