package cn.sybedor.android.kss.upload;

/**
 * The file an upload was requested for, as it was then: its SHA-1 (a changed file fails the upload).
 */
public class UploadFileInfo {
    public final String mSha1;

    public UploadFileInfo(String sha1) {
        mSha1 = sha1;
    }

    public String getSha1() {
        return mSha1;
    }
}
