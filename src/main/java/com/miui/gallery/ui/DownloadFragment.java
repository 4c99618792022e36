/*
 * onStart submits the download loop to the misc pool with the application context and a copy of
 * the items. The loop downloads the items in order and posts each finished count to the dialog's
 * bar on the main thread. When it ends, it dismisses the dialog and reports the two lists.
 * onCancel sets mCanceled, interrupts the future and reports the cancel. The worker thread checks
 * the volatile flag between items and before posting the completion, so a run cancelled before
 * that last check skips the report.
 */
package com.miui.gallery.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.miui.gallery.R;
import com.miui.gallery.util.BulkDownloadHelper;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.widget.GalleryDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Downloads a list of cloud items with a progress dialog (see {@link BulkDownloadHelper}) and then tells the
 * listener which succeeded and which failed; cancelling the dialog stops it and says so. Written from its callers.
 */
public class DownloadFragment extends GalleryDialogFragment {

    public interface OnDownloadListener {
        void onDownloadComplete(List<BulkDownloadHelper.BulkDownloadItem> successItems,
                List<BulkDownloadHelper.BulkDownloadItem> failedItems);

        void onCanceled();
    }

    private ArrayList<BulkDownloadHelper.BulkDownloadItem> mItems = new ArrayList<>();
    private OnDownloadListener mListener;
    private Future<?> mFuture;
    private volatile boolean mCanceled;

    public static DownloadFragment newInstance(ArrayList<BulkDownloadHelper.BulkDownloadItem> items) {
        DownloadFragment fragment = new DownloadFragment();
        if (items != null) {
            // Copied, so later changes to the caller's list do not change what is downloaded.
            fragment.mItems = new ArrayList<>(items);
        }
        return fragment;
    }

    public void setOnDownloadListener(OnDownloadListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(requireActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // One step per item: with 3 items the max is 3, and the bar reaches 3 after the third
        // download, whether it succeeded or failed.
        dialog.setMax(mItems.size());
        dialog.setMessage(getString(R.string.download_tip));
        // Only touches outside are ignored; back still cancels the dialog and reaches onCancel.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs again after every stop and restart, and the null check keeps it to one
        // download per fragment.
        if (mFuture == null) {
            // The application context stays valid even if the background loop outlives this
            // fragment.
            final Context context = requireContext().getApplicationContext();
            final ArrayList<BulkDownloadHelper.BulkDownloadItem> items = new ArrayList<>(mItems);
            mFuture = ThreadManager.getMiscPool().asExecutorService().submit(() -> run(context, items));
        }
    }

    private void run(Context context, ArrayList<BulkDownloadHelper.BulkDownloadItem> items) {
        final List<BulkDownloadHelper.BulkDownloadItem> success = new ArrayList<>();
        final List<BulkDownloadHelper.BulkDownloadItem> failed = new ArrayList<>();
        for (int i = 0; i < items.size() && !mCanceled; i++) {
            BulkDownloadHelper.BulkDownloadItem item = items.get(i);
            (BulkDownloadHelper.download(context, item) ? success : failed).add(item);
            // A final copy of the count done so far, for the posted lambda.
            final int done = i + 1;
            ThreadManager.runOnMainThread(() -> {
                // By the time the post runs, the dialog may already be gone, and a null dialog
                // fails this check.
                if (getDialog() instanceof ProgressDialog) {
                    ((ProgressDialog) getDialog()).setProgress(done);
                }
            });
        }
        // A cancel that lands mid-loop ends the run here without dismissing the dialog or
        // reporting completion.
        if (mCanceled) {
            return;
        }
        ThreadManager.runOnMainThread(() -> {
            dismissSafely();
            if (mListener != null) {
                mListener.onDownloadComplete(success, failed);
            }
        });
    }

    @Override
    public void onCancel(@NonNull android.content.DialogInterface dialog) {
        super.onCancel(dialog);
        mCanceled = true;
        if (mFuture != null) {
            mFuture.cancel(true);
        }
        if (mListener != null) {
            mListener.onCanceled();
        }
    }
}
