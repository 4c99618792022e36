package com.xiaomi.opensdk.exception;

/**
 * Stand-in for the vendor cloud SDK's transfer exception of this name (the SDK is not on this
 * machine).
 */
@SuppressWarnings("serial")
public class UnretriableException extends Exception {
    public UnretriableException(String message) {
        super(message);
    }

    public UnretriableException(Throwable cause) {
        super(cause);
    }
}
