/*
 * Opens the people rename dialog for one face group, built from the group id and album name held
 * by the base operation, and passes the given listener to the dialog so it is told when renaming
 * finishes.
 */
package com.miui.gallery.people.operation;

import com.miui.gallery.adapter.PeopleDataFactory;
import com.miui.gallery.ui.BaseFragment;
import com.miui.gallery.ui.PeopleRenameDialogFragment;

public class RenameOperation extends BasePeopleOperation {
    public PeopleRenameDialogFragment.OnPeopleRenameDoneListener listener;

    public RenameOperation(BaseFragment f, String groupId, String item, String faceId, String convertItem, PeopleRenameDialogFragment.OnPeopleRenameDoneListener listener) {
        // Only the fragment's activity reaches the base class, so f should already be attached to
        // an activity when this runs.
        super(f.getActivity(), groupId, item, faceId, convertItem);
        this.listener = listener;
    }

    @Override
    public boolean doOperation() {
        PeopleRenameDialogFragment dialogFragment = PeopleRenameDialogFragment.Companion.newInstance(mGroupId, mAlbumName, PeopleDataFactory.VIEW_TYPE_PEOPLE, listener);
        // showAllowingStateLoss still shows the dialog after the activity has saved its state, and
        // if the activity reference returns null here this line throws NullPointerException.
        dialogFragment.showAllowingStateLoss(mActivityRef.get().getSupportFragmentManager(), "RenameOperation");
        // Returns true once the dialog is shown, whether or not the user goes on to rename.
        return true;
    }
}
