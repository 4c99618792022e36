/*
 * Fetches the pinned-collection record from the server and merges it into local pinned data.
 * sync() first checks the sync condition, then runs getPinnedList() through RetryRequestHelper.
 * The raw response is validated with CheckResult.checkXMResultCode. On an OK result, the
 * need-create flag is cleared and the "data" object is parsed into PinnedItems by
 * PinnedUtils.handlePinnedItem. Those items are then passed to mergeItem. The returned result
 * carries only the fetch's code, never the fetched data.
 */
package com.miui.gallery.cloud.pinned;

import android.accounts.Account;
import android.content.Context;

import com.miui.gallery.base.SyncConditionManager;
import com.miui.gallery.base.exception.GalleryMiCloudServerException;
import com.miui.gallery.base.syncresult.CheckResult;
import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.base.syncresult.GallerySyncCode;
import com.miui.gallery.base.syncresult.GallerySyncResult;
import com.miui.gallery.base.syncresult.RetryRequestHelper;
import com.miui.gallery.base.syncresult.SyncTask;
import com.miui.gallery.cloud.HostManager;
import com.miui.gallery.cloud.account.AccountCache;
import com.miui.gallery.cloud.pinned.data.PinnedItem;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.util.SyncLogger;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncPinnedInfoFromServer {
    private static final String TAG = "SyncPinnedInfoFromServer";

    public Context mContext;
    public Account mAccount;
    public GalleryExtendedAuthToken mExtendedAuthToken;

    public SyncPinnedInfoFromServer(Context context, Account account, GalleryExtendedAuthToken extendedAuthToken) {
        this.mContext = context;
        this.mAccount = account;
        this.mExtendedAuthToken = extendedAuthToken;
    }

    public String getType() {
        return "PINNED";
    }

    public final GallerySyncResult sync() throws ClientProtocolException, IOException, JSONException, GalleryMiCloudServerException, URISyntaxException, IllegalBlockSizeException, BadPaddingException  {
        // A check value of 2 stops the sync before any network call and reports
        // CONDITION_INTERRUPTED.
        if (SyncConditionManager.check(0) == 2){
            SyncLogger.w(TAG, "SyncConditionManager check false");
            return new GallerySyncResult.Builder<>().setCode(GallerySyncCode.CONDITION_INTERRUPTED).build();
        }

        // The retry helper identifies the task by the collection-info URL. Each attempt posts
        // again and validates the reply with checkXMResultCode.
        GallerySyncResult<JSONObject> result=RetryRequestHelper.retryTask(new SyncTask<JSONObject>() {
            @Override
            public String getIdentifier() {
                return getPinnedMetaDataUrl();
            }

            @Override
            public GallerySyncResult<JSONObject> run() throws Exception {
                return CheckResult.checkXMResultCode(getPinnedList(), null, null);
            }
        });
        JSONObject jsonObject = result.data;
        if (result.code == GallerySyncCode.OK) {
            // A successful fetch clears need-create, so a later local push uses UpdateContent
            // rather than CreateCollection.
            GalleryPreferences.PinnedSync.setPinnedSyncNeedCreate(false);
            if (jsonObject != null) {
                // optJSONObject returns null when "data" is missing or not an object, and that
                // null is passed on to handlePinnedItem.
                JSONObject list=jsonObject.optJSONObject("data");
                List<PinnedItem> pinnedItemList= PinnedUtils.INSTANCE.handlePinnedItem(list,false);
                if (pinnedItemList!=null){
                    PinnedUtils.INSTANCE.mergeItem(pinnedItemList);
                }
                // An empty or missing "data" returns OK early; a non-empty one falls through and
                // also returns OK, so both give the same result code.
                if (list==null || list.length()==0)return new GallerySyncResult.Builder<>().setCode(GallerySyncCode.OK).build();
            }
        }
        // The fetch's result code is returned, so the caller can tell a failed fetch from a
        // successful one.
        return new GallerySyncResult.Builder<>().setCode(result.code).build();
    }

    public final String getPinnedMetaDataUrl() {
        return HostManager.Collections.getCollectionInfoSingleUrl();
    }

    public final JSONObject getPinnedList() throws GalleryMiCloudServerException, IllegalBlockSizeException, JSONException, BadPaddingException, IOException, URISyntaxException {
        ArrayList<NameValuePair> params = new ArrayList<>();
        // The request asks for the record of type "PINNED", with limit 20, and keyed by the
        // account name that DBPinned uses as its server id.
        params.add(new BasicNameValuePair("type",getType()));
        params.add(new BasicNameValuePair("limit","20"));
        params.add(new BasicNameValuePair("id", AccountCache.getAccount().name));
        return CloudUtils.postToXiaomi(getPinnedMetaDataUrl(),params,null,mAccount,mExtendedAuthToken,0,false);
    }

}
