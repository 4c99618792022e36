/*
 * Runs image segmentation for one gallery item on a background thread and reports the outcome to a
 * listener. The caller first sets the item, which opens a read-only descriptor for its best
 * available file, and the listener. startRequest then hands the engine, item, descriptor and
 * listener to a new ImageSegmentRequestAsyncTask on the shared thread pool. The task checks that
 * it may run, segments from the descriptor, closes it, asks the engine to release its model,
 * records tracking data and passes the result to onRequestEnd. setBaseDataItem must come before
 * startRequest, otherwise the task gets a null descriptor.
 */
package com.miui.gallery.ui.photoPage.imagesegment;

import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.lang.ref.WeakReference;

public class ImageSegmentRequestHelper {
    public ImageSegmentEngine mImageSegmentEngine;
    public BaseDataItem mBaseDataItem;
    public ImageSegmentRequestAsyncTask mImageSegmentTask;
    /**
     * Strong reference, unlike the task's weak one, so the task's callbacks reach the listener
     * while the helper holds it; cancelRequest also calls it directly.
     */
    public ImageSegmentRequestListener mListener;
    /**
     * Owned by the helper only until startRequest passes it to a task; volatile so a write on one
     * thread is seen by reads on another.
     */
    public volatile ParcelFileDescriptor mParcelFileDescriptor;

    public ImageSegmentRequestHelper() {
        mImageSegmentEngine = ImageSegmentEngine.getInstance();
    }

    /**
     * Drops this helper's references and closes a descriptor that no task has taken. A running
     * task keeps going, and it still calls a listener that something else keeps alive.
     */
    public void releaseRequest() {
        closeUnstartedDescriptor();
        mListener = null;
        mImageSegmentTask = null;
    }

    private void closeUnstartedDescriptor() {
        try {
            if (mParcelFileDescriptor != null) {
                mParcelFileDescriptor.close();
            }
        } catch (Exception e) {
            DefaultLogger.e("ImageSegmentRequestHelper", "parcelFileDescriptor close exception " + e.getMessage());
        }
        // Cleared even when close throws, so a failed close is never retried on the same
        // descriptor.
        mParcelFileDescriptor = null;
    }

    public void setListener(ImageSegmentRequestListener listener) {
        this.mListener = listener;
    }

    public void setBaseDataItem(BaseDataItem baseDataItem) {
        mBaseDataItem = baseDataItem;
        // The descriptor is opened here, not in startRequest, and is null when no readable file is
        // found. It is closed by the task after segmentation, by cancelRequest, or here and in
        // releaseRequest when no task has taken it.
        closeUnstartedDescriptor();
        mParcelFileDescriptor = getParcelFileDescriptor(baseDataItem);
    }

