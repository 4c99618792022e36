package cn.sybedor.android.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Reads a file from any position (seek), for sending a file or a part of it.
 */
public class RandomInputStream extends InputStream {
    public final RandomAccessFile mFile;

    public RandomInputStream(File file) throws IOException {
        mFile = new RandomAccessFile(file, "r");
    }

    public void seek(long position) throws IOException {
        mFile.seek(position);
    }

    @Override
    public int read() throws IOException {
        return mFile.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return mFile.read(b, off, len);
    }

    @Override
    public void close() throws IOException {
        mFile.close();
    }
}
