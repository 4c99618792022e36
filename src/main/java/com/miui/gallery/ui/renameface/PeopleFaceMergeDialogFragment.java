package com.miui.gallery.ui.renameface;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.miui.gallery.R;
import com.miui.gallery.provider.deprecated.NormalPeopleFaceMediaSet;

/**
 * Asks whether to merge one person into another and, on yes, opens the merge picker
 * (PeopleFaceMergeActivity) for that person. Shown by the people pages under {@link #TAG}; the
 * pages dismiss a copy that their child fragment manager restores. Written from its callers
 * (ui.PeoplePageContentFragment, ui.FacePageContentFragment).
 */
public class PeopleFaceMergeDialogFragment extends DialogFragment {
    public static final String TAG = "PeopleFaceMergeDialogFragment";
    private static final String KEY_FACE_SET = "merge_action_from_album";

    public static PeopleFaceMergeDialogFragment newInstance(NormalPeopleFaceMediaSet faceSet) {
        PeopleFaceMergeDialogFragment fragment = new PeopleFaceMergeDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_FACE_SET, faceSet);
        fragment.setArguments(args);
        return fragment;
    }

    public void showAllowingStateLoss(FragmentManager manager) {
        manager.beginTransaction().add(this, TAG).commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.merge_album)
                .setPositiveButton(R.string.merge_pet_people_album_button_title, (dialog, which) -> startMerge())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void startMerge() {
        Intent intent = new Intent(requireContext(), PeopleFaceMergeActivity.class);
        Bundle args = getArguments();
        if (args != null) {
            intent.putExtra(KEY_FACE_SET, args.getParcelable(KEY_FACE_SET, NormalPeopleFaceMediaSet.class));
        }
        startActivity(intent);
    }
}
