/*
 * Loader that never loads anything: starting it delivers a null result at once, loadInBackground
 * also returns null, and stopping cancels any pending load. Each construction logs an error.
 */
package com.miui.gallery.search;

import android.content.Context;

import com.miui.gallery.content.ExtendedAsyncTaskLoader;
import com.miui.gallery.util.logger.DefaultLogger;

public class NoopLoader<T> extends ExtendedAsyncTaskLoader<T> {
    public NoopLoader(Context context) {
        super(context);
        DefaultLogger.e("NoopLoader", "This is a loader with no operation!");
    }

    @Override
    public void onStartLoading() {
        deliverResult(null);
    }

    @Override
    public void onStopLoading() {
        cancelLoad();
    }

    @Override
    public T loadInBackground() {
        return null;
    }
}
