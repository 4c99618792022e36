package cn.sybedor.android.http;

/**
 * Asked by the transmitter while it sends and receives: true stops the transfer.
 */
public interface KssTransferStopper {
    boolean checkStop();
}
