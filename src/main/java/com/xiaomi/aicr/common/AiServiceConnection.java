package com.xiaomi.aicr.common;

/**
 * The app's listener for a manager's plugin connection: onServiceConnected gets a
 * Constants.STATUS_DEFINE ordinal (OK, or UNSUPPORTED_CAPABILITY when the capability is missing).
 */
public interface AiServiceConnection {
    default void onServiceConnected(int status) {
        SmartLog.d("AiServiceConnection", "onServiceConnected " + status);
    }

    default void onServiceDisconnected() {
        SmartLog.d("AiServiceConnection", "onServiceDisconnected");
    }
}
