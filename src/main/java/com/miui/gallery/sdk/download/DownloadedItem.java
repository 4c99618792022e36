/*
 * Holds the result of a finished download: the local file path and the key bytes, stored as given
 * and returned as the same references.
 */
package com.miui.gallery.sdk.download;

public class DownloadedItem {
    private String mFilePath;
    private byte[] mFileCipher;

    public DownloadedItem(String path, byte[] secretKey) {
        mFilePath = path;
        mFileCipher = secretKey;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public byte[] getFileCipher() {
        return mFileCipher;
    }
}
