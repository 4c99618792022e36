package com.miui.gallery.net.base;

/**
 * Why a gallery server request failed, as its callers report it: no network (or no consent to use it), an answer
 * that could not be read, or a failure while handling the request.
 */
public enum ErrorCode {
    NETWORK_NOT_CONNECTED,
    PARSE_ERROR,
    HANDLE_ERROR
}
