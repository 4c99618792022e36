/*
 * Sends an edited group's data to the cloud. The edit step builds the group edit URL from the
 * account name and the item's server id. It then wraps the item's full JSON under a content key
 * and posts it with the caller's account and token.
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

public class EditGroupDescription extends EditCloudBase {
    public EditGroupDescription(Context context) {
        super(context);
    }

    @Override
    protected JSONObject edit(Account account, GalleryExtendedAuthToken gExtToken, String ssoToken, RequestCloudItem batchCloud)
            throws NoSuchAlgorithmException, JSONException, IOException, IllegalBlockSizeException, BadPaddingException, GalleryMiCloudServerException {
        DBImage dbCloud = batchCloud.dbCloud;
        // The provider is always requested with false, so the URL does not depend on any flag of
        // the item being edited.
        CloudGroupUrlProvider urlProvider = CloudGroupUrlProvider.getUrlProvider(false);
        String editGroupUrl = urlProvider.getEditGroupUrl(account.name, dbCloud.getServerId());
        JSONObject item = batchCloud.dbCloud.toJSONObject();
        // Unlike the geo edit, nothing is added to the item's JSON before it is wrapped.
        JSONObject content = new JSONObject().put("content", item);

        return CloudUtils.postToXiaomi(editGroupUrl, null, content, account, gExtToken, batchCloud.otherRetryTimes, false);
    }

    @Override
    protected int getColumnIndex() {
        return 6;
    }
}
