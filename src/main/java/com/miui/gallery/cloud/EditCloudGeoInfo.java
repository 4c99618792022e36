/*
 * Sends an item's edited geo information to the cloud. The edit step picks an update URL from the
 * item's share and video flags and builds a request body from the item's JSON with the geo info
 * attached. It then posts that body using the caller's account and token.
 */
package com.miui.gallery.cloud;

import android.accounts.Account;
import android.content.Context;

import com.miui.gallery.data.DBImage;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.json.JSONException;
import org.json.JSONObject;

public class EditCloudGeoInfo extends EditCloudBase {
    public EditCloudGeoInfo(Context context) {
        super(context);
    }

    @Override
    protected JSONObject edit(Account account, GalleryExtendedAuthToken gExtToken,
                              String ssoToken, RequestCloudItem batchItem)
            throws NoSuchAlgorithmException, JSONException, IOException,
            IllegalBlockSizeException, BadPaddingException, GalleryMiCloudServerException {
        DBImage cloudItem = batchItem.dbCloud;
        // Both flags choose the provider, so a shared video and a private photo can resolve to
        // different update URLs.
        CloudUrlProvider urlProvider = CloudUrlProvider.getUrlProvider(cloudItem.isShareItem(), cloudItem.isVideoType());
        String updateAlbumUrl = urlProvider.getUpdateUrl(account.name, cloudItem.getServerId());

        JSONObject contentJson = new JSONObject();
        JSONObject item = cloudItem.toJSONObject();
        // The geo info is put after toJSONObject(), so it replaces any geoInfo key that method
        // already wrote.
        item.put("geoInfo", cloudItem.getGeoInfo());
        contentJson.put("content", item);
        // The ssoToken parameter is not used in this request.
        return CloudUtils.postToXiaomi(updateAlbumUrl, null, contentJson, account, gExtToken, batchItem.otherRetryTimes, false);
    }

    @Override
    protected int getColumnIndex() {
        return 70;
    }
}
