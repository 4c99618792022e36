package cn.sybedor.android.exception;

import cn.sybedor.android.kss.TransferStep;

/**
 * The store answered with an HTTP status other than 200; the message is the answer's dump.
 */
public class ServerException extends KscException {
    public final int mStatusCode;

    public ServerException(int statusCode, String response, TransferStep step) {
        super(statusCode, response, step);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
