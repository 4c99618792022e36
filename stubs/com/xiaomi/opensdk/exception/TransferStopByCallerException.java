package com.xiaomi.opensdk.exception;

/**
 * Stand-in for the vendor cloud SDK's exception for a transfer that its stopper ended.
 */
@SuppressWarnings("serial")
public class TransferStopByCallerException extends Exception {
    public TransferStopByCallerException() {
        super("transfer stopped by caller");
    }
}
