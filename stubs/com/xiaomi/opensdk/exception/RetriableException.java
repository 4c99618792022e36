package com.xiaomi.opensdk.exception;

/**
 * Stand-in for the vendor cloud SDK's exception for a failure worth another try, with the delay
 * that the server asked for (0 for none).
 */
@SuppressWarnings("serial")
public class RetriableException extends Exception {
    private final long mRetryTime;

    public RetriableException(Throwable cause, String message, long retryTime) {
        super(message, cause);
        mRetryTime = retryTime;
    }

    public long getRetryTime() {
        return mRetryTime;
    }
}
