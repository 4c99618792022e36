package miuix.io;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the vendor UI SDK's miuix.io.ResettableInputStream (not served by any registry): a stream on a
 * file that can always go back, to its mark or to the start, however far it has read. A reset opens the file
 * again and skips to the mark.
 */
public class ResettableInputStream extends InputStream {
    private final String mPath;
    private InputStream mStream;
    private long mPosition;
    private long mMark;

    public ResettableInputStream(String path) throws IOException {
        mPath = path;
        mStream = open();
    }

    private InputStream open() throws IOException {
        return new BufferedInputStream(new FileInputStream(mPath));
    }

    @Override
    public int read() throws IOException {
        int b = mStream.read();
        if (b >= 0) {
            mPosition++;
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int n = mStream.read(buffer, offset, length);
        if (n > 0) {
            mPosition += n;
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = mStream.skip(n);
        mPosition += skipped;
        return skipped;
    }

    @Override
    public int available() throws IOException {
        return mStream.available();
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public synchronized void mark(int readLimit) {
        mMark = mPosition;
    }

    @Override
    public synchronized void reset() throws IOException {
        mStream.close();
        mStream = open();
        mPosition = 0;
        while (mPosition < mMark) {
            long skipped = mStream.skip(mMark - mPosition);
            if (skipped <= 0) {
                break;
            }
            mPosition += skipped;
        }
    }

    @Override
    public void close() throws IOException {
        mStream.close();
    }
}
