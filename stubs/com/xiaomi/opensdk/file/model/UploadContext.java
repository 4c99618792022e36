package com.xiaomi.opensdk.file.model;

import cn.sybedor.android.kss.upload.UploadEncryptInfo;

/**
 * Stand-in for the vendor cloud SDK's upload context (the SDK is not here): the encryption of the
 * upload and the thumbnail's commit string that the thumbnail uploader leaves for the commit step.
 */
public class UploadContext {
    private final UploadEncryptInfo mEncryptInfo;
    private String mThumbnailCommitString;

    public UploadContext(UploadEncryptInfo encryptInfo) {
        mEncryptInfo = encryptInfo;
    }

    public UploadEncryptInfo getEncryptInfo() {
        return mEncryptInfo;
    }

    public void setThumbnailCommitString(String commitString) {
        mThumbnailCommitString = commitString;
    }

    public String getThumbnailCommitString() {
        return mThumbnailCommitString;
    }
}
