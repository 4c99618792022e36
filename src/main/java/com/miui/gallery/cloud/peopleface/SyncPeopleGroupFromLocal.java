/*
 * Collects local people groups for upload. The query on GROUPS_URI selects rows whose localFlag is
 * neither 2 nor 0, and each row is built into a GroupInfo. A group that has members, all with
 * server ids, is added to every request group whose match accepts its local flag. getPeopleType
 * reports PEOPLE_GROUP to the base class.
 */
package com.miui.gallery.cloud.peopleface;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.cloud.operation.peopleface.FaceRequestOperationBase;
import com.miui.gallery.cloud.peopleface.requestitem.RequestPeopleAlbumItem;
import com.miui.gallery.data.local.DBItem;
import com.miui.gallery.people.group.GroupInfo;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.SyncLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncPeopleGroupFromLocal extends BaseAlbumSyncFromLocal<RequestPeopleAlbumItem> {
    public Map<Integer, FaceRequestOperationBase> mOperations = new HashMap();

    @Override
    public String getSortOrder() {
        return null;
    }

    public SyncPeopleGroupFromLocal(Context context, Account account, GalleryExtendedAuthToken galleryExtendedAuthToken) {
        super(context, account, galleryExtendedAuthToken);
    }

    @Override
    public Uri getBaseUri() {
        return GalleryContract.GroupInfo.GROUPS_URI;
    }

    @Override
    public DBItem generateDBImage(Cursor cursor) {
        return GroupInfo.Companion.fromCursor(cursor);
    }

    @Override
    public String getSelectionClause() {
        // Parenthesised so it stays one term if combined with other conditions. Flag 2 is also
        // what SyncGroupInfoFromServer writes on groups it inserts from the server, so those are
        // not uploaded back.
        return String.format(" (%s) ", "localFlag != 2 AND localFlag != 0");
    }

    @Override
    public void putToRequestCloudItemList(DBItem dBItem) {
        GroupInfo groupInfo = (GroupInfo) dBItem;
        List<RequestItemGroup<RequestPeopleAlbumItem>> mItemGroups = getMItemGroups();
        GroupInfo.PeopleMember mPeoppleMember = groupInfo.getMPeoppleMember();
        if (mPeoppleMember == null) {
            SyncLogger.w("SyncPeopleGroupFromLocal", "member is null return");
        } else if (mPeoppleMember.getMember().stream().anyMatch(peopleItem -> peopleItem.getServerId() == null || peopleItem.getServerId().isEmpty())) {
            SyncLogger.w("SyncPeopleGroupFromLocal", "serverId is null return");
        } else if (groupInfo.getMServerStatus() != null && !groupInfo.getMServerStatus().isEmpty() && groupInfo.getMLocalFlag() == 2) {
            SyncLogger.w("SyncPeopleGroupFromLocal", "group is synced return");
        } else {
            for (RequestItemGroup<RequestPeopleAlbumItem> requestItemGroup : mItemGroups) {
                // A group can land in more than one request group if several match its flag.
                if (requestItemGroup.match(groupInfo.getMLocalFlag())) {
                    requestItemGroup.addItem(new RequestPeopleAlbumItem(0, groupInfo));
                }
            }
        }
    }

    @Override
    public String getPeopleType() {
        return "PEOPLE_GROUP";
    }
}
