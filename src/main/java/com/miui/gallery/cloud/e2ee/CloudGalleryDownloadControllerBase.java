/*
 * Builds the download request for one cloud gallery item and handles the server's JSON reply. The
 * URL comes from the account name and the item's download request id; the query parameters come
 * from the item's retry counter and re-request flag. A non-OK result code is recorded on the item
 * and sent to tracking without throwing. On success, any encryptInfo in the reply is parsed and
 * written to the item's local database row. setRequestCloudItem must be called before the URL,
 * parameter or response callbacks, since each reads mRequestCloudItem.
 */
package com.miui.gallery.cloud.e2ee;

import android.accounts.Account;
import android.content.ContentValues;
import android.util.Pair;

import cn.sybedor.android.kss.transferclient.controller.DownloadController;
import cn.sybedor.android.kss.transferclient.exception.SFSFileTransferException;
import cn.sybedor.android.kss.transferclient.exception.SFSNetworkNotAvailableException;
import cn.sybedor.android.kss.transferclient.exception.SFSRequestBadResponseException;
import cn.sybedor.android.kss.transferclient.exception.SFSRequestServiceTemporaryNotAvailableException;

import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.base.syncresult.CheckResult;
import com.miui.gallery.base.syncresult.GallerySyncCode;
import com.miui.gallery.base.syncresult.GallerySyncResult;
import com.miui.gallery.cloud.CloudUrlProvider;
import com.miui.gallery.cloud.space.SpaceFullHandler;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.data.remote.RequestCloudItem;
import com.miui.gallery.util.HttpUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudGalleryDownloadControllerBase implements DownloadController {
    public Account mAccount;
    /**
     * The item being downloaded; the response handler changes its result, retry count and invalid
     * flag in place.
     */
    public RequestCloudItem mRequestCloudItem;
    public final CloudUrlProvider mUrlProvider;

    public CloudGalleryDownloadControllerBase(Account account, CloudUrlProvider urlProvider) {
        this.mAccount = account;
        this.mUrlProvider = urlProvider;
    }

    public void setRequestCloudItem(RequestCloudItem item) {
        this.mRequestCloudItem = item;
    }

    @Override
    public void checkNetwork() throws SFSNetworkNotAvailableException {
    }

    @Override
    public String getRequestDownloadURL() {
        // The account name and the item's download request id select the URL, so both the account
        // and the item must already be set.
        return this.mUrlProvider.getRequestDownloadUrl(this.mAccount.name, this.mRequestCloudItem.dbCloud.getDownloadRequestId());
    }

    @Override
    public Map<String, String> getRequestDownloadHeaders() {
        return null;
    }

    @Override
    public Map<String, String> getRequestDownloadParams(int retryCountDown) {
        // Parameters come from the item, not from retryCountDown; with otherRetryTimes 2 and
        // needReRequest false, the map holds retry=2 plus the lifecycle and version entries.
        HashMap params = new HashMap();
        RequestCloudItem requestCloudItem = this.mRequestCloudItem;
        addExtraParameters(params, requestCloudItem.otherRetryTimes, requestCloudItem.needReRequest);
        return params;
    }

    @Override
    public void onRequestDownloadResponse(int retryCountDown, JSONObject result) throws SFSRequestBadResponseException, SFSRequestServiceTemporaryNotAvailableException, SFSFileTransferException {
        try {
            // The space-full listener is taken from getSpaceFullListener, so subclasses can route
            // space-full results elsewhere.
            GallerySyncResult syncResult = CheckResult.checkXMResultCode(result, this.mRequestCloudItem, getSpaceFullListener());
            if (syncResult.code != GallerySyncCode.OK) {
                statFailEvent("requestDownload", syncResult);
                RequestCloudItem requestCloudItem = this.mRequestCloudItem;
                GallerySyncCode gallerySyncCode = syncResult.code;
                requestCloudItem.result = gallerySyncCode;
                // Raising this counter makes the next request send a larger retry parameter.
                requestCloudItem.otherRetryTimes++;
                if (gallerySyncCode == GallerySyncCode.SERVER_INVALID) {
                    requestCloudItem.setIsCloudInvalid(true);
                }
                DefaultLogger.fd("DownloadControllerBase", "onRequestDownloadResponse download fail %s ", result);
                // Returns normally on failure, so the caller learns of it only through the item's
                // result, not through an exception.
                return;
            }
            JSONObject data = result.getJSONObject("data");
            // encryptInfo is optional; without it, a successful reply writes nothing to the local
            // database.
            if (data.has("encryptInfo")) {
                putCommitResult(data);
            }
        } catch (JSONException e) {
            statFailEvent("requestDownload", e);
            // JSON errors, such as a missing data object, are tracked and then rethrown as a
            // bad-response exception.
            throw new SFSRequestBadResponseException(e);
        }
    }

    @Override
    public JSONObject getDownloadJson(JSONObject result) throws JSONException {
        return result.getJSONObject("data");
    }

    public SpaceFullHandler.SpaceFullListener getSpaceFullListener() {
        return SpaceFullHandler.getOwnerSpaceFullListener();
    }

    /**
     * A parse or write failure is only printed here, so callers never see a JSONException from
     * this method.
     */
    public final void putCommitResult(JSONObject data) {
        if (data.has("encryptInfo")) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("key_entry", CloudUtils.parseEncryptInfo(data.getJSONObject("encryptInfo")));
                updateLocalDBForSync(contentValues);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public final void updateLocalDBForSync(ContentValues contentValues) throws JSONException {
        // The update goes to the item's own base URI and row.
        CloudUtils.updateToLocalDB(this.mRequestCloudItem.dbCloud.getBaseUri(), contentValues, this.mRequestCloudItem.dbCloud);
    }

    /**
     * Both overloads send the same tip value, a source tag and the failure's string form.
     */
    public final void statFailEvent(String from, GallerySyncResult gallerySyncResult) {
        HashMap params = new HashMap();
        params.put("tip", "403.60.0.1.22089");
        params.put("from", from);
        params.put("exception", gallerySyncResult.toString());
        TrackController.trackError(params);
    }

    public final void statFailEvent(String from, Exception exc) {
        HashMap params = new HashMap();
        params.put("tip", "403.60.0.1.22089");
        params.put("from", from);
        params.put("exception", exc.toString());
        TrackController.trackError(params);
    }

    public final void addExtraParameters(Map<String, String> map, int retryTimes, boolean needReRequest) {
        // retry is added only for a positive count and needReRequest only when true; both are left
        // out otherwise.
        if (retryTimes > 0) {
            map.put("retry", Integer.toString(retryTimes));
        }
        if (needReRequest) {
            map.put("needReRequest", String.valueOf(needReRequest));
        }
        Pair appLifecycleParameter = HttpUtils.getAppLifecycleParameter();
        // The lifecycle and version entries are always added, with keys taken from the returned
        // pairs.
        map.put((String) appLifecycleParameter.first, (String) appLifecycleParameter.second);
        Pair apkVersionParameter = HttpUtils.getApkVersionParameter();
        map.put((String) apkVersionParameter.first, (String) apkVersionParameter.second);
    }
}