    public void startRequest() {
        DefaultLogger.i("ImageSegmentRequestHelper", "startRequest");
        mImageSegmentTask = new ImageSegmentRequestAsyncTask(mImageSegmentEngine, mBaseDataItem, mParcelFileDescriptor, mListener);
        // Cleared after the hand-off so that releaseRequest, cancelRequest or the next
        // setBaseDataItem cannot close the descriptor the task now owns. A second startRequest
        // without a new setBaseDataItem therefore passes null.
        mParcelFileDescriptor = null;
        mImageSegmentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancelRequest() {
        DefaultLogger.i("ImageSegmentRequestHelper", "cancelRequest");
        if (mImageSegmentTask != null) {
            mImageSegmentTask.cancel(true);
            // Closes the task's descriptor whether or not doInBackground has begun, since
            // cancel(true) alone does not close it.
            mImageSegmentTask.closeParcelFileDescriptor();
        }
        closeUnstartedDescriptor();
        // The listener hears the cancellation here with code 5, the code taskCanRun and
        // onPostExecute set for a cancelled task, even if no task was ever started.
        if (mListener != null) {
            ImageSegmentData data = new ImageSegmentData();
            data.setErrorCode(5);
            DefaultLogger.d("ImageSegmentRequestHelper", "cancelRequest, onRequestEnd");
            mListener.onRequestEnd(data);
        }
    }

    public final String getFilePath(BaseDataItem baseDataItem) {
        if (baseDataItem == null) {
            return null;
        }
        // Falls back from the original to the thumbnail to the micro path and treats null and
        // empty alike. For example, an empty original and a thumbnail of /a/b.jpg yield /a/b.jpg,
        // and three empty paths yield null.
        String filePath = baseDataItem.getOriginalPath();
        if (TextUtils.isEmpty(filePath)) {
            filePath = baseDataItem.getThumnailPath();
        }
        if (TextUtils.isEmpty(filePath)) {
            filePath = baseDataItem.getMicroPath();
        }
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        return filePath;
    }

    public final ParcelFileDescriptor getParcelFileDescriptor(BaseDataItem baseDataItem) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        String filePath = getFilePath(baseDataItem);
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            // Returns null rather than throwing when the path is missing, the file does not exist
            // or the open fails; a failed open is only logged.
            if (file.exists()) {
                try {
                    parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                } catch (Exception e) {
                    DefaultLogger.e("ImageSegmentRequestHelper", "getParcelFileDescriptor error: " + e.getMessage());
                }
            }
        }
        return parcelFileDescriptor;
    }

    /**
     * Static, so it holds no reference to the helper. Because the item and listener are weak
     * references, a collected listener gets no callbacks and a collected item skips the size check
     * and tracking.
     */
    public static class ImageSegmentRequestAsyncTask extends AsyncTask<Void, Void, ImageSegmentData> {
        public ImageSegmentEngine mImageSegmentEngine;
        public WeakReference<BaseDataItem> mBaseDataItemRef;
        public volatile ParcelFileDescriptor mParcelFileDescriptor;
        public WeakReference<ImageSegmentRequestListener> mListenerRef;

        public ImageSegmentRequestAsyncTask(ImageSegmentEngine mImageSegmentEngine, BaseDataItem baseDataItem, ParcelFileDescriptor parcelFileDescriptor, ImageSegmentRequestListener listener) {
            this.mImageSegmentEngine = mImageSegmentEngine;
            this.mBaseDataItemRef = new WeakReference<>(baseDataItem);
            this.mParcelFileDescriptor = parcelFileDescriptor;
            this.mListenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onPreExecute() {
            if (mListenerRef.get() != null) {
                mListenerRef.get().onRequestStart();
            }
        }

        @Override
        public ImageSegmentData doInBackground(Void... voids) {
            ImageSegmentData data = new ImageSegmentData();
            // When taskCanRun refuses, data already carries its error code (4, 5 or 1). After the
            // cleanup in the else branch it goes to onPostExecute unchanged.
            if (taskCanRun(data)) {
                DefaultLogger.d("ImageSegmentRequestHelper", "doInBackground start");
                boolean success = false;
                long startTime = System.currentTimeMillis();
                try {
                    try {
                        data = mImageSegmentEngine.doImageSegmentFromFd(mParcelFileDescriptor);
                        // Only error code -1 from the engine counts as success for tracking.
                        if (data != null && data.getErrorCode() == -1) {
                            success = true;
                        }
                        DefaultLogger.d("ImageSegmentRequestHelper", "finish segment costTime = " + (System.currentTimeMillis() - startTime));
                        // A null engine result becomes a result error, so onPostExecute never receives
                        // null from this path.
                        if (data == null) {
                            data = new ImageSegmentData();
                            data.setErrorCode(ImageSegmentData.IMAGE_SEGMENT_RESULT_ERROR);
                        }
                    } catch (Exception e) {
                        DefaultLogger.e("ImageSegmentRequestHelper", "segment doImageSegment exception " + e.getMessage());
                        e.printStackTrace();
                        data = new ImageSegmentData();
                        data.setErrorCode(ImageSegmentData.IMAGE_SEGMENT_RESULT_ERROR);
                    }
                } catch (Throwable error) {
                    if (data == null) {
                        new ImageSegmentData().setErrorCode(ImageSegmentData.IMAGE_SEGMENT_RESULT_ERROR);
                    }
                    // Always free the descriptor and the model, even on fatal errors
                    closeParcelFileDescriptor();
                    release();
                    throw error;
                }
                // Every path, whether normal, refused or Throwable, closes the descriptor and
                // calls releaseModel before the task ends.
                closeParcelFileDescriptor();
                release();
                if (mBaseDataItemRef != null) {
                    // The tracked time runs from before the engine call to the trackSegment call,
                    // so it includes closing the descriptor and releasing the model.
                    trackSegment(mBaseDataItemRef.get(), startTime, success);
                }
            } else {
                closeParcelFileDescriptor();
                release();
            }
            return data;
        }

        public final void closeParcelFileDescriptor() {
            try {
                if (mParcelFileDescriptor != null) {
                    mParcelFileDescriptor.close();
                    // Nulled only after a successful close, so both doInBackground and
                    // cancelRequest can call this and the later call does nothing.
                    mParcelFileDescriptor = null;
                }
            } catch (Exception e) {
                DefaultLogger.e("ImageSegmentRequestHelper", "Failed to close ParcelFileDescriptor: " + e.getMessage());
            }
        }

        @Override
        public void onPostExecute(ImageSegmentData data) {
            super.onPostExecute(data);
            if (isCancelled()) {
                data.setErrorCode(5);
                DefaultLogger.e("ImageSegmentRequestHelper", "segment task is isCancelled");
            }
            // If the listener has been collected, the result is dropped without notice.
            if (mListenerRef.get() != null) {
                mListenerRef.get().onRequestEnd(data);
            }
        }

        public final boolean taskCanRun(ImageSegmentData data) {
            if (mImageSegmentEngine == null) {
                DefaultLogger.d("ImageSegmentRequestHelper", "engine is null, return.");
                data.setErrorCode(4);
                return false;
            } else if (isCancelled()) {
                DefaultLogger.d("ImageSegmentRequestHelper", "isCancelled");
                data.setErrorCode(5);
                return false;
            } else {
                long startTime = System.currentTimeMillis();
                DefaultLogger.i("ImageSegmentRequestHelper", "taskCanRun start");
                BaseDataItem baseDataItem = mBaseDataItemRef.get();
                // A collected item skips the size check and lets the task run. When
                // checkSegmentImageMaxPx returns true, the task is refused with code 1, which the
                // log marks as size too large.
                if (baseDataItem == null || !ImageSegmentUtils.checkSegmentImageMaxPx(ImageSegmentUtils.getSegmentImagePx(baseDataItem))) {
                    DefaultLogger.i("ImageSegmentRequestHelper", "taskCanRun end cost:" + (System.currentTimeMillis() - startTime));
                    return true;
                }
                data.setErrorCode(1);
                DefaultLogger.i("ImageSegmentRequestHelper", "taskCanRun(sizeTooLarge) end cost:" + (System.currentTimeMillis() - startTime));
                return false;
            }
        }

        public final void release() {
            // Called at the end of each doInBackground path, so releaseModel runs after every
            // request, whether it succeeded or not.
            if (mImageSegmentEngine != null) {
                mImageSegmentEngine.releaseModel();
            }
        }

        public final void trackSegment(BaseDataItem baseDataItem, long startTime, boolean success) {
            if (baseDataItem != null) {
                ImageSegmentUtils.TrackData trackData = new ImageSegmentUtils.TrackData();
                trackData.setImageFormat(baseDataItem.getMimeType());
                // Motion photos are tracked as a separate image type from plain photos.
                if (baseDataItem.isMotionPhoto()) {
                    trackData.setImageType(ImageSegmentUtils.ImageType.MOTION_PHOTO);
                } else {
                    trackData.setImageType(ImageSegmentUtils.ImageType.PHOTO);
                }
                trackData.setExecutionTime(System.currentTimeMillis() - startTime);
                trackData.setSuccess(success);
                ImageSegmentUtils.trackSegmentFinish(trackData);
            }
        }
    }
}
