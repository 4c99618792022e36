package com.miui.gallery.sdk.download.assist;

/** A finished download: the file's path and, for a secret item whose file is stored encrypted, its key. */
public class DownloadedItem {
    private final String mFilePath;
    private final byte[] mFileCipher;

    public DownloadedItem(String filePath, byte[] fileCipher) {
        mFilePath = filePath;
        mFileCipher = fileCipher;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public byte[] getFileCipher() {
        return mFileCipher;
    }
}
