/*
 * Runs a refocus of the ubifocus photo on the gallery thread pool and sends message 2 to the given
 * handler when the job completes. Each refocus call first cancels the previous job, so only the
 * latest request is left pending. persistentFocusIndex passes straight through to the photo.
 */
package com.miui.gallery.ui;

import android.os.Handler;

import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.data.UbifocusInterface;
import com.miui.gallery.util.Future;
import com.miui.gallery.util.FutureListener;
import com.miui.gallery.util.ThreadPool;

class RefocusHandler {
    private Handler mHandler;
    private UbifocusInterface mUbifocusPhoto;
    private Future<Void> mFuture;

    public RefocusHandler(Handler handler, UbifocusInterface photo) {
        mHandler = handler;
        mUbifocusPhoto = photo;
    }

    public void refocus(final float focusX, final float focusY) {
        // Drops any earlier refocus still in flight before submitting the new focus point.
        cancel();
        mFuture = GalleryAppImpl.sGetGalleryContext().getThreadPool().submit(new ThreadPool.Job<Void>() {
            @Override
            public Void run(ThreadPool.JobContext jc) {
                mUbifocusPhoto.refocus(focusX, focusY);
                return null;
            }
        }, new FutureListener<Void>() {
            @Override
            public void onFutureDone(Future<Void> future) {
                // An empty message carries no result; the receiver reads the refocused state from
                // the photo itself.
                mHandler.sendEmptyMessage(2);
            }
        });
    }

    public void cancel() {
        // Skips a future that is already cancelled; mFuture is not cleared afterwards, so later
        // calls check the same future.
        if (mFuture != null && !mFuture.isCancelled()) {
            mFuture.cancel();
        }
    }

    public void persistentFocusIndex(boolean fromMergeMediaSet) {
        mUbifocusPhoto.persistentFocusIndex(fromMergeMediaSet);
    }
}
