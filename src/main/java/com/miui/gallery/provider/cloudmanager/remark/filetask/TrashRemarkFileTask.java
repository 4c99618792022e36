/*
 * Adds to a base remark file task the trash-bin row that the remark points at. verify rejects
 * non-positive cloud, parent and trash ids. prepare loads that trash row first and then the cloud
 * params for the item and its parent, reusing one param when the two ids are equal.
 * getExecutingFilePathSet adds the trash file path to the base set, so it must run after prepare
 * has set mTrashBinItem.
 */
package com.miui.gallery.provider.cloudmanager.remark.filetask;

import android.database.Cursor;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cloudmanager.remark.info.IRemarkInfo;
import com.miui.gallery.trash.TrashBinItem;

import java.util.Set;

public abstract class TrashRemarkFileTask extends BaseRemarkFileTask {
    public TrashBinItem mTrashBinItem;
    /**
     * Copied from the remark info at construction; verify rejects any value below 1.
     */
    public final long mTrashId;

    public TrashRemarkFileTask(IRemarkInfo remarkInfo) {
        super(remarkInfo);
        mTrashId = remarkInfo.getTrashId();
    }

    @Override
    public void verify() throws IllegalArgumentException {
        if (mCloudId < 1 || mParentCloudId < 1) {
            throw new IllegalArgumentException(String.format("illegal cloudId[%s] or parentCloudId[%s]", mCloudId, mParentCloudId));
        }
        if (mTrashId < 1) {
            throw new IllegalArgumentException(String.format("illegal trashId[%s]", mTrashId));
        }
    }

    @Override
    public void prepare() throws IllegalArgumentException {
        mTrashBinItem = queryTrashBinItem();
        if (mTrashBinItem == null) {
            throw new IllegalArgumentException(String.format("trashId[%s] not found to query trash cursor", mTrashId));
        }
        mCloudParam = initRemarkTaskParam(mCloudId);
        // When the item is its own parent, one lookup is shared instead of querying the same id
        // twice.
        if (mParentCloudId == mCloudId) {
            mParentCloudParam = mCloudParam;
        } else {
            mParentCloudParam = initRemarkTaskParam(mParentCloudId);
        }
    }

    public TrashBinItem queryTrashBinItem() {
        Cursor data = GalleryApp.sGetAndroidContext().getContentResolver().
                query(GalleryContract.TrashBin.TRASH_BIN_URI, GalleryContract.TrashBin.PROJECTION, "_id = " + mTrashId, null, "_id DESC");
        TrashBinItem item = null;
        try {
            // A null cursor or empty result leaves item null, which prepare turns into an
            // IllegalArgumentException; only the first row is read.
            if (data != null && data.moveToFirst()) {
                item = TrashBinItem.transFromFullProjectCursor(data);
            }
        } finally {
            if (data != null) {
                data.close();
            }
        }
        return item;
    }

    @Override
    public Set<String> getExecutingFilePathSet() {
        Set<String> executingFilePathSet = super.getExecutingFilePathSet();
        // Requires mTrashBinItem from prepare; a null or empty trash path is skipped rather than
        // added.
        if (!TextUtils.isEmpty(mTrashBinItem.getTrashFilePath())) {
            executingFilePathSet.add(mTrashBinItem.getTrashFilePath());
        }
        return executingFilePathSet;
    }
}
