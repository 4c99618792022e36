/*
 * Unchecked exception holding an integer error code, which the constructor also appends to its
 * message text.
 */
package com.xiaomi.marketsdk.featuredelivery;

public final class DynamicInstallException extends RuntimeException {

    private final int errorCode;

    public DynamicInstallException(int errorCode) {
        super("Split Install Error: " + errorCode);
        this.errorCode = errorCode;
    }
}
