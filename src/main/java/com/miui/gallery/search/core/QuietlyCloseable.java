package com.miui.gallery.search.core;

import java.io.Closeable;

/**
 * A Closeable whose close throws nothing.
 */
public interface QuietlyCloseable extends Closeable {
    @Override
    void close();
}
