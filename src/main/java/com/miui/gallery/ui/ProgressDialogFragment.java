package com.miui.gallery.ui;

import android.app.Dialog;
import android.os.Bundle;

import com.miui.gallery.widget.GalleryDialogFragment;

import miuix.appcompat.app.ProgressDialog;

/**
 * A progress dialog as a fragment: a spinner (indeterminate) or a bar with a message, shown while background
 * work runs and dismissed by the caller when the work is done. The message and mode may be set before the
 * dialog is shown or while it shows.
 */
public class ProgressDialogFragment extends GalleryDialogFragment {
    private boolean mIndeterminate;
    private CharSequence mMessage;

    public void setIndeterminate(boolean indeterminate) {
        mIndeterminate = indeterminate;
        if (getDialog() instanceof ProgressDialog) {
            ((ProgressDialog) getDialog()).setIndeterminate(indeterminate);
        }
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
        if (getDialog() instanceof ProgressDialog) {
            ((ProgressDialog) getDialog()).setMessage(message);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(requireActivity());
        dialog.setIndeterminate(mIndeterminate);
        dialog.setMessage(mMessage);
        return dialog;
    }
}
