/*
 * Opens an InputStream for assets or drawable URIs. loadResourceFromUri returns null for any other
 * scheme and for any exception it catches. loadResource turns that null into a
 * FileNotFoundException, so callers get either an open stream or that exception.
 */
package com.miui.gallery.glide.load.data;

import android.content.Context;
import android.net.Uri;

import com.miui.gallery.util.Scheme;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class StreamLocalUriFetcher extends LocalUriFetcher<InputStream> {

    public StreamLocalUriFetcher(Context context, Uri uri) {
        super(context, uri);
    }

    @Override
    public InputStream loadResource(Uri uri, Context context)throws FileNotFoundException  {
        InputStream inputStream = loadResourceFromUri(uri, context);
        if (inputStream == null) {
            throw new FileNotFoundException("InputStream is null for " + uri);
        }
        return inputStream;
    }

    public final InputStream loadResourceFromUri(Uri uri, Context context)
            throws FileNotFoundException {
        InputStream resultStream = null;
        try {
            if (Scheme.ofUri(uri.toString()) == Scheme.ASSETS) {
                resultStream = context.getAssets().open(
                        Scheme.ASSETS.crop(uri.toString()));
            } else if (Scheme.ofUri(uri.toString()) == Scheme.DRAWABLE) {
                // The cropped drawable part must be a decimal resource id. A non-numeric value
                // throws NumberFormatException, which is caught below and reported as a missing
                // stream.
                resultStream = context.getResources().openRawResource(
                        Integer.parseInt(Scheme.DRAWABLE.crop(uri.toString())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultStream;
    }

    @Override
    public void close(InputStream inputStream) throws IOException {
        inputStream.close();
    }

    @Override
    public Class<InputStream> getDataClass() {
        // Reports InputStream as the type that loadResource yields.
        return InputStream.class;
    }
}
