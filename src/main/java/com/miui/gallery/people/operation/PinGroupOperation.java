/*
 * Pins a people or pet group as a pinned album entry. doOperation finds the group's cover media
 * id, resolves that media's path, and maps mType to a pinned type. For two mapped types it also
 * refreshes the server id. It then passes everything to PinnedOperationManager.addPinnedOperation,
 * whose callback shows a toast, and returns that call's boolean. mAlbumName, mGroupId and
 * mServerId are not declared here, so they are inherited fields set by the super constructor, and
 * doOperation overwrites mAlbumName and mServerId in place.
 */
package com.miui.gallery.people.operation;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.cloud.peopleface.FaceDataManager;
import com.miui.gallery.people.PeopleFeatureDataManager;
import com.miui.gallery.people.group.GroupCreatorHelper;
import com.miui.gallery.people.util.PeopleAndPetUtil;
import com.miui.gallery.pinned.utils.PinnedOperationManager;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.SafeDBUtil;
import com.miui.gallery.util.ToastUtils;

public class PinGroupOperation extends BasePeopleOperation {
    /**
     * Raw type given by the caller. It is public and is read only when doOperation runs, so a
     * change made before that call takes effect.
     */
    public int mType;

    public PinGroupOperation(FragmentActivity activity, String mAlbumName, String mGroupId, String mServerId, String path, int type) {
        // Convenience form with no listener, so setListener receives null.
        this(activity, mAlbumName, mGroupId, mServerId, path, type, null);
    }

    public PinGroupOperation(FragmentActivity activity, String mAlbumName, String mGroupId, String mServerId, String path, int type, IOperationListener l) {
        super(activity, mAlbumName, mGroupId, mServerId, path);
        this.mType = type;
        setListener(l);
    }

    @Override
    public boolean doOperation() {
        // Stays 0 when neither query finds a row, and that 0 is then passed on as the cover id and
        // used for the path lookup.
        long cover = 0L;
        // Type 2 takes the cover from the group table, other types from the cover face of the cluster
        if (mType == 2) {
            // Reads coverMediaId of the row whose localId equals mGroupId. Only the first row
            // counts, and the handler returns 0 for a null, closed or empty cursor.
            cover = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.GroupInfo.GROUPS_URI,
                    new String[]{"coverMediaId"},
                    "localId = ?",
                    new String[]{mGroupId},
                    null,
                    new SafeDBUtil.QueryHandler<Long>() {
                        @Override
                        public Long handle(Cursor cursor) {
                            long res = 0L;
                            if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                                res = cursor.getLong(cursor.getColumnIndex("coverMediaId"));
                            }
                            return res;
                        }
                    }).longValue();
        } else{
            // Same pattern as above: mediaId from the first row of the cover-face query, with
            // mGroupId passed as the only selection argument, or 0 when nothing comes back.
            cover = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), GalleryContract.FaceInfo.COVER_FACE_URI,
                            new String[]{"mediaId"},
                            null,
                            new String[]{mGroupId},
                            null,
                            new SafeDBUtil.QueryHandler<Long>() {
                                @Override
                                public Long handle(Cursor cursor) {
                                    long res = 0L;
                                    if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                                        res = cursor.getLong(cursor.getColumnIndex("mediaId"));
                                    }
                                    return res;
                                }
                            }).longValue();
        }
        String coverPath = PeopleFeatureDataManager.queryPathById(cover);

        // The switch below and the pinned record both use this mapped value, not the raw mType.
        int type = PeopleAndPetUtil.Companion.getPeopleAndPetType(mType);

        // A null album name becomes an empty string, so the pinned record never receives null for
        // it.
        if (TextUtils.isEmpty(mAlbumName)) mAlbumName = "";
        // The server id is replaced only when a group id exists and the mapped type is 12 or 13.
        // Every other case keeps the value given to the constructor.
        if (!TextUtils.isEmpty(mGroupId)) {
            switch (type){
                case 12:
                    mServerId = FaceDataManager.queryGroupServerIdByLocalId(mGroupId);
                    break;
                case 13:
                    mServerId = GroupCreatorHelper.Companion.queryGroupServerIdByLocalId(mGroupId);
                    break;
                default:
                    break;
            }
        }

        // In the callback a cancel shows no toast. Otherwise isAdded chooses between the success
        // text and the failure text.
        return PinnedOperationManager.getInstance().addPinnedOperation(type, cover, mAlbumName, mGroupId, coverPath, mServerId,
                (isAdded, canceled) -> {
                    if (canceled) {
                        return null;
                    }
                    String text;
                    if (isAdded) {
                        text = GalleryApp.sGetAndroidContext().getString(R.string.album_already_forced_common);
                    } else {
                        text = GalleryApp.sGetAndroidContext().getString(R.string.operation_failed);
                    }
                    ToastUtils.makeText(GalleryApp.sGetAndroidContext(), text);
                    return null;
                });
    }

}
