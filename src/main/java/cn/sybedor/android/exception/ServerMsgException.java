package cn.sybedor.android.exception;

import cn.sybedor.android.kss.TransferStep;

/**
 * The store answered (HTTP statusCode) but refused the request with the error "stat".
 */
public class ServerMsgException extends KscException {
    public final int mStatusCode;
    public final String mStat;

    public ServerMsgException(int statusCode, String stat, TransferStep step) {
        super(statusCode, stat, step);
        mStatusCode = statusCode;
        mStat = stat;
    }

    public String getStat() {
        return mStat;
    }
}
