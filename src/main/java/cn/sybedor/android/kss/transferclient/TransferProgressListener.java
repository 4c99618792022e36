package cn.sybedor.android.kss.transferclient;

/**
 * Progress of one transfer: bytes sent (upload) or received (download) of the total.
 */
public interface TransferProgressListener {
    void onProgress(long bytes, long totalBytes);
}
