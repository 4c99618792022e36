/*
 * Renames a people group by showing a rename dialog built from the group id and name, and passes
 * the caller's listener so it hears when the rename is done. doOperation returns true as soon as
 * the dialog is shown.
 */
package com.miui.gallery.people.operation;

import com.miui.gallery.adapter.PeopleDataFactory;
import com.miui.gallery.ui.BaseFragment;
import com.miui.gallery.ui.PeopleRenameDialogFragment;

public class GroupRenameOperation extends BasePeopleOperation {
    public PeopleRenameDialogFragment.OnPeopleRenameDoneListener listener;
    public GroupRenameOperation(BaseFragment fragment, String groupId, String groupName, String location, String thumbnailId, PeopleRenameDialogFragment.OnPeopleRenameDoneListener listener) {
        super(fragment.getActivity(),null,null,groupId,groupName);
        this.listener = listener;
    }

    @Override
    public boolean doOperation() {
        // showAllowingStateLoss lets the dialog open even after the activity has saved its state.
        PeopleRenameDialogFragment.Companion.newInstance(mGroupId,mAlbumName, PeopleDataFactory.VIEW_TYPE_PEOPLE_GROUP,listener).showAllowingStateLoss(mActivityRef.get().getSupportFragmentManager(),"GroupRenameOperation");
        return true;
    }
}
