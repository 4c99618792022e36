/*
 * Fills mBuffer from the source and decodes the filled part in place once. It then hands that part
 * out from mPos up to mCount before the next fill, so each decode call gets the next bytes of the
 * stream in order.
 */
package cn.sybedor.android.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream through a decoder, bufferSize bytes at a time.
 */
public class DecoderInputStream extends InputStream {
    public final InputStream mIn;
    public final IKscDecoder mDecoder;
    public final byte[] mBuffer;
    public int mPos;
    public int mCount;

    public DecoderInputStream(InputStream in, IKscDecoder decoder, int bufferSize) {
        mIn = in;
        mDecoder = decoder;
        mBuffer = new byte[bufferSize];
    }

    private boolean fill() throws IOException {
        int n = mIn.read(mBuffer, 0, mBuffer.length);
        // A read of zero or fewer bytes ends the stream; with a bufferSize of 0, every read
        // returns -1.
        if (n <= 0) {
            return false;
        }
        mDecoder.decode(mBuffer, 0, n);
        mPos = 0;
        mCount = n;
        return true;
    }

    @Override
    public int read() throws IOException {
        if (mPos >= mCount && !fill()) {
            return -1;
        }
        // Masking keeps the byte 0xFF as 255 rather than -1, which is the end-of-stream value.
        return mBuffer[mPos++] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        if (mPos >= mCount && !fill()) {
            return -1;
        }
        // Returns no more than is left in the buffer, so a caller may get fewer than len bytes and
        // must read again.
        int n = Math.min(len, mCount - mPos);
        System.arraycopy(mBuffer, mPos, b, off, n);
        mPos += n;
        return n;
    }

    @Override
    public void close() throws IOException {
        mIn.close();
    }
}
