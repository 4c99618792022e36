package com.miui.gallery.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.model.PeopleContactInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog that sets a person's relation to the owner: the system relations (R.array.relation_with_me, their
 * values R.array.relation_with_me_value) as single choices, the current one checked; "myself" is left out when
 * another person is the owner already. A choice tells the listener the relation's value and shown name and closes
 * the dialog. Written from its callers (people.operation.SetRelationOperation, ui.PeoplePageContentFragment).
 */
public class PeopleRelationSetDialogFragment extends DialogFragment {
    public static final String TAG = "PeopleRelationSetDialogFragment";

    /** Told the chosen relation: its value (PeopleContactInfo.Relation's name) and its shown name. */
    public interface RelationSelectedListener {
        void onRelationSelected(String relationType, String name);
    }

    private static final String ARG_TITLE = "title";
    private static final String ARG_CURRENT = "current_relation";
    private static final String ARG_SOURCE = "source";
    private static final String ARG_HAS_SELF = "has_self";

    private RelationSelectedListener mListener;

    /**
     * Shows the dialog over the activity. source names the page that asks (1: a person's page); hasSelf is 1 when
     * a person is the owner already.
     */
    public static PeopleRelationSetDialogFragment createRelationSetDialog(FragmentActivity activity, String title,
            String currentRelationName, int source, int hasSelf, RelationSelectedListener listener) {
        PeopleRelationSetDialogFragment fragment = new PeopleRelationSetDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CURRENT, currentRelationName);
        args.putInt(ARG_SOURCE, source);
        args.putInt(ARG_HAS_SELF, hasSelf);
        fragment.setArguments(args);
        fragment.mListener = listener;
        if (activity != null && !activity.isFinishing()) {
            fragment.showNow(activity.getSupportFragmentManager(), TAG);
        }
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        List<String> names = new ArrayList<>(PeopleContactInfo.getSystemRelationNameItems());
        List<String> values = new ArrayList<>(PeopleContactInfo.getSystemRelationValueItems());
        if (args.getInt(ARG_HAS_SELF) == 1) {
            int self = values.indexOf(PeopleContactInfo.Relation.myself.name());
            if (self >= 0) {
                values.remove(self);
                names.remove(self);
            }
        }
        int checked = names.indexOf(args.getString(ARG_CURRENT));
        return new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setSingleChoiceItems(names.toArray(new String[0]), checked, (dialog, which) -> {
                    if (mListener != null) {
                        mListener.onRelationSelected(values.get(which), names.get(which));
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
