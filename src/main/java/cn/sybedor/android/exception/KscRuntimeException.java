package cn.sybedor.android.exception;

/**
 * An unexpected answer inside a transfer; KscException.newException keeps its code.
 */
public class KscRuntimeException extends RuntimeException {
    public final int mErrorCode;

    public KscRuntimeException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
