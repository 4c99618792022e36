package com.miui.gallery.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.miui.gallery.widget.GalleryDialogFragment;

import miuix.appcompat.app.AlertDialog;

/**
 * A dialog with a title, a message and two buttons; the listener hears which one the user chose (cancelling
 * the dialog counts as the negative button).
 */
public class ConfirmDialog extends GalleryDialogFragment {
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_NEGATIVE = "negative";
    private static final String ARG_POSITIVE = "positive";

    public interface ConfirmDialogInterface {
        void onConfirm(DialogFragment dialog);

        void onCancel(DialogFragment dialog);
    }

    private ConfirmDialogInterface mListener;

    public static ConfirmDialog showConfirmDialog(FragmentManager manager, int title, int message, int negative,
            int positive, ConfirmDialogInterface listener) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, title);
        args.putInt(ARG_MESSAGE, message);
        args.putInt(ARG_NEGATIVE, negative);
        args.putInt(ARG_POSITIVE, positive);
        dialog.setArguments(args);
        dialog.mListener = listener;
        dialog.showAllowingStateLoss(manager, "ConfirmDialog");
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getInt(ARG_TITLE))
                .setMessage(args.getInt(ARG_MESSAGE))
                .setPositiveButton(args.getInt(ARG_POSITIVE), (dialog, which) -> {
                    if (mListener != null) {
                        mListener.onConfirm(this);
                    }
                })
                .setNegativeButton(args.getInt(ARG_NEGATIVE), (dialog, which) -> {
                    if (mListener != null) {
                        mListener.onCancel(this);
                    }
                })
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.onCancel(this);
        }
    }
}
