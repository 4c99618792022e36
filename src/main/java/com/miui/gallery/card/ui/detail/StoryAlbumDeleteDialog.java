/*
 * Shows a confirmation dialog for deleting a story card, built on ConfirmDialog. The static helper
 * packs the title, message and button texts into arguments, attaches a callback and shows the
 * dialog. onCreateDialog then sets the title, message and both buttons from the card-delete string
 * resources, so those strings are what the user sees. Each button reports to the attached
 * ConfirmDialogInterface if there is one, otherwise to the hosting activity if it implements
 * OnDeleteCardHandler, and then dismisses the dialog.
 */
package com.miui.gallery.card.ui.detail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.miui.gallery.R;
import com.miui.gallery.ui.ConfirmDialog;
import com.miui.gallery.ui.album.callback.OnDeleteCardHandler;

import miuix.appcompat.app.AlertDialog;

public class StoryAlbumDeleteDialog extends ConfirmDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast assumes the base class builds a miuix AlertDialog; any other dialog type would
        // throw ClassCastException here.
        AlertDialog dialog = (AlertDialog) super.onCreateDialog(savedInstanceState);
        dialog.setTitle(R.string.card_delete_title);
        dialog.setMessage(getResources().getString(R.string.card_delete_description));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.card_delete_positive_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The callback takes priority, and the activity fallback is used only when no
                // interface was set; if neither exists, the click just dismisses.
                if (mConfirmDialogInterface != null) {
                    mConfirmDialogInterface.onConfirm(StoryAlbumDeleteDialog.this);
                } else if (getActivity() instanceof OnDeleteCardHandler){
                    ((OnDeleteCardHandler) getActivity()).handleDeleteCard(DialogInterface.BUTTON_POSITIVE);
                }
                // Dismissing with state loss allowed avoids an exception when the click arrives
                // after the host has saved its state.
                dismissAllowingStateLoss();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.card_delete_negative_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Mirrors the positive button, but reports a cancel through onCancel, or through
                // handleDeleteCard with BUTTON_NEGATIVE.
                if (mConfirmDialogInterface != null) {
                    mConfirmDialogInterface.onCancel(StoryAlbumDeleteDialog.this);
                } else if (getActivity() instanceof OnDeleteCardHandler){
                    ((OnDeleteCardHandler) getActivity()).handleDeleteCard(DialogInterface.BUTTON_NEGATIVE);
                }
                dismissAllowingStateLoss();
            }
        });
        return dialog;
    }

    /**
     * An empty or null title is left out of the arguments, while the message and button texts are
     * stored even when null.
     */
    public static void showStoryDeleteConfirmDialog(FragmentManager fragmentManager, String title, String msg,
                                                    String negativeButtonText,
                                                    String positiveButtonText,
                                                    ConfirmDialogInterface confirmDialogInterface) {
        Bundle arguments = new Bundle();
        if (!TextUtils.isEmpty(title)) {
            arguments.putString("title", title);
        }
        arguments.putString("msg", msg);
        arguments.putString("negativeButton", negativeButtonText);
        arguments.putString("positiveButton", positiveButtonText);
        StoryAlbumDeleteDialog confirmDialog = new StoryAlbumDeleteDialog();
        confirmDialog.setArguments(arguments);
        confirmDialog.setConfirmDialogInterface(confirmDialogInterface);
        // Showing with state loss allowed lets this be called after onSaveInstanceState without
        // throwing; the fragment is added under the tag ConfirmDialog.
        confirmDialog.showAllowingStateLoss(fragmentManager, "ConfirmDialog");
    }
}
