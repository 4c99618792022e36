/*
 * Setters store the max, stage and progress in fields and then push them to the bar or the title
 * only if those already exist. onCreateDialog builds a new horizontal bar from the stored fields
 * each time, so values set before the dialog is shown, or before it is rebuilt, still appear. The
 * cancel button and the back key both reach onCancel, which then calls the listener.
 */
package com.miui.gallery.picker.uri;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.miui.gallery.R;
import com.miui.gallery.widget.GalleryDialogFragment;

/**
 * The progress of getting picked files ready: in stage 0 they are downloaded, in the later stages
 * prepared; the bar counts the files done out of setMax. Cancelling (the button or back) tells the
 * cancel listener.
 */
public class PrepareProgressDialog extends GalleryDialogFragment {
    /**
     * The max, stage and progress fields outlive the bar, so onCreateDialog can restore all three
     * when it builds a new bar.
     */
    private int mMax;
    private int mStage;
    private int mProgress;
    /**
     * Null until onCreateDialog runs, so setMax and updateProgress store the value and skip the
     * bar until then.
     */
    private ProgressBar mProgressBar;
    private DialogInterface.OnCancelListener mCancelListener;

    public void setMax(int max) {
        mMax = max;
        if (mProgressBar != null) {
            mProgressBar.setMax(max);
        }
    }

    public void setStage(int stage) {
        mStage = stage;
        // Without a dialog the title is not set here; onCreateDialog reads mStage through titleOf
        // when it builds the dialog.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setTitle(titleOf(stage));
        }
    }

    public void updateProgress(int progress) {
        mProgress = progress;
        if (mProgressBar != null) {
            mProgressBar.setProgress(progress);
        }
    }

    public void setCancelListener(DialogInterface.OnCancelListener listener) {
        mCancelListener = listener;
    }

    private static int titleOf(int stage) {
        // Stage 0 picks the download message, and every other stage, such as 1 or 2, picks the
        // preparing text.
        return stage == 0 ? R.string.picker_download_progress_message : R.string.preparing_data;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mProgressBar = new ProgressBar(requireContext(), null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(mMax);
        mProgressBar.setProgress(mProgress);
        // The negative button calls dialog.cancel() instead of dismissing, so a tap goes through
        // onCancel and the listener just as the back key does.
        return new AlertDialog.Builder(requireContext())
                .setTitle(titleOf(mStage))
                .setView(mProgressBar)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.cancel())
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mCancelListener != null) {
            mCancelListener.onCancel(dialog);
        }
    }
}
