/*
 * Turns the dialog's outcomes into one listener call. A list tap maps row 0 to move and row 1 to
 * copy, while the negative button and a cancel both map to cancel. Every outcome goes through
 * select, which clears the listener before calling it, so a listener that was set fires at most
 * once.
 */
package com.miui.gallery.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.R;
import com.miui.gallery.widget.GalleryDialogFragment;

import miuix.appcompat.app.AlertDialog;

/**
 * Asks whether photos added to an album are moved there or copied: the listener gets {@link #OPERATION_MOVE},
 * {@link #OPERATION_COPY}, or {@link #OPERATION_CANCEL} when the dialog is cancelled.
 */
public class CopyOrMoveDialog extends GalleryDialogFragment {
    public static final int OPERATION_MOVE = 0;
    public static final int OPERATION_COPY = 1;
    public static final int OPERATION_CANCEL = 2;

    public interface OnOperationSelectedListener {
        void onOperationSelected(FragmentActivity activity, int operation);
    }

    /**
     * Not saved with the fragment, so a copy that the framework recreates has no listener until
     * the caller sets one again, and select then calls nothing.
     */
    private OnOperationSelectedListener mListener;

    public void setOnOperationSelectedListener(OnOperationSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] items = {getString(R.string.copy_or_move_move), getString(R.string.copy_or_move_copy)};
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.copy_or_move_title)
                .setItems(items, (dialog, which) -> select(which == 0 ? OPERATION_MOVE : OPERATION_COPY))
                .setNegativeButton(R.string.cancel, (dialog, which) -> select(OPERATION_CANCEL))
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        select(OPERATION_CANCEL);
    }

    private void select(int operation) {
        // Reading and then clearing the field turns a second outcome for the same dialog, such as
        // a cancel after a list tap, into a no-op.
        OnOperationSelectedListener listener = mListener;
        mListener = null;
        if (listener != null) {
            listener.onOperationSelected(getActivity(), operation);
        }
    }
}
