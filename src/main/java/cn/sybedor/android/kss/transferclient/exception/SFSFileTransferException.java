package cn.sybedor.android.kss.transferclient.exception;

/**
 * A transfer failed; the cause tells why.
 */
@SuppressWarnings("serial")
public class SFSFileTransferException extends Exception {
    public SFSFileTransferException() {
        super();
    }

    public SFSFileTransferException(Throwable cause) {
        super(cause);
    }
}
