/*
 * Wraps an AlertDialog whose title, message and buttons come from resource ids set on the Builder;
 * an id of 0 leaves that part out. When the dialog is shown, startCountDown disables the positive
 * button, and a CountDownTimer rewrites its label every second until it enables it again.
 * Dismissing the dialog cancels the timer. With a confirm time of 0 or less, or with no positive
 * button, the button stays enabled from the start.
 */
package com.miui.gallery.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * A confirm dialog for a grave step: its positive button can be tapped only once the confirm
 * time has run out, and counts the seconds left on its label until then.
 */
public class TimerDialog {
    private final AlertDialog mDialog;
    private final CharSequence mPositiveText;
    private final long mConfirmTime;
    private CountDownTimer mTimer;

    private TimerDialog(Builder builder) {
        Context context = builder.mContext;
        // Kept as text so the count can be appended to it, and the plain label put back when the
        // timer ends.
        mPositiveText = builder.mPositiveText != 0 ? context.getText(builder.mPositiveText) : null;
        mConfirmTime = builder.mConfirmTime;
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        if (builder.mTitle != 0) {
            dialog.setTitle(builder.mTitle);
        }
        if (builder.mMessage != 0) {
            dialog.setMessage(builder.mMessage);
        }
        if (builder.mPositiveText != 0) {
            dialog.setPositiveButton(builder.mPositiveText, builder.mPositiveListener);
        }
        if (builder.mNegativeText != 0) {
            dialog.setNegativeButton(builder.mNegativeText, builder.mNegativeListener);
        }
        mDialog = dialog.create();
        // The dialog's buttons can be looked up once it is shown, so the count-down starts from
        // the show listener.
        mDialog.setOnShowListener(d -> startCountDown());
        mDialog.setOnDismissListener(d -> {
            // Null when no count-down was started, e.g. when there is no positive button.
            if (mTimer != null) {
                mTimer.cancel();
            }
        });
    }

    private void startCountDown() {
        Button positive = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positive == null || mConfirmTime <= 0) {
            return;
        }
        positive.setEnabled(false);
        // Ticks every 1000 ms for mConfirmTime ms; onFinish runs once the time has run out.
        mTimer = new CountDownTimer(mConfirmTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds the time left up to whole seconds: 4200 ms shows (5) and 1 ms shows (1),
                // so the label never reads (0) while locked.
                positive.setText(mPositiveText + " (" + ((millisUntilFinished + 999) / 1000) + ")");
            }

            @Override
            public void onFinish() {
                positive.setText(mPositiveText);
                positive.setEnabled(true);
            }
        }.start();
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public static class Builder {
        private final Context mContext;
        private int mTitle;
        private int mMessage;
        private long mConfirmTime;
        private int mPositiveText;
        private int mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(int message) {
            mMessage = message;
            return this;
        }

        /** How long, in milliseconds, the positive button stays locked. */
        public Builder setConfirmTime(long confirmTime) {
            mConfirmTime = confirmTime;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public TimerDialog build() {
            return new TimerDialog(this);
        }
    }
}
