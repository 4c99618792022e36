/*
 * Computes a data item's supported operations on a background pool, stores them on the item, then
 * reports back through a callback. Each execute cancels the previously tracked future, so only the
 * latest submission is kept. release clears the callback and cancels the pending future, so no
 * notification arrives after it. The fragment is held only through a weak reference.
 */
package com.miui.gallery.ui;

import com.miui.gallery.app.fragment.MiuiFragment;
import com.miui.gallery.concurrent.Future;
import com.miui.gallery.concurrent.FutureHandler;
import com.miui.gallery.concurrent.ThreadPool;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.util.concurrent.ThreadManager;

import java.lang.ref.WeakReference;

public class GetSupportedOptionsTask {

    public interface Callback {
        void onGetSupportedOptionsEnd(BaseDataItem dataItem);
    }

    public WeakReference<MiuiFragment> mFragment;

    public Callback mCallback;

    /**
     * The future of the latest submission; null before the first execute and after release.
     */
    public Future mGetSupportedOptionsFuture;

    public GetSupportedOptionsTask(Callback callback, MiuiFragment miuiFragment) {
        mCallback = callback;
        mFragment = new WeakReference<>(miuiFragment);
    }

    public void execute(final BaseDataItem baseDataItem) {
        if (mGetSupportedOptionsFuture != null) {
            mGetSupportedOptionsFuture.cancel();
        }

        mGetSupportedOptionsFuture = ThreadManager.getMiscPool().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                // A job cancelled before it runs returns without touching the item.
                if (jc.isCancelled()) {
                    return null;
                }
                if (baseDataItem == null) {
                    return null;
                }
                // The operations are computed and written back on the misc pool thread, not on the
                // caller's thread.
                baseDataItem.setmSupportOperationsType(baseDataItem.getSupportOperations());
                return null;
            }
        }, new FutureHandler<Void>() {
            @Override
            public void onPostExecute(Future<Void> future) {
                // mCallback is read only at this point, so clearing it in release stops the
                // notification. The item passed on may be null.
                if (mCallback != null) {
                    mCallback.onGetSupportedOptionsEnd(baseDataItem);
                }
            }
        });
    }

    public void release() {
        // The callback is cleared before cancelling, so a job that finishes anyway reports to no
        // one.
        mCallback = null;
        if (mGetSupportedOptionsFuture != null) {
            mGetSupportedOptionsFuture.cancel();
            mGetSupportedOptionsFuture = null;
        }
    }
}
