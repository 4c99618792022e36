package com.miui.gallery.glide.load.data;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A Glide data fetcher of a local uri: the subclass opens the uri with a context ({@link #loadResource}) and
 * closes what it opened ({@link #close}); a uri that can't be opened fails the load. Written from its subclass
 * (StreamLocalUriFetcher).
 */
public abstract class LocalUriFetcher<T> implements DataFetcher<T> {
    private final Context mContext;
    private final Uri mUri;
    private T mData;

    public LocalUriFetcher(Context context, Uri uri) {
        mContext = context.getApplicationContext();
        mUri = uri;
    }

    public abstract T loadResource(Uri uri, Context context) throws FileNotFoundException;

    public abstract void close(T data) throws IOException;

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super T> callback) {
        try {
            mData = loadResource(mUri, mContext);
            callback.onDataReady(mData);
        } catch (FileNotFoundException e) {
            callback.onLoadFailed(e);
        }
    }

    @Override
    public void cleanup() {
        if (mData != null) {
            try {
                close(mData);
            } catch (IOException ignored) {
                // nothing more to free
            }
            mData = null;
        }
    }

    @Override
    public void cancel() {
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
