package com.miui.gallery.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.miui.gallery.R;
import com.miui.gallery.model.PeopleContactInfo;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.widget.GalleryDialogFragment;

import miuix.appcompat.app.AlertDialog;

/**
 * Asks for the name of a new relation that the user defines (the "add custom" entry of the relation
 * list). A name is refused when it is empty, starts with a blank, holds a character that a name
 * can't hold, or is a relation that is offered already; a good one goes to the listener.
 */
public class PeopleRelationCreatorDialogFragment extends GalleryDialogFragment {
    private static final String INVALID_CHARS = "/\\:@*?<>\"|\r\n\t";

    public interface OnRelationCreatedListener {
        void onRelationCreated(String relation);
    }

    private OnRelationCreatedListener mListener;
    private EditText mInputView;

    public void setOnCreatedListener(OnRelationCreatedListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mInputView = new EditText(requireContext());
        mInputView.setHint(R.string.input_relation_name);
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.input_relation_name)
                .setView(mInputView)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // The positive button checks the name first, so a refused name keeps the dialog open.
        dialog.setOnShowListener(d -> {
            Button confirm = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            confirm.setOnClickListener(v -> {
                String relation = mInputView.getText().toString();
                int error = checkRelationName(relation);
                if (error != 0) {
                    ToastUtils.makeText(getContext(), error);
                    return;
                }
                if (mListener != null) {
                    mListener.onRelationCreated(relation);
                }
                dialog.dismiss();
            });
        });
        return dialog;
    }

    /** 0 for a name that can be a new relation, else the message that tells why not. */
    static int checkRelationName(String relation) {
        if (relation == null || relation.trim().isEmpty()) {
            return R.string.empty_relation;
        }
        if (Character.isWhitespace(relation.charAt(0))) {
            return R.string.new_relation_invalid_prefix;
        }
        for (int i = 0; i < relation.length(); i++) {
            if (INVALID_CHARS.indexOf(relation.charAt(i)) >= 0) {
                return R.string.new_relation_invalid_char;
            }
        }
        if (PeopleContactInfo.getSystemRelationNameItems().contains(relation)
                || PeopleContactInfo.UserDefineRelation.getUserDefineRelations().contains(relation)) {
            return R.string.new_relation_invalid_name;
        }
        return 0;
    }
}
