package cn.sybedor.android.kss.upload;

import java.io.InputStream;

/**
 * The body of an upload request: a stream of a known length, which can be sent once only.
 */
public class KssInputStreamEntity {
    public final InputStream mContent;
    public final long mLength;

    public KssInputStreamEntity(InputStream content, long length) {
        mContent = content;
        mLength = length;
    }

    public InputStream getContent() {
        return mContent;
    }

    public long getContentLength() {
        return mLength;
    }

    public boolean isRepeatable() {
        return false;
    }
}
