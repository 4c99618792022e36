package com.miui.gallery.base.syncresult;

/** The "code" of a cloud answer: 0 is success; a client error is a 4xx status, also in its five-digit form. */
public class ServerErrorCode {
    public static final int OK = 0;

    private ServerErrorCode() {
    }

    public static boolean isClientError(int code) {
        return (code >= 400 && code < 500) || (code >= 40000 && code < 50000);
    }
}
