/*
 * Chains setters onto an AppCompat AlertDialog builder; show keeps the built dialog for isShowing
 * and dismiss, and each button passes its listener a null view.
 */
package com.xiaomi.passport.ui.view;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Stand-in for the account SDK's dialog (outside code that no registry serves): a title, a message and two buttons
 * whose listeners hear the tap before the dialog closes.
 */
public class PassportDialog {
    private final AlertDialog.Builder mBuilder;
    private AlertDialog mDialog;

    public PassportDialog(Context context) {
        mBuilder = new AlertDialog.Builder(context);
    }

    public PassportDialog setTitle(String title) {
        mBuilder.setTitle(title);
        return this;
    }

    public PassportDialog setMessage(String message) {
        mBuilder.setMessage(message);
        return this;
    }

    public PassportDialog setPositiveButton(String text, View.OnClickListener listener) {
        mBuilder.setPositiveButton(text, (dialog, which) -> {
            if (listener != null) {
                listener.onClick(null);
            }
        });
        return this;
    }

    public PassportDialog setNegativeButton(String text, View.OnClickListener listener) {
        mBuilder.setNegativeButton(text, (dialog, which) -> {
            if (listener != null) {
                listener.onClick(null);
            }
        });
        return this;
    }

    public PassportDialog show() {
        mDialog = mBuilder.show();
        return this;
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
