/*
 * Builds a confirm alert from the arguments that newInstance stores, with one of two texts chosen
 * by retry mode; its buttons and cancel go to listeners the caller sets in fields before showing
 * it. Back or an outside touch cancels the dialog and reaches the cancel listener through
 * onCancel, while the buttons use their own listeners.
 */
package com.miui.gallery.picker.uri;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.Formatter;

import com.miui.gallery.R;
import com.miui.gallery.widget.GalleryDialogFragment;

/**
 * Asks before cloud files are downloaded: how many files must come down and how large they are
 * together ("download_file_count", "download_file_size"; "local_file_count" are there already). In
 * retry mode ("retry_mode") it offers to download the files that failed again.
 */
public class DownloadConfirmDialog extends GalleryDialogFragment {
    public static final String KEY_DOWNLOAD_FILE_COUNT = "download_file_count";
    public static final String KEY_LOCAL_FILE_COUNT = "local_file_count";
    public static final String KEY_DOWNLOAD_FILE_SIZE = "download_file_size";
    public static final String KEY_RETRY_MODE = "retry_mode";

    private DialogInterface.OnClickListener mPositiveListener;
    private DialogInterface.OnClickListener mNegativeListener;
    private DialogInterface.OnCancelListener mCancelListener;

    /**
     * The size is an int of bytes, so it can hold at most about 2 GB; the local count is stored
     * with the rest.
     */
    public static DownloadConfirmDialog newInstance(int downloadCount, int localCount, int downloadSize, boolean retry) {
        DownloadConfirmDialog dialog = new DownloadConfirmDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_DOWNLOAD_FILE_COUNT, downloadCount);
        args.putInt(KEY_LOCAL_FILE_COUNT, localCount);
        args.putInt(KEY_DOWNLOAD_FILE_SIZE, downloadSize);
        args.putBoolean(KEY_RETRY_MODE, retry);
        dialog.setArguments(args);
        return dialog;
    }

    public void setPositiveListener(DialogInterface.OnClickListener listener) {
        mPositiveListener = listener;
    }

    public void setNegativeListener(DialogInterface.OnClickListener listener) {
        mNegativeListener = listener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mCancelListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments read as an empty bundle, so counts and size come out 0 and retry is
        // off.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        int downloadCount = args.getInt(KEY_DOWNLOAD_FILE_COUNT);
        int downloadSize = args.getInt(KEY_DOWNLOAD_FILE_SIZE);
        boolean retry = args.getBoolean(KEY_RETRY_MODE);
        // A negative size is clamped to 0 before formatting, so it shows as zero bytes rather than
        // a negative figure.
        String size = Formatter.formatFileSize(requireContext(), Math.max(downloadSize, 0));
        // Retry mode shows a fixed message with no figures; otherwise 4 files of 2 MB give the
        // download text followed by " (4, ", the formatted size and ")".
        String message = retry
                ? getString(R.string.download_retry_message)
                : getString(R.string.picker_image_will_download) + " (" + downloadCount + ", " + size + ")";
        return new AlertDialog.Builder(requireContext())
                .setTitle(retry ? R.string.download_retry_title : R.string.picker_image_need_download)
                .setMessage(message)
                .setPositiveButton(retry ? R.string.download_retry_text : R.string.picker_download, mPositiveListener)
                .setNegativeButton(android.R.string.cancel, mNegativeListener)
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
