package com.xiaomi.opensdk.file.model;

/**
 * Stand-in for the vendor cloud SDK's description of a file for the upload request: its name,
 * SHA-1, the block description (kss: {"file_meta": {sha1, size}, "block_metas": [{sha1, size}]})
 * and the encryption info, if any.
 */
public class RequestUploadParameter {
    private final String mFileName;
    private final String mFileSHA1;
    private final String mKssString;
    private final String mEncryptInfoStr;

    public RequestUploadParameter(String fileName, String fileSHA1, String kssString, String encryptInfoStr) {
        mFileName = fileName;
        mFileSHA1 = fileSHA1;
        mKssString = kssString;
        mEncryptInfoStr = encryptInfoStr;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getFileSHA1() {
        return mFileSHA1;
    }

    public String getKssString() {
        return mKssString;
    }

    public String getEncryptInfoStrOrNull() {
        return mEncryptInfoStr;
    }
}
