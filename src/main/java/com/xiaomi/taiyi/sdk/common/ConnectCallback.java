package com.xiaomi.taiyi.sdk.common;

/**
 * Listener for connection outcomes: connected, disconnected, failure with code and message, and an
 * optional connecting notice.
 */
public interface ConnectCallback {
    void onConnectFailed(int code, String message);

    void onConnected();

    default void onConnecting() {
    }

    void onDisconnected();

    /**
     * Static no-op counterpart of the default onConnecting body.
     */
    public static final class DefaultImpls {
        public static void onConnecting(ConnectCallback callback) {
        }
    }
}
