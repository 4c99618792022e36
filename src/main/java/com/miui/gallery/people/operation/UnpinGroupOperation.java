/*
 * Removes a group's pinned entry. It maps mType to the pinned type, turns a null album name into
 * an empty one, deletes the entry by group id, type and name, shows a success or failure toast,
 * and returns the delete result.
 */
package com.miui.gallery.people.operation;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.people.util.PeopleAndPetUtil;
import com.miui.gallery.pinned.utils.PinnedOperationManager;
import com.miui.gallery.util.ToastUtils;

public class UnpinGroupOperation extends BasePeopleOperation {
    public int mType;
    public UnpinGroupOperation(FragmentActivity activity, String mAlbumName, String mGroupId, String mServerId, String path, int type, IOperationListener l) {
        super(activity, mAlbumName, mGroupId, mServerId, path);
        this.mType = type;
        setListener(l);
    }

    @Override
    public boolean doOperation() {
        // Delete uses the mapped type, so it matches the type that PinGroupOperation stores.
        int type = PeopleAndPetUtil.Companion.getPeopleAndPetType(mType);

        if (TextUtils.isEmpty(mAlbumName)) mAlbumName = "";
        // A false result still returns normally. The failure toast and the false return are the
        // only signals.
        boolean state = PinnedOperationManager.getInstance().deletePinnedOperation(mGroupId, type, mAlbumName);
        ToastUtils.makeText(GalleryApp.sGetAndroidContext(), state ? R.string.featured_remove_common_album : R.string.operation_failed);

        return state;
    }

}
