package cn.sybedor.android.exception;

import cn.sybedor.android.kss.TransferStep;

/**
 * The store no longer knows the upload (its meta or upload id): the upload must be requested anew.
 */
public class SessionExpiredException extends KscException {
    public static final int ERROR_SESSION_EXPIRED = 403001;

    public final String mStat;

    public SessionExpiredException(String stat, TransferStep step) {
        super(ERROR_SESSION_EXPIRED, stat, step);
        mStat = stat;
    }
}
