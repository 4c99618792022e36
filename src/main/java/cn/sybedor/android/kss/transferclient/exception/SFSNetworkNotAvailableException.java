package cn.sybedor.android.kss.transferclient.exception;

/**
 * The network was not available for the transfer (the controller's check failed or stopped it).
 */
@SuppressWarnings("serial")
public class SFSNetworkNotAvailableException extends SFSFileTransferException {
    public SFSNetworkNotAvailableException() {
        super();
    }

    public SFSNetworkNotAvailableException(Throwable cause) {
        super(cause);
    }
}
