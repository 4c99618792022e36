package cn.sybedor.android.kss.transferclient.context;

/**
 * One attempt of a transfer as the file master hands it to the requestor: the attempts left.
 */
public class FileTransferContext {
    public final int retryCountDown;

    public FileTransferContext(int retryCountDown) {
        this.retryCountDown = retryCountDown;
    }
}
