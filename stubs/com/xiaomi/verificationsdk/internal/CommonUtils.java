package com.xiaomi.verificationsdk.internal;

import android.os.Looper;

/**
 * Stand-in for the verification SDK's helpers that the account SDK calls.
 */
public class CommonUtils {
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
