package com.miui.gallery.content;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

/**
 * The gallery's loader that computes its result off the main thread (androidx's AsyncTaskLoader),
 * with the application context so that a loader outliving its page holds no activity.
 */
public abstract class ExtendedAsyncTaskLoader<D> extends AsyncTaskLoader<D> {
    public ExtendedAsyncTaskLoader(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
