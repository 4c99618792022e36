package com.xiaomi.opensdk.exception;

/**
 * Stand-in for the vendor cloud SDK's transfer exception of this name (the SDK is not on this
 * machine).
 */
@SuppressWarnings("serial")
public class AuthenticationException extends Exception {
    public AuthenticationException(String message) {
        super(message);
    }

    public AuthenticationException(Throwable cause) {
        super(cause);
    }
}
