/*
 * Supplies the owner-specific hooks for the shared file upload flow in the base class. These pick
 * the album id to send, read the server's "id" from the upload response into the item's server id,
 * and find the local row again by that server id. getAlbumId also stores a resolved remote album
 * id on the item, so later steps in the flow can read it from there.
 */
package com.miui.gallery.cloud;

import android.accounts.Account;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.cloud.e2ee.CloudGalleryFileUploadControllerBase;
import com.miui.gallery.cloud.space.SpaceFullHandler;
import com.miui.gallery.data.remote.RequestCloudItem;
import com.miui.gallery.data.DBImage;
import com.miui.gallery.model.dto.utils.AlbumDataHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudGalleryOwnerFileUploadController extends CloudGalleryFileUploadControllerBase {
    public CloudGalleryOwnerFileUploadController(Account mAccount, CloudUrlProvider urlProvider) {
        super(mAccount, urlProvider);
    }

    @Override
    public String getTag() {
        return "OwnerFileUploadController";
    }

    @Override
    public String getAlbumId(RequestCloudItem item) {
        // System albums are sent under their local group id unchanged; any other album is mapped
        // to its server id through the item's local group id.
        long localAlbumId = item.dbCloud.getGroupId();
        if (CloudTableUtils.isSystemAlbum(localAlbumId)) {
            return String.valueOf(localAlbumId);
        } else {
            String remoteAlbumId = AlbumDataHelper.getAlbumServerIdByLocalId(GalleryApp.sGetAndroidContext(), item.dbCloud.getLocalGroupId());
            // A null return means the album has no server id yet, and the item's request album id
            // is left as it was.
            if (TextUtils.isEmpty(remoteAlbumId)) {
                return null;
            }
            item.dbCloud.setRequestAlbumId(remoteAlbumId);
            return remoteAlbumId;
        }
    }

    @Override
    public String parseRequestId(JSONObject resultJsonObject, RequestCloudItem cloudItem) throws JSONException {
        // getString throws JSONException when "id" is absent, so such a response fails here before
        // the item's server id is changed.
        String requestId = resultJsonObject.getString("id");
        cloudItem.dbCloud.setServerId(requestId);
        return requestId;
    }

    @Override
    public DBImage getItemByRequestId(String requestId, RequestCloudItem requestItem) {
        return CloudUtils.getItem(requestItem.dbCloud.getBaseUri(), GalleryApp.sGetAndroidContext(), "serverId", requestId);
    }

    @Override
    public SpaceFullHandler.SpaceFullListener getSpaceFullListener() {
        return SpaceFullHandler.getOwnerSpaceFullListener();
    }
}
