/*
 * Builds face upload requests from the rows at FACE_UNSYNCED. Each row becomes a FaceImageBean,
 * gets a server id looked up from its media id when it lacks one, and is offered to every request
 * group, which keeps it only if match accepts its local flag. A face with flag 16 is sent with
 * flag 1, together with a flag-4 copy that points at its original group's server cluster.
 * handleRequestCloudItemList runs the inherited handling and then sends one delete request for
 * each face cluster that has flag 8 and a server cluster id.
 */
package com.miui.gallery.cloud.peopleface;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.gallery.assistant.model.FaceClusterInfo;
import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.card.ui.mediaCollection.PeopleDBUtils;
import com.miui.gallery.cloud.operation.peopleface.DeleteFaceOperation;
import com.miui.gallery.cloud.peopleface.bean.FaceImageBean;
import com.miui.gallery.cloud.peopleface.requestitem.RequestFaceImageItem;
import com.miui.gallery.cloud.peopleface.requestitem.RequestPeopleAlbumItem;
import com.miui.gallery.data.local.DBItem;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.SyncLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SyncFaceImageFromLocal extends BaseImageSyncFromLocal<RequestFaceImageItem> {
    /**
     * Static cache from local group id to server cluster id, shared by all instances. An empty id
     * gets stored but is queried again next time, because the lookup treats empty as a miss.
     */
    public static Map<String, String> clusterMap = new HashMap();

    @Override
    public String getSortOrder() {
        return null;
    }

    public SyncFaceImageFromLocal(Context context, Account account, GalleryExtendedAuthToken galleryExtendedAuthToken) {
        super(context, account, galleryExtendedAuthToken);
    }

    @Override
    public Uri getBaseUri() {
        return GalleryContract.FaceInfo.FACE_UNSYNCED;
    }

    @Override
    public DBItem generateDBImage(Cursor cursor) {
        return FaceImageBean.fromCursor(cursor);
    }

    @Override
    public void putToRequestCloudItemList(DBItem dBItem) {
        FaceImageBean faceImageBean = (FaceImageBean) dBItem;
        boolean isEmpty = TextUtils.isEmpty(faceImageBean.mServerId);
        // An empty server id or "0" counts as unknown, and the image's server id is then looked up
        // by media id.
        if (isEmpty || Objects.equals(faceImageBean.mServerId, "0")) {
            String imageServerId = FaceDataManager.queryImageServerIdByMediaId(faceImageBean.mediaId);
            // A row whose id can't be resolved is added to no request group.
            if (TextUtils.isEmpty(imageServerId)) {
                SyncLogger.w("SyncFaceFromLocal", "serverId is null return");
                return;
            } else if (faceImageBean.mLocalFlag == 512) {
                SyncLogger.w("SyncFaceFromLocal", "LocalFlag is " + faceImageBean.mLocalFlag + " not upload");
                return;
            } else {
                faceImageBean.mServerId = imageServerId;
            }
        }
        FaceImageBean originGroupCopy = null;
        // The flag is rewritten on the bean itself before matching, so groups that match 1 receive
        // this face.
        if (faceImageBean.mLocalFlag == 16) {
            faceImageBean.mLocalFlag = 1;
            if (!TextUtils.isEmpty(faceImageBean.mOriginGroupId)) {
                // Moved face: also request removal from its original cluster
                FaceImageBean copy = faceImageBean.copy();
                copy.mGroupId = copy.mOriginGroupId;
                String serverClusterId = clusterMap.getOrDefault(copy.mGroupId, "");
                if (TextUtils.isEmpty(serverClusterId)) {
                    serverClusterId = FaceDataManager.queryClusterServerIdByLocalId(copy.mGroupId);
                    clusterMap.put(copy.mGroupId, serverClusterId);
                }
                copy.mServerClusterId = serverClusterId;
                copy.mLocalFlag = 4;
                originGroupCopy = copy;
            }
        }
        // Every group is offered both items, and match decides which ones it keeps.
        for (RequestItemGroup<RequestFaceImageItem> requestItemGroup : getMItemGroups()) {
            addImageItem(requestItemGroup, faceImageBean);
            if (originGroupCopy != null) {
                addImageItem(requestItemGroup, originGroupCopy);
            }
        }
    }

    public final void addImageItem(RequestItemGroup<RequestFaceImageItem> requestItemGroup, FaceImageBean faceImageBean) {
        // Items whose flag the group doesn't match are dropped without logging.
        if (requestItemGroup.match(faceImageBean.mLocalFlag)) {
            requestItemGroup.addItem(new RequestFaceImageItem(0, faceImageBean));
        }
    }

    @Override
    public void handleRequestCloudItemList() {
        // The inherited handling of the collected items finishes before any cluster deletion below
        // is sent.
        super.handleRequestCloudItemList();
        List<FaceClusterInfo> queryFaceClusterInfoIgnoreClusterCenter = PeopleDBUtils.INSTANCE.queryFaceClusterInfoIgnoreClusterCenter("serverClusterId is not null AND localFlag = 8", null, null, null, null);
        if (BaseMiscUtil.isValid(queryFaceClusterInfoIgnoreClusterCenter)) {
            for (FaceClusterInfo faceClusterInfo : queryFaceClusterInfoIgnoreClusterCenter) {
                RequestPeopleAlbumItem requestPeopleAlbumItem = new RequestPeopleAlbumItem(0, faceClusterInfo);
                DeleteFaceOperation deleteFaceOperation = new DeleteFaceOperation(getMContext(), "PEOPLE");
                // Each cluster gets its own group and operation, so every deletion is a separate
                // request, and the group's flag 8 matches the localFlag = 8 selection above.
                RequestItemGroup requestItemGroup = new RequestItemGroup(getMContext(), getMAccount(), getMExtendedAuthToken(), 8);
                requestItemGroup.addItem(requestPeopleAlbumItem);
                requestItemGroup.request(deleteFaceOperation);
            }
        }
    }
}
