/*
 * Adapts the descriptor-based accompanying-jpeg fetcher to an InputStream. It reads the same
 * validated jpeg through a 32768-byte buffer, and exceptions from that fetcher propagate
 * unchanged.
 */
package com.miui.gallery.glide.load.data;

import android.os.ParcelFileDescriptor;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AccompanyingJpegFetcherForInputStream implements IThumbFetcher<String, InputStream> {
    @Override
    public InputStream load(String rawPath) throws IOException {
        ParcelFileDescriptor pfd = new AccompanyingJpegFetcherForFileDescriptor().load(rawPath);
        if (pfd != null) {
            return new BufferedInputStream(new FileInputStream(pfd.getFileDescriptor()),
                    32768);
        }
        return null;
    }
}
