package cn.sybedor.android.exception;

import cn.sybedor.android.kss.TransferStep;

/**
 * A failed transfer: an error code, a message and the step it failed in.
 */
public class KscException extends Exception {
    /** A failure with no code of its own (an I/O or other unexpected error). */
    public static final int ERROR_UNKNOWN = 500000;

    public final int mErrorCode;
    public final TransferStep mStep;

    public KscException(int errorCode, String message, TransferStep step) {
        super(message);
        mErrorCode = errorCode;
        mStep = step;
    }

    public KscException(int errorCode, String message, Throwable cause, TransferStep step) {
        super(message, cause);
        mErrorCode = errorCode;
        mStep = step;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public TransferStep getStep() {
        return mStep;
    }

    /**
     * The exception to throw for e: e itself when it is one already, else e wrapped with the
     * message (or e's own) and the step.
     */
    public static KscException newException(Throwable e, String message, TransferStep step) {
        if (e instanceof KscException) {
            return (KscException) e;
        }
        int code = e instanceof KscRuntimeException ? ((KscRuntimeException) e).getErrorCode() : ERROR_UNKNOWN;
        return new KscException(code, message != null ? message : String.valueOf(e), e, step);
    }
}
