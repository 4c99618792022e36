/*
 * Stores the four texts of a confirm dialog in the fragment's arguments, either as string resource
 * ids or as strings, and resolves them only in onCreateDialog. The listener is kept in a field,
 * not in the arguments. The positive button calls onConfirm. The negative button and a cancel by
 * back key or outside touch both call onCancel, each passing this fragment.
 */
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
    /**
     * Argument keys; each holds an int resource id or a String, depending on which
     * showConfirmDialog form stored it.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_NEGATIVE = "negative";
    private static final String ARG_POSITIVE = "positive";

    public interface ConfirmDialogInterface {
        void onConfirm(DialogFragment dialog);

        void onCancel(DialogFragment dialog);
    }

    /**
     * Set by either showConfirmDialog form or by setConfirmDialogInterface; it may be null, and
     * each callback checks it before calling.
     */
    protected ConfirmDialogInterface mConfirmDialogInterface;

    public static ConfirmDialog showConfirmDialog(FragmentManager manager, int title, int message, int negative,
            int positive, ConfirmDialogInterface listener) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, title);
        args.putInt(ARG_MESSAGE, message);
        args.putInt(ARG_NEGATIVE, negative);
        args.putInt(ARG_POSITIVE, positive);
        dialog.setArguments(args);
        dialog.mConfirmDialogInterface = listener;
        // Both forms show under the same tag "ConfirmDialog".
        dialog.showAllowingStateLoss(manager, "ConfirmDialog");
        return dialog;
    }

    /** As the form with resource ids, with the texts themselves (a null text shows nothing there). */
    public static ConfirmDialog showConfirmDialog(FragmentManager manager, String title, String message,
            String negative, String positive, ConfirmDialogInterface listener) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_NEGATIVE, negative);
        args.putString(ARG_POSITIVE, positive);
        dialog.setArguments(args);
        dialog.mConfirmDialogInterface = listener;
        dialog.showAllowingStateLoss(manager, "ConfirmDialog");
        return dialog;
    }

    /** The listener of a dialog that a subclass makes and shows itself. */
    public void setConfirmDialogInterface(ConfirmDialogInterface listener) {
        mConfirmDialogInterface = listener;
    }

    /** A text of the arguments; a subclass shown without them sets its own texts on the dialog. */
    private CharSequence text(Bundle args, String key) {
        // A String under the key wins; otherwise the key is read as an int resource id. A missing
        // key, an id of 0 or a String stored as null all give 0 and so a null text.
        if (args != null && args.get(key) instanceof String) {
            return args.getString(key);
        }
        int resId = args != null ? args.getInt(key) : 0;
        return resId != 0 ? getText(resId) : null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read each time the dialog is created; a null bundle makes every text null.
        Bundle args = getArguments();
        return new AlertDialog.Builder(requireContext())
                .setTitle(text(args, ARG_TITLE))
                .setMessage(text(args, ARG_MESSAGE))
                .setPositiveButton(text(args, ARG_POSITIVE), (dialog, which) -> {
                    if (mConfirmDialogInterface != null) {
                        mConfirmDialogInterface.onConfirm(this);
                    }
                })
                .setNegativeButton(text(args, ARG_NEGATIVE), (dialog, which) -> {
                    if (mConfirmDialogInterface != null) {
                        mConfirmDialogInterface.onCancel(this);
                    }
                })
                .create();
    }

    /**
     * Called when the dialog is cancelled, for example by the back key or an outside touch. After
     * the base handling runs, the listener hears onCancel just as it does for the negative button.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (mConfirmDialogInterface != null) {
            mConfirmDialogInterface.onCancel(this);
        }
    }
}
