/*
 * Pages data down from a server endpoint in a loop. Each pass posts a request through the retry
 * helper with a page limit, checks the reply's result code, hands the reply's "data" object to the
 * subclass's saveResult, and repeats while that object reports hasMore as true. Subclasses supply
 * the URL, the request and the persistence step, and they share the account, context and token
 * fields set by the constructor. SyncConditionManager is checked before every page, and the loop
 * ends with a CONDITION_INTERRUPTED result once the check returns 2.
 */
package com.miui.gallery.cloud.peopleface;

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
import com.miui.gallery.util.SyncLogger;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAlbumSyncFromServer {
    public Account mAccount;
    public Context mContext;
    public GalleryExtendedAuthToken mExtendedAuthToken;

    /**
     * Used both by subclasses as the request target and, inside sync(), as the identifier handed
     * to the retry helper.
     */
    public abstract String getSynUrl();

    /**
     * Receives the value of getSyncItemLimit on every pass and returns the raw reply, whose result
     * code sync() checks afterwards.
     */
    public abstract JSONObject postCloudRequest(int limit) throws GalleryMiCloudServerException, IllegalBlockSizeException, JSONException, BadPaddingException, IOException;

    /**
     * Receives only a non-empty "data" object, never the whole reply, and runs before the hasMore
     * test, so the last page is saved too.
     */
    public abstract void saveResult(JSONObject json) throws JSONException;

    public BaseAlbumSyncFromServer(Context context, Account account, GalleryExtendedAuthToken galleryExtendedAuthToken) {
        this.mContext = context;
        this.mAccount = account;
        this.mExtendedAuthToken = galleryExtendedAuthToken;
    }

    /**
     * Page size sent with every request unless a subclass overrides it.
     */
    public int getSyncItemLimit() {
        return 300;
    }

    public final GallerySyncResult<JSONObject> sync() throws ClientProtocolException, IOException, JSONException, URISyntaxException, IllegalBlockSizeException, BadPaddingException, GalleryMiCloudServerException {
        long currentTimeMillis = System.currentTimeMillis();
        // The check also runs before the first page, so a check returning 2 at the start means no
        // request is made at all.
        while (SyncConditionManager.check(0) != 2) {
            GallerySyncResult retryTask = RetryRequestHelper.retryTask(new SyncTask<JSONObject>() {
                @Override
                public String getIdentifier() {
                    return BaseAlbumSyncFromServer.this.getSynUrl();
                }

                @Override
                public GallerySyncResult<JSONObject> run() throws Exception {
                    BaseAlbumSyncFromServer baseAlbumSyncFromServer = BaseAlbumSyncFromServer.this;
                    // The reply goes through the result-code check, and that check's outcome
                    // becomes the retry task's result, whose data is read below.
                    return CheckResult.checkXMResultCodeForFaceRequest(baseAlbumSyncFromServer.postCloudRequest(baseAlbumSyncFromServer.getSyncItemLimit()), null);
                }
            });
            JSONObject response = (JSONObject) retryTask.data;
            // A null payload ends the sync and returns the retry result unchanged, with whatever
            // code the helper produced.
            if (response == null) {
                SyncLogger.d("BaseSyncFromServer", "no data synced");
                return retryTask;
            }
            JSONObject data = response.optJSONObject("data");
            // A missing or empty "data" object ends the sync without calling saveResult.
            if (data != null && data.length() != 0) {
                saveResult(data);
                if (!shouldContinue(data)) {
                    return retryTask;
                }
                // Logged after every page that has more to fetch, giving the time elapsed since
                // sync() began.
                SyncLogger.d("BaseSyncFromServer", "sync people face from server finish, cost time: " + (System.currentTimeMillis() - currentTimeMillis));
            } else {
                return retryTask;
            }
        }
        SyncLogger.w("BaseSyncFromServer", "SyncConditionManager check false");
        return new GallerySyncResult.Builder().setCode(GallerySyncCode.CONDITION_INTERRUPTED).build();
    }

    /**
     * A missing hasMore key gives false. A value that can't be read as a boolean throws
     * JSONException, which propagates out of sync().
     */
    public final boolean shouldContinue(JSONObject data) throws JSONException {
        if (data == null) {
            return false;
        }
        return data.has("hasMore") && data.getBoolean("hasMore");
    }
}
