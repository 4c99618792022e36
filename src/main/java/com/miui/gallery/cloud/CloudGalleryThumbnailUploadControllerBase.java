/*
 * Uploads the small and large thumbnails of one cloud item by filling in the hooks of the transfer
 * client's thumbnail upload controller. The caller sets the thumbnail item and then the request
 * item; setRequestCloudItem seeds a JSON status object with both thumbnail statuses. Later steps
 * edit that object and write it into the item's thumbnail_upload_status column through
 * putCommitResult. Thumbnail files are reused when already on disk, or else built from the
 * original, with secret items decrypted first. Request and commit responses are checked for their
 * result code: failures bump a retry counter, save the statuses, flag the failure and drop
 * temporary thumbnails, while success stores the statuses the server reports.
 */
package com.miui.gallery.cloud;

import android.accounts.Account;
import android.content.ContentValues;

import cn.sybedor.android.kss.transferclient.controller.impl.ThumbnailUploadController;
import cn.sybedor.android.kss.transferclient.exception.SFSFileTransferException;
import cn.sybedor.android.kss.transferclient.exception.SFSNetworkNotAvailableException;
import cn.sybedor.android.kss.transferclient.exception.SFSRequestBadResponseException;
import cn.sybedor.android.kss.transferclient.exception.SFSRequestServiceTemporaryNotAvailableException;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.cloud.base.GallerySyncCode;
import com.miui.gallery.cloud.base.GallerySyncResult;
import com.miui.gallery.data.ThumbnaliItem;
import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.util.BaseNetworkUtils;
import com.miui.gallery.util.Utils;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.opensdk.file.model.CommitParameter;
import com.xiaomi.opensdk.file.model.RequestUploadParameter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudGalleryThumbnailUploadControllerBase extends ThumbnailUploadController{
    public Account mAccount;
    /**
     * Item being uploaded; the URL, thumbnail and response hooks read its server id and local row,
     * so it must be set before the upload runs.
     */
    public RequestCloudItem mRequestCloudItem;
    public final CloudUrlProvider mUrlProvider;
    /**
     * Holds smallStatus and largeStatus; it is rebuilt by each setRequestCloudItem call and saved
     * as a string into the item's local row.
     */
    public JSONObject mThumbStatusObj;
    /**
     * Source of thumbnail paths, sizes, compression and both retry counters.
     */
    public ThumbnaliItem mThumbnaliItem;

    public CloudGalleryThumbnailUploadControllerBase(Account account) {
        mAccount = account;
        // The thumbnail URL provider is used whatever the caller, for both the create and commit
        // URLs.
        this.mUrlProvider = CloudUrlProvider.getThumbnailUrlProvider();
    }

    public void setThumbnailItem(ThumbnaliItem item){
        mThumbnaliItem = item;
    }

    /**
     * Call setThumbnailItem first: the status object is seeded from whatever thumbnail item is
     * present now, and a default one is created when none is set.
     */
    public void setRequestCloudItem(RequestCloudItem cloudItem) {
        this.mRequestCloudItem = cloudItem;
        mThumbStatusObj = new JSONObject();
        if (mThumbnaliItem == null) {
            mThumbnaliItem = new ThumbnaliItem();
        }
        try {
            mThumbStatusObj.put("smallStatus", mThumbnaliItem.getSmallStatus());
            mThumbStatusObj.put("largeStatus", mThumbnaliItem.getLargeStatus());
        } catch (JSONException e) {
            // Ignore
        }
    }

    @Override
    public boolean needEncryptFile() {
        // Thumbnail encryption follows the global E2EE switch.
        return GalleryE2EEManager.isE2EEOpen();
    }

    @Override
    public Map<String, String> getThumbnailRequestUploadParams(int kid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("creatorId", mAccount.name);
        // The retry value is the count of failed request-upload responses, which
        // onRequestUploadResponse increments.
        params.put("retry", Integer.toString(mThumbnaliItem.createRetryTimes));
        return params;
    }

    @Override
    public void checkNetwork()
            throws SFSNetworkNotAvailableException {
    }

    @Override
    public File getSmallThumbFile(String filePath) throws IOException {
        if (mThumbnaliItem != null) {
            if (new File(mThumbnaliItem.getSmallThumbnailFilePath()).exists()) {
                return new File(mThumbnaliItem.getSmallThumbnailFilePath());
            } else {
                String originFilePath;
                File decryptSecretFile = null;
                // Secret items stored encrypted on the device are first decrypted to a temporary
                // file; if decryption yields nothing, the given path is used instead.
                if (mRequestCloudItem.isSecretItem() &&
                        CloudUtils.SecretAlbumUtils.isLocalEncryptedByPath(mRequestCloudItem.dbCloud.getLocalFile())) {
                    decryptSecretFile = Utils.getDecryptSecretFile(mRequestCloudItem);
                    originFilePath = decryptSecretFile != null ? decryptSecretFile.getAbsolutePath() : filePath;
                } else {
                    originFilePath = filePath;
                }
                // The origin path is kept so that the response handlers can delete the temporary
                // thumbnails made from it.
                mThumbnaliItem.setOriginFilePath(originFilePath);
                try {
                    File tmpFile;
                    try {
                        tmpFile = Utils.createThumbnailFile(originFilePath, mRequestCloudItem.dbCloud.isVideoType(), mThumbnaliItem.getSmallWidth(), mThumbnaliItem.getSmallHeight(), mThumbnaliItem.getSmallCompressInt(), true);
                    } finally {
                        if (decryptSecretFile != null) {
                            DefaultLogger.i("ThumbnailUploadController", "delete decrypt secret file " + decryptSecretFile.delete());
                        }
                    }
                    if(tmpFile == null){
                        uploadThumbnailFailure();
                        updateClientThumbnailFailureStatus(true);
                        return null;
                    }else{
                        return tmpFile;
                    }
                } catch (FileNotFoundException e) {
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    @Override
    public File getLargeThumbFile(String filePath) throws IOException {
        if (mThumbnaliItem != null) {
            if (new File(mThumbnaliItem.getLargeThumbnailFilePath()).exists()) {
                return new File(mThumbnaliItem.getLargeThumbnailFilePath());
            } else {
                String originFilePath;
                File decryptSecretFile = null;
                if (mRequestCloudItem.isSecretItem() &&
                        CloudUtils.SecretAlbumUtils.isLocalEncryptedByPath(mRequestCloudItem.dbCloud.getLocalFile())) {
                    decryptSecretFile = Utils.getDecryptSecretFile(mRequestCloudItem);
                    originFilePath = decryptSecretFile != null ? decryptSecretFile.getAbsolutePath() : filePath;
                } else {
                    originFilePath = filePath;
                }
                mThumbnaliItem.setOriginFilePath(originFilePath);
                try {
                    File tmpFile;
                    try {
                        tmpFile = Utils.createThumbnailFile(originFilePath, mRequestCloudItem.dbCloud.isVideoType(), mThumbnaliItem.getLargeWith(), mThumbnaliItem.getLargeHeight(), mThumbnaliItem.getLargeCompressInt(), false);
                    } finally {
                        if (decryptSecretFile != null) {
                            DefaultLogger.i("ThumbnailUploadController", "delete decrypt secret file " + decryptSecretFile.delete());
                        }
                    }
                    if(tmpFile == null){
                        uploadThumbnailFailure();
                        updateClientThumbnailFailureStatus(false);
                        return null;
                    }else{
                        return tmpFile;
                    }
                } catch (FileNotFoundException e) {
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Marks one side as clientThumbFailure in the shared status object and then saves the whole
     * object, so the other side's current status is written again too.
     */
    public final void updateClientThumbnailFailureStatus(boolean isUploadSmall) {
        try {
            mThumbStatusObj.put(isUploadSmall ? "smallStatus" : "largeStatus", "clientThumbFailure");
            putCommitResult(mThumbStatusObj, mRequestCloudItem);
        } catch (JSONException e) {
        }
    }

    /**
     * Reports a failed thumbnail for this item's server id by calling the owner media failure URL.
     * It returns without a call when CTA does not allow network use, no network is connected, or
     * no account is cached; request errors are logged at debug level and not rethrown.
     */
    public final void uploadThumbnailFailure() {
        if (!BaseGalleryPreferences.CTA.canConnectNetwork()) {
            DefaultLogger.e("ThumbnailUploadController", "CTA not confirmed");
            return;
        }
        if (!BaseNetworkUtils.isNetworkConnected()) {
            DefaultLogger.e("ThumbnailUploadController", "No network");
            return;
        }
        Account account = AccountCache.getAccount();
        if (account == null) {
            DefaultLogger.e("ThumbnailUploadController", "No account");
            return;
        }

        String url = HostManager.OwnerMedia.getThumbnailFailureUrl(mRequestCloudItem.dbCloud.getServerId());
        try {
            CloudUtils.getFromXiaomi(url, null, account, CloudUtils.getExtToken(GalleryApp.sGetAndroidContext(), account), 0, false);
        } catch (Exception e) {
            DefaultLogger.d("ThumbnailUploadController","uploadThumbnailFailure error",e);
        }
    }

    @Override
    public String getRequestUploadURL(int kid, RequestUploadParameter reqUploadParams) {
        // The create URL is built from the account name and the item's server id, and that server
        // id also fills missing uploadIds in the response below.
        return getCreateUrl(mAccount.name, mRequestCloudItem.dbCloud.getServerId());
    }

    public final String getCreateUrl(String userId, String generatedHashId) {
        return mUrlProvider.getCreateUrl(userId, generatedHashId);
    }

    @Override
    public boolean onRequestUploadResponse(int kid, JSONObject resultJsonObject)
            throws SFSRequestBadResponseException, SFSRequestServiceTemporaryNotAvailableException,
            SFSFileTransferException {
        try {
            GallerySyncResult result = CheckResult.checkXMResultCode(resultJsonObject, mRequestCloudItem, getSpaceFullListener());
            if (result.code != GallerySyncCode.OK) {
                mThumbnaliItem.createRetryTimes++;
                DefaultLogger.fi("ThumbnailUploadController", "requestUpload thumbnail request error %s", resultJsonObject);
                putCommitResult(mThumbStatusObj, mRequestCloudItem);
                GallerySFSFileTransferManager.handleFileUploadFail(mRequestCloudItem, true);
                Utils.statThumbnailFailEvent("requestUpload", result.toString());
                Utils.deleteTempThumnail(mThumbnaliItem.getOriginFilePath());
                return false;
            }
            JSONObject data = resultJsonObject.getJSONObject("data");
            String generatedHashIds = mRequestCloudItem.dbCloud.getServerId();
            JSONObject kssJson = data.getJSONObject("kss");

            // isExisted keeps the flag of the last non-empty entry read, so when both entries are
            // present the large flag decides the return value. For example, small true and large
            // false returns false, although smallStatus is still saved as custom.
            boolean isExisted = false;
            if (kssJson.has("small")) {
                if (kssJson.getJSONObject("small").length() > 0) {
                    isExisted = kssJson.getJSONObject("small").getBoolean("is_existed");
                    if (isExisted) {
                        DefaultLogger.fi("ThumbnailUploadController", "requestUpload small thumbnail is_existed true %s", resultJsonObject);
                        mThumbStatusObj.put("smallStatus", "custom");
                        putCommitResult(mThumbStatusObj, mRequestCloudItem);
                    }
                }
                // The nested object is edited in place, so the caller's response object now
                // carries the server id as uploadId for this entry.
                if (!kssJson.getJSONObject("small").has("uploadId")) {
                    kssJson.getJSONObject("small").put("uploadId", generatedHashIds);
                }
            }

            if (kssJson.has("large")) {
                if (kssJson.getJSONObject("large").length() > 0) {
                    isExisted = kssJson.getJSONObject("large").getBoolean("is_existed");
                    if (isExisted) {
                        DefaultLogger.fi("ThumbnailUploadController", "requestUpload large thumbnail is_existed true %s", resultJsonObject);
                        mThumbStatusObj.put("largeStatus", "custom");
                        putCommitResult(mThumbStatusObj, mRequestCloudItem);
                    }
                }
                if (!kssJson.getJSONObject("large").has("uploadId")) {
                    kssJson.getJSONObject("large").put("uploadId", generatedHashIds);
                }
            }
            return isExisted;
        } catch (JSONException e) {
            statFailEvent("requestUpload", e);
            throw new SFSRequestBadResponseException(e);
        }
    }

    @Override
    public String getCommitUploadURL(int kid, CommitParameter commitParameter) {
        return mUrlProvider.getCommitUrl(mAccount.name, mRequestCloudItem.dbCloud.getServerId());
    }

    @Override
    public Map<String, String> getThumbnailCommitUploadParams(int kid) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("creatorId", mAccount.name);
        // Commit retries are counted apart from request retries, in onCommitUploadResponse.
        params.put("retry", Integer.toString(mThumbnaliItem.commitRetryTimes));
        return params;
    }

    @Override
    public void onCommitUploadResponse(int kid, JSONObject resultJsonObject)
            throws SFSRequestBadResponseException, SFSRequestServiceTemporaryNotAvailableException,
            SFSFileTransferException {
        try {
            GallerySyncResult result = CheckResult.checkXMResultCode(resultJsonObject, mRequestCloudItem, getSpaceFullListener());
            // Same failure handling as the request stage: count the retry, save the statuses, flag
            // the upload failure, record the stage and delete the temporary thumbnails.
            if (result.code != GallerySyncCode.OK) {
                DefaultLogger.fi("ThumbnailUploadController", "commitUpload thumbnail request error %s", resultJsonObject);
                mThumbnaliItem.commitRetryTimes++;
                putCommitResult(mThumbStatusObj, mRequestCloudItem);
                GallerySFSFileTransferManager.handleFileUploadFail(mRequestCloudItem, true);
                Utils.statThumbnailFailEvent("commitUpload", result.toString());

                Utils.deleteTempThumnail(mThumbnaliItem.getOriginFilePath());
                return;
            }

            JSONObject data = resultJsonObject.getJSONObject("data");
            JSONObject content = data.getJSONObject("content");
            // When both statuses come back, cleanup runs with false and both are saved to the row.
            // With just smallStatus, the status object changes in memory but is not written to the
            // row, and cleanup runs with true.
            if (content.has("largeStatus") && content.has("smallStatus")) {
                Utils.deleteTempThumbnail(mThumbnaliItem.getOriginFilePath(), false);
                mThumbStatusObj.put("smallStatus", content.get("smallStatus"));
                mThumbStatusObj.put("largeStatus", content.get("largeStatus"));
                putCommitResult(mThumbStatusObj, mRequestCloudItem);
            } else if (content.has("smallStatus")) {
                mThumbStatusObj.put("smallStatus", content.get("smallStatus"));
                Utils.deleteTempThumbnail(mThumbnaliItem.getOriginFilePath(), true);
            }
        } catch (JSONException e) {
            // Parse errors at commit are logged and not rethrown, unlike the request stage.
            DefaultLogger.e("ThumbnailUploadController", e);
        }
    }

    /**
     * Stores the status object as a JSON string in the item's local row through the sync update
     * helper.
     */
    public final void putCommitResult(JSONObject thumbStatus, RequestCloudItem cloudItem) throws JSONException {
        ContentValues values = new ContentValues();
        values.put("thumbnail_upload_status", thumbStatus.toString());
        CloudUtils.updateToLocalDBForSync(cloudItem.dbCloud.getBaseUri(), values, cloudItem.dbCloud);
    }

    /**
     * Tracks a request-stage error with a fixed tip code, the stage name and the exception text.
     */
    public final void statFailEvent(String from, Exception e) {
        Map<String, Object> errorMap = new HashMap<>();
        errorMap.put("tip", "403.60.0.1.22089");
        errorMap.put("from", from);
        errorMap.put("exception", e.toString());
        TrackController.trackError(errorMap);
    }

    /**
     * Passed to CheckResult in both response handlers.
     */
    public SpaceFullHandler.SpaceFullListener getSpaceFullListener() {
        return SpaceFullHandler.getOwnerSpaceFullListener();
    }
}
