package com.lanlaza.kminternal.kinemaster.kmpackage;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/** An opened entry of a package: its stream and its size (-1 where the source does not know it). */
public class SourceStream implements Closeable {
    public final InputStream inputStream;
    public final long size;

    public SourceStream(InputStream inputStream) {
        this(inputStream, -1);
    }

    public SourceStream(InputStream inputStream, long size) {
        this.inputStream = inputStream;
        this.size = size;
    }

    @Override
    public void close() throws IOException {
        inputStream.close();
    }
}
