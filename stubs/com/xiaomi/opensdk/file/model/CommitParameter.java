package com.xiaomi.opensdk.file.model;

/**
 * Stand-in for the vendor cloud SDK's description of an upload to commit: its upload id, the
 * block commit (kss: {"upload_id", "file_sha1", "block_sha1s"}) and the encryption info, if any.
 */
public class CommitParameter {
    private final String mUploadId;
    private final String mKssString;
    private final String mEncryptInfoStr;

    public CommitParameter(String uploadId, String kssString, String encryptInfoStr) {
        mUploadId = uploadId;
        mKssString = kssString;
        mEncryptInfoStr = encryptInfoStr;
    }

    public String getUploadId() {
        return mUploadId;
    }

    public String getKssString() {
        return mKssString;
    }

    /** A thumbnail's commit carries the same block commit. */
    public String getThumbnailCommitString() {
        return mKssString;
    }

    public String getEncryptInfoStrOrNull() {
        return mEncryptInfoStr;
    }
}
