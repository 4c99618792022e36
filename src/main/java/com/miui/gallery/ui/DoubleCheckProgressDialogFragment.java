package com.miui.gallery.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.miui.gallery.R;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ProgressDialog;

/**
 * A progress dialog for long work that the user may stop: its cancel (the button or back) first asks again, and
 * only a confirmed cancel reaches the cancel listener and closes it. Style 1 shows a bar with the progress
 * (0..100); style 0 a spinner. Written from its callers (the burst page's video export).
 */
public class DoubleCheckProgressDialogFragment extends ProgressDialogFragment {
    private int mStyle = ProgressDialog.STYLE_SPINNER;
    private int mProgress;
    private DialogInterface.OnCancelListener mOnCancelListener;

    public void setStyle(int style) {
        mStyle = style;
    }

    public void setProgress(int progress) {
        mProgress = progress;
        if (getDialog() instanceof ProgressDialog) {
            ((ProgressDialog) getDialog()).setProgress(progress);
        }
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mOnCancelListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = (ProgressDialog) super.onCreateDialog(savedInstanceState);
        dialog.setProgressStyle(mStyle);
        dialog.setIndeterminate(mStyle == ProgressDialog.STYLE_SPINNER);
        dialog.setMax(100);
        dialog.setProgress(mProgress);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (d, which) -> askCancel());
        dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setOnClickListener(v -> askCancel()));
        setCancelable(false);
        dialog.setOnKeyListener((d, keyCode, event) -> {
            if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == android.view.KeyEvent.ACTION_UP) {
                askCancel();
                return true;
            }
            return false;
        });
        return dialog;
    }

    private void askCancel() {
        if (getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.cancel)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (mOnCancelListener != null) {
                        mOnCancelListener.onCancel(getDialog());
                    }
                    dismissSafely();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
