package com.miui.gallery.ui;

import com.miui.gallery.storage.exceptions.StoragePermissionMissingException;
import com.miui.gallery.util.logger.DefaultLogger;

/**
 * A process task whose work may stop for a missing storage permission: the work throws an exception caused by
 * a {@link StoragePermissionMissingException}; the task then hands that to the custom handler on the main thread
 * instead of calling its complete listener. Written from its callers (DeletionTask and the burst page, which
 * passes the exception on to its caller).
 */
public class ProcessTaskForStoragePermissionMiss<P, R> extends ProcessTask<P, R> {
    private static final String TAG = "ProcessTaskForStoragePermissionMiss";

    public interface CustomStoragePermissionMissHandler {
        void handleException(StoragePermissionMissingException e);
    }

    private CustomStoragePermissionMissHandler mCustomHandler;
    private volatile StoragePermissionMissingException mPermissionMissing;

    public ProcessTaskForStoragePermissionMiss(ProcessCallback<P, R> callback) {
        this(new Holder<>(), callback);
    }

    private ProcessTaskForStoragePermissionMiss(Holder<P, R> holder, ProcessCallback<P, R> callback) {
        super(holder);
        holder.mTask = this;
        holder.mCallback = callback;
    }

    public void setCustomStoragePermissionMissHandler(CustomStoragePermissionMissHandler handler) {
        mCustomHandler = handler;
    }

    @Override
    protected void onPostExecute(R result) {
        StoragePermissionMissingException missing = mPermissionMissing;
        if (missing != null && mCustomHandler != null) {
            mCustomHandler.handleException(missing);
            return;
        }
        if (missing != null) {
            DefaultLogger.w(TAG, "storage permission missing, no handler: %s", missing.getMessage());
        }
        super.onPostExecute(result);
    }

    /** Runs the work and keeps a missing permission that stops it for {@link #onPostExecute}. */
    private static class Holder<P, R> implements ProcessCallback<P, R> {
        ProcessTaskForStoragePermissionMiss<P, R> mTask;
        ProcessCallback<P, R> mCallback;

        @Override
        public R doProcess(P[] params) {
            try {
                return mCallback == null ? null : mCallback.doProcess(params);
            } catch (RuntimeException e) {
                if (e.getCause() instanceof StoragePermissionMissingException) {
                    mTask.mPermissionMissing = (StoragePermissionMissingException) e.getCause();
                    return null;
                }
                throw e;
            }
        }
    }
}
