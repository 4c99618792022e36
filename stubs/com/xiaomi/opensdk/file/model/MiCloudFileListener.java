package com.xiaomi.opensdk.file.model;

/**
 * Stand-in for the vendor cloud SDK's progress listener of a file transfer.
 */
public interface MiCloudFileListener {
    void onDataSended(long sendedBytes, long totalBytes);

    void onDataReceived(long receivedBytes, long totalBytes);
}
