package com.miui.gallery.card.ui.detail;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.miui.gallery.R;

import miuix.appcompat.app.AlertDialog;

/**
 * Renames a story (a card or a pinned memory): an input with the current name. Confirming a name that is not
 * blank hands it to the rename-done listener when one is set, else to the parent fragment or the activity
 * that handles card renames, with the card's id.
 */
public class StoryAlbumRenameDialog extends DialogFragment {
    private static final String ARG_NAME = "name";
    private static final String ARG_ID = "id";

    /** Told the new name when the user confirms it. */
    public interface OnRenameDoneListener {
        void onRenameDone(String name);
    }

    /** A host that renames the card with the given id. */
    public interface OnRenameCardListener {
        void handleRenameCard(long id, String title);
    }

    private OnRenameDoneListener mOnRenameDoneListener;

    public static StoryAlbumRenameDialog newInstance(String name) {
        return newInstance(name, -1L);
    }

    public static StoryAlbumRenameDialog newInstance(String name, long id) {
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        args.putLong(ARG_ID, id);
        StoryAlbumRenameDialog dialog = new StoryAlbumRenameDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public StoryAlbumRenameDialog setOnRenameDoneListener(OnRenameDoneListener listener) {
        mOnRenameDoneListener = listener;
        return this;
    }

    /** Shows the dialog even after the host saved its state. */
    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        EditText input = new EditText(requireContext());
        input.setSingleLine(true);
        String name = args.getString(ARG_NAME);
        if (name != null) {
            input.setText(name);
            input.setSelection(name.length());
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.operation_rename)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onConfirm(input.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void onConfirm(String newName) {
        if (TextUtils.isEmpty(newName)) {
            return;
        }
        if (mOnRenameDoneListener != null) {
            mOnRenameDoneListener.onRenameDone(newName);
        } else if (getParentFragment() instanceof OnRenameCardListener) {
            ((OnRenameCardListener) getParentFragment()).handleRenameCard(requireArguments().getLong(ARG_ID), newName);
        } else if (getActivity() instanceof OnRenameCardListener) {
            ((OnRenameCardListener) getActivity()).handleRenameCard(requireArguments().getLong(ARG_ID), newName);
        }
    }
}
