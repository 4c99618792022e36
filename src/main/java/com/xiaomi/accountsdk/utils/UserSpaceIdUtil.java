package com.xiaomi.accountsdk.utils;

import android.os.Process;

/**
 * The user space (Android user) the app runs in, as the cookie that account requests carry.
 */
public class UserSpaceIdUtil {
    private static final int PER_USER_RANGE = 100000;

    /** "userSpaceId=N" for the user space N of this process; null when it cannot be told. */
    public static String getNullableUserSpaceIdCookie() {
        int uid = Process.myUid();
        if (uid < 0) {
            return null;
        }
        return "userSpaceId=" + (uid / PER_USER_RANGE);
    }
}
