package com.miui.gallery.cloud;

import android.accounts.Account;
import android.content.ContentValues;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.cloud.e2ee.CloudGalleryFileUploadControllerBase;
import com.miui.gallery.cloud.space.SpaceFullHandler;
import com.miui.gallery.data.remote.RequestCloudItem;
import com.miui.gallery.data.DBImage;
import com.xiaomi.opensdk.file.model.CommitParameter;
import com.xiaomi.opensdk.file.model.RequestUploadParameter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plugs share-specific hooks into the common file upload flow of the base class for items in
 * shared albums. It turns off client thumbnail upload, file encryption and both thumbnail uploads.
 * The server's response id is stored as the item's shareId, and the same key is used to find the
 * local row again. Request and commit parameters extend the base maps with the shared album id and
 * the commit's upload id.
 */
public class CloudGalleryShareFileUploadController extends CloudGalleryFileUploadControllerBase {
    public CloudGalleryShareFileUploadController(Account mAccount, CloudUrlProvider urlProvider) {
        super(mAccount, urlProvider);
    }

    @Override
    public String getTag() {
        return "ShareFileUploadController";
    }

    @Override
    public boolean isClientUploadThumbnail() {
        return false;
    }

    @Override
    public String getAlbumId(RequestCloudItem item) {
        long localAlbumId = item.dbCloud.getGroupId();
        // System albums keep their local group id; others resolve through the share album lookup,
        // and a non-empty result is stored on the item as its request album id before being
        // returned.
        if (CloudTableUtils.isSystemAlbum(localAlbumId)) {
            return String.valueOf(localAlbumId);
        } else {
            String remoteAlbumId = CloudUtils.getShareAlbumIdByLocalId(GalleryApp.sGetAndroidContext(), item);
            if (TextUtils.isEmpty(remoteAlbumId)) {
                return null;
            }
            item.dbCloud.setRequestAlbumId(remoteAlbumId);
            return remoteAlbumId;
        }
    }

    @Override
    public String parseRequestId(JSONObject resultJsonObject, RequestCloudItem cloudItem) throws JSONException {
        // Shared uploads are identified by "shareId" rather than "id"; getString throws
        // JSONException if the key is missing, before the item is touched.
        String requestId = resultJsonObject.getString("shareId");
        cloudItem.dbCloud.setShareId(requestId);
        return requestId;
    }

    @Override
    public DBImage getItemByRequestId(String requestId, RequestCloudItem requestItem) {
        return CloudUtils.getItem(requestItem.dbCloud.getBaseUri(), GalleryApp.sGetAndroidContext(), "shareId", requestId);
    }

    @Override
    public void putAlbumIdInValues(RequestCloudItem cloudItem, JSONObject commitJsonObject, ContentValues values) {
        // The albumId entry is added only when the item has a non-empty share album id; otherwise
        // the values get no album entry from here.
        if(!TextUtils.isEmpty(cloudItem.dbCloud.getShareAlbumId())) {
            values.put("albumId",cloudItem.dbCloud.getShareAlbumId());
        }
    }

    @Override
    public SpaceFullHandler.SpaceFullListener getSpaceFullListener() {
        return SpaceFullHandler.getSharerSpaceFullListener();
    }

    @Override
    public boolean needEncryptFile() {
        return false;
    }

    @Override
    public boolean needUploadLargeThumbnail() {
        return false;
    }

    @Override
    public boolean needUploadSmallThumbnail() {
        return false;
    }

    @Override
    public Map<String, String> getFileCommitUploadParams(int kid, CommitParameter commitParameter) throws JSONException {
        Map<String, String> params = super.getFileCommitUploadParams(kid, commitParameter);
        // The base may return null, so a new map keeps the commit parameters usable.
        if(params == null) {
            params = new HashMap<String, String>();
        }
        params.put("sharedGalleryId", commitParameter.getUploadId());
        return params;
    }

    @Override
    public Map<String, String> getFileRequestUploadParams(int kid, RequestUploadParameter reqUploadParam) throws JSONException {
        Map<String, String> params = super.getFileRequestUploadParams(kid, reqUploadParam);
        if(params == null) {
            params = new HashMap<String, String>();
        }
        // getAlbumId runs again for the current item here, so the album lookup repeats and its
        // result is stored once more as the request album id.
        params.put("sharedAlbumId", getAlbumId(mRequestCloudItem));
        return params;
    }
}
