/*
 * Asks the user to confirm ignoring a people group and, on confirm, ignores it through a media set
 * built from the ids, then optionally finishes the host activity. doOperation only shows the
 * dialog and returns true, so operate reports success and requests a face sync as soon as the
 * dialog is up, before the user answers.
 */
package com.miui.gallery.people.operation;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.miui.gallery.R;
import com.miui.gallery.card.ui.mediaCollection.PeopleAndGroupFragment;
import com.miui.gallery.people.NormalPeopleGroupMediaSet;
import com.miui.gallery.ui.BaseFragment;
import com.miui.gallery.ui.featured.utils.FlipAlertDialogManager;
import com.miui.gallery.util.DialogUtil;

/**
 * 分组的忽略操作
 */
public class GroupIgnoreOperation extends BasePeopleOperation {
    public BaseFragment mFragment;
    public NormalPeopleGroupMediaSet mediaSet;
    public boolean isBack = true;

    // 注意： 此构造函数中的localId可能为null
    public GroupIgnoreOperation(BaseFragment fragment, String localId, String serverId, String groupId, String ownName) {
        super(fragment.getActivity(), localId, serverId, groupId, ownName);
        // An empty or null local id becomes 0; any other value must parse as a long or the
        // constructor throws NumberFormatException.
        long id = TextUtils.isEmpty(localId) ? 0 : Long.parseLong(localId);
        mediaSet = new NormalPeopleGroupMediaSet(id, ownName, groupId, serverId);
        mFragment = fragment;
    }
    // 注意： 此构造函数中的localId可能为null
    public GroupIgnoreOperation(BaseFragment fragment, String localId, String serverId, String groupId, String ownName, boolean back) {
        super(fragment.getActivity(), localId, serverId, groupId, ownName);
        long id = TextUtils.isEmpty(localId) ? 0 : Long.parseLong(localId);
        mediaSet = new NormalPeopleGroupMediaSet(id, ownName, groupId, serverId);
        mFragment = fragment;
        isBack = back;
    }

    @Override
    public boolean doOperation() {

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The ignore always runs; the activity closes only when it succeeds and isBack is
                // true, which the five-argument constructor leaves at its default of true.
                if ( mediaSet.ignore() && isBack) {
                    if(mActivityRef.get() != null){
                        mActivityRef.get().finish();
                    }
                }
                if (mFragment instanceof PeopleAndGroupFragment) {
                    ((PeopleAndGroupFragment) mFragment).trackSettingStatus("忽略此群组");
                }
            }
        };
        mAlertDialog = DialogUtil.showConfirmAlertWithCancel(mActivityRef.get(), listener, null,
                mActivityRef.get().getString(R.string.ignore_group), mActivityRef.get().getString(R.string.ignore_group_content),
                mActivityRef.get().getString(R.string.ok), R.string.cancel);
        if (mAlertDialog != null) {
            // The dialog window is registered with the flip dialog manager only when a dialog was
            // actually created.
            FlipAlertDialogManager.INSTANCE.addAlertDialogWindow(mAlertDialog.getWindow());
        }
        return true;
    }
}
