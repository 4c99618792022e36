package com.miui.gallery.card.ui.detail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.miui.gallery.R;
import com.miui.gallery.widget.GalleryDialogFragment;

import miuix.appcompat.app.ProgressDialog;

/**
 * The progress dialog shown while media download before they are used: a horizontal bar from 0 to 100 that
 * the download's progress fraction fills. Cancelling it (back or outside the download) tells the CallBack,
 * which stops the download.
 */
public class DownloadDialog extends GalleryDialogFragment {

    public interface CallBack {
        void cancel();
    }

    private CallBack mCallBack;
    private ProgressDialog mProgressDialog;
    private int mProgress;

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mProgressDialog = new ProgressDialog(requireActivity());
        mProgressDialog.setMessage(getString(R.string.picker_download_progress_message));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgress(mProgress);
        mProgressDialog.setCanceledOnTouchOutside(false);
        return mProgressDialog;
    }

    /** progress is the downloaded fraction, 0 to 1; 0.375 shows 37. */
    public void updateProgress(float progress) {
        mProgress = (int) (100 * progress);
        if (mProgressDialog != null) {
            mProgressDialog.setProgress(mProgress);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mCallBack != null) {
            mCallBack.cancel();
        }
    }
}
