package com.miui.gallery.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.util.logger.DefaultLogger;

/**
 * A piece of work off the main thread that shows a progress dialog while it runs and hands its result to the
 * complete listener on the main thread; a cancelled task hands it to the cancel listener instead.
 */
public class ProcessTask<P, R> extends AsyncTask<P, Void, R> {
    private static final String TAG = "ProcessTask";

    public interface ProcessCallback<P, R> {
        R doProcess(P[] params);
    }

    public interface OnCompleteListener<R> {
        void onCompleteProcess(R result);
    }

    public interface OnCancelListener<R> {
        void onCancelled(R result);
    }

    private final ProcessCallback<P, R> mCallback;
    private OnCompleteListener<R> mCompleteListener;
    private OnCancelListener<R> mCancelListener;
    private ProgressDialog mProgressDialog;

    public ProcessTask(ProcessCallback<P, R> callback) {
        mCallback = callback;
    }

    public void setCompleteListener(OnCompleteListener<R> listener) {
        mCompleteListener = listener;
    }

    public void setOnCancelListener(OnCancelListener<R> listener) {
        mCancelListener = listener;
    }

    /** Shows an indeterminate progress dialog with the message until the task ends. */
    public void showProgress(android.app.Activity activity, String message) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    @SafeVarargs
    @Override
    protected final R doInBackground(P... params) {
        try {
            return mCallback == null ? null : mCallback.doProcess(params);
        } catch (Exception e) {
            DefaultLogger.e(TAG, "process failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(R result) {
        dismissProgress();
        if (mCompleteListener != null) {
            mCompleteListener.onCompleteProcess(result);
        }
    }

    @Override
    protected void onCancelled(R result) {
        dismissProgress();
        if (mCancelListener != null) {
            mCancelListener.onCancelled(result);
        }
    }

    private void dismissProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                mProgressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window is gone with its activity.
                DefaultLogger.w(TAG, "dismiss progress failed");
            }
        }
        mProgressDialog = null;
    }
}
