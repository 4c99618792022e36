package com.lanlaza.nexeditorsdk.exception;

/** The base of the SDK's exceptions: an unchecked error with its message. */
public class nexSDKException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public nexSDKException(String message) {
        super(message);
    }
}
