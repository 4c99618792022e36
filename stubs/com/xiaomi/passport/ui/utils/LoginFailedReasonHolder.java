package com.xiaomi.passport.ui.utils;

/**
 * Stand-in for the account SDK's holder of the last sign-in failure (outside code that no registry serves), which
 * its statistics report: the reason and, where the server passed one, its tip.
 */
public final class LoginFailedReasonHolder {
    private static String sReason;

    private LoginFailedReasonHolder() {
    }

    public static synchronized void set(String reason) {
        sReason = reason;
    }

    public static synchronized void set(String tips, String reason) {
        sReason = tips == null ? reason : reason + ": " + tips;
    }

    public static synchronized String get() {
        return sReason;
    }
}
