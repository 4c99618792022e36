package com.miui.gallery.ui;

import android.content.DialogInterface;

/**
 * The trash bin's confirmation (purge items, purge all): a title, a message, the confirm button and a cancel
 * button. Written from its caller.
 */
public class TrashDialogFragment extends AlertDialogFragment {

    public static TrashDialogFragment newInstance() {
        return new TrashDialogFragment();
    }

    public void setConfirmButton(CharSequence text, DialogInterface.OnClickListener listener) {
        setPositiveButton(text, listener);
    }

    public void setCancelListener(DialogInterface.OnClickListener listener) {
        setNegativeButton(android.R.string.cancel, listener);
    }
}
