/*
 * Confirmation dialog shown before leaving the picker. The caller must set a confirm listener,
 * which the positive button runs. The negative button only closes the dialog.
 */
package com.miui.gallery.picker.helper;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.miui.gallery.R;
import com.miui.gallery.widget.GalleryDialogFragment;

import java.util.Objects;

import miuix.appcompat.app.AlertDialog;

public class PickerRetainDialogFragment extends GalleryDialogFragment {
    public static String TAG = PickerRetainDialogFragment.class.getSimpleName();
    public DialogInterface.OnClickListener mOnConfirmListener;

    public static PickerRetainDialogFragment newInstance() {
        PickerRetainDialogFragment fragment = new PickerRetainDialogFragment();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The listener is read when the dialog is built, so setOnConfirmListener must be called
        // before the dialog is created to reach the positive button.
        return new AlertDialog.Builder(Objects.requireNonNull(getActivity()))
                .setPositiveButton(R.string.picker_exit_dialog_confirm_button, mOnConfirmListener)
                .setNegativeButton(R.string.picker_exit_dialog_cancel_button, null)
                .setTitle(getString(R.string.picker_exit_dialog_title))
                .setMessage(getString(R.string.picker_exit_dialog_message))
                .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment recreated from saved state has no listener, because the field is not saved,
        // so it dismisses itself on resume instead of showing a confirm button that would do
        // nothing.
        if (mOnConfirmListener == null) {
            dismissSafely();
        }
    }

    public void setOnConfirmListener(DialogInterface.OnClickListener onConfirmListener) {
        mOnConfirmListener = onConfirmListener;
    }

    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }
}
