/*
 * Shows a dialog with the slim tip title and message and a single OK button, then runs an optional
 * callback from onDismiss; the no-argument constructor passes null, so no callback runs.
 */
package com.miui.gallery.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.miui.gallery.R;

public class SlimTipFragment extends DialogFragment {
    public static final String TAG = "SlimTipFragment";

    /**
     * Runs on any dismissal of the dialog, not only the OK button; may be null.
     */
    private final Runnable mRunOnFinish;

    public SlimTipFragment() {
        this(null);
    }

    public SlimTipFragment(Runnable runOnFinish) {
        mRunOnFinish = runOnFinish;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has no listener, so pressing it just closes the dialog, which then reaches
        // onDismiss.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.slim_tip_title)
                .setMessage(R.string.slim_tip_msg)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mRunOnFinish != null) {
            mRunOnFinish.run();
        }
    }
}
