package com.miui.gallery.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.miui.gallery.model.BaseDataSet;

/**
 * Loads the photo page's items ({@link BaseDataSet}) off the main thread. Written from its callers
 * (PhotoLoaderSource builds one for a uri; the photo page runs it through its LoaderManager): a set delivered
 * before is given again on a restart, a set replaced or reset is released.
 */
public abstract class BaseLoader extends AsyncTaskLoader<BaseDataSet> {
    private BaseDataSet mDataSet;

    public BaseLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(BaseDataSet data) {
        if (isReset()) {
            if (data != null) {
                data.release();
            }
            return;
        }
        BaseDataSet old = mDataSet;
        mDataSet = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        if (old != null && old != data) {
            old.release();
        }
    }

    @Override
    protected void onStartLoading() {
        if (mDataSet != null) {
            deliverResult(mDataSet);
        }
        if (takeContentChanged() || mDataSet == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(BaseDataSet data) {
        if (data != null && data != mDataSet) {
            data.release();
        }
    }

    @Override
    protected void onReset() {
        onStopLoading();
        if (mDataSet != null) {
            mDataSet.release();
            mDataSet = null;
        }
    }
}
