/*
 * Builds a two-button alert whose message ends with the remaining count from the arguments; the
 * caller sets both listeners before showing it, and they are held in fields rather than in the
 * arguments.
 */
package com.miui.gallery.picker.uri;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.miui.gallery.R;
import com.miui.gallery.widget.GalleryDialogFragment;

/**
 * Asked when a running download is stopped while files remain ("remaining_count"): go on with the
 * download, or cancel it.
 */
public class DownloadCancelDialog extends GalleryDialogFragment {
    public static final String KEY_REMAINING_COUNT = "remaining_count";

    private DialogInterface.OnClickListener mContinueListener;
    private DialogInterface.OnClickListener mCancelListener;

    public void setContinueListener(DialogInterface.OnClickListener listener) {
        mContinueListener = listener;
    }

    public void setCancelListener(DialogInterface.OnClickListener listener) {
        mCancelListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments the count reads 0; with 3 remaining the message ends in " (3)".
        int remaining = getArguments() != null ? getArguments().getInt(KEY_REMAINING_COUNT) : 0;
        // A button whose listener is null only closes the dialog.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.picker_cancel_download)
                .setMessage(getString(R.string.picker_download_progress_message) + " (" + remaining + ")")
                .setPositiveButton(R.string.picker_continue_download, mContinueListener)
                .setNegativeButton(R.string.picker_cancel_download, mCancelListener)
                .create();
    }
}
