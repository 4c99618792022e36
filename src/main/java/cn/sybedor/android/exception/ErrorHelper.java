package cn.sybedor.android.exception;

import cn.sybedor.android.http.KscHttpResponse;
import cn.sybedor.android.kss.TransferStep;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Sorts the failures of a transfer: network errors (which the uploaders retry), a stop asked for
 * by the caller, and an interrupted thread.
 */
public final class ErrorHelper {
    /** The code of the KscException that a transfer stopped by its caller ends with. */
    public static final int ERROR_STOP_BY_CALLER = 400001;

    private ErrorHelper() {
    }

    /** Whether e, or what it wraps, is an I/O failure of the connection. */
    public static boolean isNetworkException(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof IOException && (!(t instanceof InterruptedIOException)
                    || t instanceof java.net.SocketTimeoutException)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the transfer ended because its caller stopped it. */
    public static boolean isStopByCallerException(Exception e) {
        return e instanceof KscException && ((KscException) e).getErrorCode() == ERROR_STOP_BY_CALLER;
    }

    /** Throws an InterruptedException when e is (or wraps) one, so that an interrupt is not retried. */
    public static void handleInterruptException(Exception e) throws InterruptedException {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof InterruptedException) {
                throw (InterruptedException) t;
            }
            if (t instanceof InterruptedIOException && !(t instanceof java.net.SocketTimeoutException)) {
                throw new InterruptedException(t.getMessage());
            }
        }
    }

    /** Throws the failure that kept the request from getting an answer, if there was one. */
    public static void throwError(KscHttpResponse response, TransferStep step) throws KscException {
        if (response.getError() != null) {
            throw KscException.newException(response.getError(), "Request failed", step);
        }
    }
}
