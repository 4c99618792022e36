/*
 * Holds one people group's local album id, name, group id and server id, and changes that group's
 * stored row through rename, ignore and recovery. Each method looks the group up by its local id
 * and returns false when no row matches. It then asks FaceDataManager.groupIsServer whether the
 * group is server-backed, builds ContentValues and writes them with safeUpdateGroupInfo. Only
 * server-backed groups get a localFlag and a face sync request. Rename and ignore also post a
 * collection update event and queue a widget refresh on the work handler.
 */
package com.miui.gallery.people;

import android.content.ContentValues;
import android.util.Log;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.bus.GalleryPersistEventHelper;
import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.cloud.peopleface.FaceDataManager;
import com.miui.gallery.cloud.peopleface.PeopleOperationRecordManager;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.gallerywidget.common.MamlWidgetUpdater;
import com.miui.gallery.gallerywidget.common.WidgetAlbumType;
import com.miui.gallery.people.group.GroupInfo;
import com.miui.gallery.pinned.utils.PinnedOperationManager;
import com.miui.gallery.ui.pinned.utils.PinnedCollectionsDbUtils;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.SyncUtil;
import com.miui.gallery.util.concurrent.ThreadManager;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.List;

public class NormalPeopleGroupMediaSet {
    public long mAlbumId;
    public String mAlbumName;
    public String mGroupId;
    public String mServerId;

    public NormalPeopleGroupMediaSet(long mAlbumId, String mAlbumName, String mGroupId, String mServerId) {
        this.mAlbumId = mAlbumId;
        this.mAlbumName = mAlbumName;
        this.mGroupId = mGroupId;
        this.mServerId = mServerId;
    }


    /**
     * Renames the people group
     */

    public boolean rename(String title) {
        List<GroupInfo> groups = GalleryEntityManager.getInstance().query(GroupInfo.class, "localId = \"" + mGroupId + "\"", null);
        if (!BaseMiscUtil.isValid(groups)) {
            Log.e("NormalPeopleGroupMediaSet", "has no group for id: " + mGroupId);
            return false;
        }
        // Only the first matching row is used, even if the query returns several.
        GroupInfo groupInfo = groups.get(0);
        boolean shouldSync = FaceDataManager.groupIsServer(groupInfo);

        ContentValues values = new ContentValues();
        values.put("groupName", title);
        // operationFlag is written only when isFieldOperated reports field 2 as not yet set, so a
        // group already marked keeps its stored flag.
        if (!PeopleOperationRecordManager.isFieldOperated(groupInfo.getMOperationRecordFlag(), 2)) {
            values.put("operationFlag", PeopleOperationRecordManager.getOperationFlags(groupInfo.getMOperationRecordFlag(), 2));
        }
        // A rename writes mServerId only when it has one, so a group keeps the server id that
        // the rename dialog never passes.
        if (mServerId != null) {
            values.put("serverId", mServerId);
        }
        // localFlag 128 is set only for server-backed groups, the same groups that get
        // requestSyncFace below.
        if (shouldSync) {
            values.put("localFlag", 128);
        }

        int result = FaceDataManager.safeUpdateGroupInfo(values, "localId = \"" + mGroupId + "\"", null);
        // The event and the widget refresh are sent whatever the update returned, even when no row
        // changed.
        GalleryPersistEventHelper.postPeoplePetGroupCollectionUpdateEvent(String.valueOf(mGroupId), IGalleryEventContract.Module.GROUP);
        // The refresh is posted to the work handler, so it runs later, not before rename returns.
        ThreadManager.getWorkHandler().post(()-> MamlWidgetUpdater.refreshCollectionWidgetByAlbum(WidgetAlbumType.PEOPLE_GROUP, mGroupId, "people_group_rename"));

        // True means at least one row was updated; the sync request depends on both a changed row
        // and a server-backed group.
        if (result > 0) {
            if (shouldSync) {
                SyncUtil.requestSyncFace(GalleryApp.sGetAndroidContext());
            }
            return true;
        }
        return false;
    }

    /**
     * Ignore people
     */

    public boolean ignore() {
        List<GroupInfo> groups = GalleryEntityManager.getInstance().query(GroupInfo.class, "localId = \"" + mGroupId + "\"", null);
        if (!BaseMiscUtil.isValid(groups)) {
            Log.e("NormalPeopleGroupMediaSet", "has no group for id: " + mGroupId);
            return false;
        }
        GroupInfo groupInfo = groups.get(0);
        boolean shouldSync = FaceDataManager.groupIsServer(groupInfo);

        ContentValues values = new ContentValues();
        // Server-backed groups get localFlag 32, while visibilityType 8 is written for every
        // group.
        if (shouldSync) {
            values.put("localFlag", 32);
        }
        values.put("visibilityType", 8);
        int rowAffect = FaceDataManager.safeUpdateGroupInfo(values, "localId = \"" + mGroupId + "\"", null);
        boolean result = rowAffect > 0;
        // Unlike rename, the pin removal, event, widget refresh and sync happen only when a row
        // changed.
        if (result) {
            boolean pinned = PinnedCollectionsDbUtils.querySingle(mGroupId, 13) != null;
            if (pinned) {
                // A null name is replaced with an empty string before it goes to
                // deletePinnedOperation; this also changes the field itself.
                if (mAlbumName == null) {
                    mAlbumName = "";
                }
                PinnedOperationManager.getInstance().deletePinnedOperation(mGroupId, 13, mAlbumName);
            }
            GalleryPersistEventHelper.postPeoplePetGroupCollectionUpdateEvent(String.valueOf(mGroupId), IGalleryEventContract.Module.GROUP);
            ThreadManager.getWorkHandler().post(() -> MamlWidgetUpdater.refreshCollectionWidgetByAlbum(WidgetAlbumType.PEOPLE_GROUP, mGroupId, "people_group_ignore"));
            if (shouldSync) {
                SyncUtil.requestSyncFace(GalleryApp.sGetAndroidContext());
            }
        }
        // Logged on both success and failure, with the affected row count.
        DefaultLogger.fd("NormalPeopleGroupMediaSet", "ignore people status: " + result + " groupId: " + mGroupId + " rowAffect:" + rowAffect);
        return result;
    }

    /**
     * Recover people
     */
    public boolean recovery() {
        List<GroupInfo> groups = GalleryEntityManager.getInstance().query(GroupInfo.class, "localId = \"" + mGroupId + "\"", null);
        if (!BaseMiscUtil.isValid(groups)) {
            Log.e("NormalPeopleGroupMediaSet", "has no group for id: " + mGroupId);
            return false;
        }
        GroupInfo groupInfo = groups.get(0);
        boolean shouldSync = FaceDataManager.groupIsServer(groupInfo);
        ContentValues values = new ContentValues();
        // Server-backed groups get localFlag 64 and visibilityType 4; local-only groups get
        // visibilityType 1 and no localFlag. Recovery posts no event and refreshes no widget.
        if (shouldSync) {
            values.put("localFlag", 64);
            values.put("visibilityType", 4);
        } else {
            values.put("visibilityType", 1);
        }

        int result = FaceDataManager.safeUpdateGroupInfo(values, "localId = \"" + mGroupId + "\"", null);
        if (result > 0) {
            if (shouldSync) {
                SyncUtil.requestSyncFace(GalleryApp.sGetAndroidContext());
            }
            return true;
        }
        return false;
    }

    public String getmAlbumName() {
        return mAlbumName;
    }
}
