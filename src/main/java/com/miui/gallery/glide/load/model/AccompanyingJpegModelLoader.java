/*
 * Registers, once per process, a loader from RawImage models to InputStreams. buildLoadData keys
 * each load by the RAW path, and its Fetcher opens the accompanying JPEG. When no JPEG exists, or
 * any read error occurs, the load is reported as failed. cleanup closes the stream that was
 * opened.
 */
package com.miui.gallery.glide.load.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.miui.gallery.glide.load.data.AccompanyingJpegFetcherForInputStream;
import com.miui.gallery.util.Scheme;

import java.io.IOException;
import java.io.InputStream;

/**
 * Glide's way to a camera RAW photo's fast display: a {@link RawImage} (the RAW file's path) loads the JPEG that the
 * camera took with it, through {@link AccompanyingJpegFetcherForInputStream}; where there is none (or the device
 * turns the fast display off) the load fails and the request's error request shows the RAW file itself.
 */
public class AccompanyingJpegModelLoader implements ModelLoader<AccompanyingJpegModelLoader.RawImage, InputStream> {
    /**
     * The field is volatile so the unlocked first check in register sees a write that another
     * thread made under the lock.
     */
    private static volatile boolean sRegistered;

    /** The RAW photo whose accompanying JPEG is shown. */
    public static final class RawImage {
        public final String path;

        public RawImage(String path) {
            this.path = path;
        }

        @Override
        public boolean equals(Object o) {
            // Models compare by path alone, matching the cache key built from the path.
            return o instanceof RawImage && path.equals(((RawImage) o).path);
        }

        @Override
        public int hashCode() {
            return path.hashCode();
        }
    }

    /** Adds the loader to the app's Glide registry, once. */
    public static void register(Context context) {
        if (sRegistered) {
            return;
        }
        // The flag is checked again under the lock because another thread may have registered
        // between the first check and taking the lock. prepend puts this factory ahead of any
        // other RawImage-to-InputStream loader.
        synchronized (AccompanyingJpegModelLoader.class) {
            if (!sRegistered) {
                Glide.get(context).getRegistry().prepend(RawImage.class, InputStream.class, new Factory());
                sRegistered = true;
            }
        }
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull RawImage model, int width, int height, @NonNull Options options) {
        // The prefix sets this key apart from keys made of the bare path.
        return new LoadData<>(new ObjectKey("accompanying_jpeg:" + model.path), new Fetcher(model.path));
    }

    @Override
    public boolean handles(@NonNull RawImage model) {
        // A model with a null path is declined, so Glide looks for another loader or fails the
        // request.
        return model.path != null;
    }

    public static class Factory implements ModelLoaderFactory<RawImage, InputStream> {
        @NonNull
        @Override
        public ModelLoader<RawImage, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // The loader holds no state, so each build makes a fresh one and teardown has nothing
            // to release.
            return new AccompanyingJpegModelLoader();
        }

        @Override
        public void teardown() {
        }
    }

    private static class Fetcher implements DataFetcher<InputStream> {
        private final String mPath;
        private InputStream mStream;

        Fetcher(String path) {
            mPath = path;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            try {
                // The RAW path is wrapped as a file-scheme address for the JPEG fetcher. A null
                // stream means the photo has no accompanying JPEG.
                mStream = new AccompanyingJpegFetcherForInputStream().load(Scheme.FILE.wrap(mPath));
                if (mStream == null) {
                    callback.onLoadFailed(new IOException("no accompanying jpeg of " + mPath));
                } else {
                    callback.onDataReady(mStream);
                }
            } catch (IOException | IllegalArgumentException e) {
                // Both exception kinds reach the callback as an IOException; the argument
                // exception is kept as the cause.
                callback.onLoadFailed(e instanceof IOException ? (IOException) e : new IOException(e));
            }
        }

        @Override
        public void cleanup() {
            // mStream stays null when the fetch threw or found nothing; errors on close are
            // dropped.
            if (mStream != null) {
                try {
                    mStream.close();
                } catch (IOException ignored) {
                    // closing a read stream
                }
            }
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }
}
