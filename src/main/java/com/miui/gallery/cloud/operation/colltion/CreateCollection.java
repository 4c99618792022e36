/*
 * Supplies the create-collection URL and the fields of a new collection, taken from the request's
 * database collection: an optional cover, the name, the server id and the extra JSON text. The
 * type value comes from CollectionBase, and response handling is left to subclasses.
 */
package com.miui.gallery.cloud.operation.colltion;

import android.content.Context;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.cloud.HostManager;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.data.remote.RequestCollectionItem;
import com.miui.gallery.util.SyncLogger;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class CreateCollection extends CollectionBase{

    public CreateCollection(Context context, String type) {
        super(context, type);
    }

    @Override
    public String getUrl(){
        return HostManager.Collections.getCreateUrl();
    }

    @Override
    public void handlePostParam(ArrayList<NameValuePair> postParams, RequestCollectionItem request) {
        try {
            String localCoverId = request.mDbCollection.getCoverId();
            // Without a cover no coverInfo parameter is sent; otherwise the local cover id is
            // mapped to its server id and wrapped in JSON, e.g. server id "abc" gives
            // {"coverId":"abc"}.
            if (localCoverId != null) {
                String serverId = CloudUtils.getServerIdByLocalId(GalleryApp.sGetAndroidContext(), localCoverId, null);
                JSONObject coverInfoObject = new JSONObject().put("coverId", serverId);
                postParams.add(new BasicNameValuePair("coverInfo", coverInfoObject.toString()));
            }
            postParams.add(new BasicNameValuePair("albumName", request.mDbCollection.getName()));
            postParams.add(new BasicNameValuePair("id", request.mDbCollection.getServerId()));
            postParams.add(new BasicNameValuePair("contentJson", request.mDbCollection.getExtra()));
        } catch (Exception e) {
            SyncLogger.e(getTag(), "PostParam error ->" + e.getMessage());
        }
    }
}
