/*
 * Moves a cloud image into another album in two stages. localMoveImage changes only the local row.
 * It gives up when the target album already holds a file with the same compare name. Otherwise it
 * sets the new local album id, clears the server album id and, for items the server already has,
 * flags the row as moved. A later sync hands that row to execute, which posts the item's JSON
 * under the target album's server id, checks the response and writes the returned content back
 * into the local row.
 */
package com.miui.gallery.cloud;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.app.Log;
import com.miui.gallery.data.DBCloud;
import com.miui.gallery.util.GalleryUtils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.net.ExtendedAuthToken;
import miui.net.exception.MiCloudServerException;

import org.json.JSONException;
import org.json.JSONObject;

public class MoveImageItem extends SyncCloudBase {
    public MoveImageItem(Context context, SyncStateManager stateManager) {
        super(context, stateManager);
    }

    @Override
    public CheckResult.GallerySyncResult execute(Account account, ExtendedAuthToken authToken, String serverType, RequestItem item, boolean isDownLoad) throws Exception {
        JSONObject result = null;
        long beginGroupId;

        beginGroupId = System.currentTimeMillis();
        result = move(account, authToken, serverType, item);

        CheckResult.GallerySyncResult checkAUth = CheckResult.checkXMResultCode(mContext, result, item);
        if (checkAUth != CheckResult.GallerySyncResult.Ok) {
            item.createRetryTimes += 1;
            return checkAUth;
        }

        JSONObject dataObj = result.getJSONObject("data");
        JSONObject contentObj = dataObj.getJSONObject("content");
        ContentValues operationContentValues = new ContentValues();
        operationContentValues = CloudUtils.getContentValuesForAll(contentObj);
        CloudUtils.updateToLocalDBForSync(operationContentValues, item.dbCloud);
        Log.d("MoveImageItem", "Move image success:" + item.dbCloud.getFileName() + ", group:" + item.dbCloud.getGroupId());
        return CheckResult.GallerySyncResult.Ok;

    }

    /**
     * Returns null without sending anything when the image has no server id or its local album has
     * no server id.
     */
    private JSONObject move(Account account, ExtendedAuthToken authToken, String serverType, RequestItem item) throws NoSuchAlgorithmException,
            JSONException, IOException, IllegalBlockSizeException, BadPaddingException, MiCloudServerException {
        String imageServerId = item.dbCloud.getServerId();
        String serverGroupId = CloudUtils.getServerIdByLocalId(mContext, item.dbCloud.getLocalGroupId());

        JSONObject result = null;
        if (!TextUtils.isEmpty(imageServerId) && !TextUtils.isEmpty(serverGroupId)) {
            // The resolved server album id is stored on the item before the item is serialized on
            // the next lines.
            item.dbCloud.setGroupId(Long.valueOf(serverGroupId));
            String path = "https://galleryapi.micloud.xiaomi.net/mic/gallery/v2/user/" + account.name + "/full/" + imageServerId;
            JSONObject jsonObject = new JSONObject().put("content", item.dbCloud.toJSONObject());
            // The item's create retry count and needReRequest flag go along with the request.
            result = CloudUtils.postToXiaomi(mContext, null, path, jsonObject, account, authToken, item.createRetryTimes, item.needReRequest);
        }

        return result;
    }

    public static void localMoveImage(CloudMediaItem imageItem, String targetGroupId) {
        //check fileName is duplicated in targetGroup.
        DBCloud existItem = CloudUtils.getItemByFileNameInAGroup(GalleryAppImpl.sGetAndroidContext(), imageItem.getNameForCompare(), targetGroupId);
        if (existItem != null) {
            Log.d("MoveImageItem", "item :" + existItem.getFileName() + " is already exist in localGroup:" + targetGroupId + ", can't move into this group.");
            return;
        }

        ContentValues moveValue = new ContentValues();
        // Rows with a server id, or with flag 0, need a move request. Other rows keep whatever
        // flag they have, so they are still handled by that flag, now under the album set below.
        if (!TextUtils.isEmpty(imageItem.mDBCloud.getServerId()) || imageItem.mDBCloud.getLocalFlag() == 0) {
            // mark the item as moved so it is synced later
            moveValue.put("localFlag", Integer.valueOf(5));
        }
        moveValue.put("localGroupId", targetGroupId);
        // The server album id is cleared here. MoveImageItem.move fills it again from the local
        // album id when the move is sent.
        moveValue.putNull("groupId");
        GalleryUtils.safeUpdate(GalleryCloudUtils.CLOUD_URI, moveValue, "_id = " + imageItem.mDBCloud.getId(), null);
    }
}
