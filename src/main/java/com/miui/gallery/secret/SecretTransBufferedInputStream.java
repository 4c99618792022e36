package com.miui.gallery.secret;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * BufferedInputStream whose close() does nothing, so closing it leaves the wrapped stream open.
 */
public class SecretTransBufferedInputStream extends BufferedInputStream {

    public SecretTransBufferedInputStream(InputStream in) {
        super(in);
    }

    /**
     * Whoever opened the wrapped stream must close it.
     */
    @Override
    public void close() throws IOException{
    }
}
