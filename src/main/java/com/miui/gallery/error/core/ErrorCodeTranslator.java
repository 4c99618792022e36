/*
 * Declares the translation of an error code and its description, with the result handed to a
 * callback. It also holds a static check that groups network failures.
 */
package com.miui.gallery.error.core;

import android.content.Context;

public interface ErrorCodeTranslator {
    void translate(Context context, ErrorCode errorCode, String errorDesc, ErrorTranslateCallback callback);
    /**
     * Returns true only for CONNECT_TIMEOUT, SOCKET_TIMEOUT, NETWORK_RESTRICT and
     * SOCKET_EXCEPTION. For example, NO_NETWORK and NO_WIFI_CONNECTED return false.
     */
    static boolean isNetworkError(ErrorCode errorCode) {
        return errorCode == ErrorCode.CONNECT_TIMEOUT || errorCode == ErrorCode.SOCKET_TIMEOUT ||
                errorCode == ErrorCode.NETWORK_RESTRICT || errorCode == ErrorCode.SOCKET_EXCEPTION;
    }
}
