package com.xiaomi.micloudsdk.exception;

/**
 * Stand-in for the vendor cloud SDK's server error: the HTTP status that a cloud request got back
 * (its text carries the status, e.g. 401 for an expired token).
 */
public class CloudServerException extends Exception {
    public final int statusCode;

    public CloudServerException(int statusCode, String message) {
        super(statusCode + " " + message);
        this.statusCode = statusCode;
    }
}
