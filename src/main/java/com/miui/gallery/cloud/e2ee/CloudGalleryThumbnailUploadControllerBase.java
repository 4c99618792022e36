/*
 * Uploads an item's small and large thumbnails in two rounds, request-upload and then commit, and
 * records each thumbnail's state in the local database. setThumbnailItem and setRequestCloudItem
 * prime the shared state, and setThumbnailItem should come first: setRequestCloudItem seeds
 * mThumbStatusObj from whatever item is present and creates an empty one if none is set. The
 * thumbnail-file getters make missing thumbnails, decrypting encrypted secret items first. The
 * URL, params and response handlers for each round read the item's server id and the retry
 * counters. Every status change goes through putCommitResult, which writes the whole
 * smallStatus/largeStatus JSON to the item's row.
 */
package com.miui.gallery.cloud.e2ee;

import android.accounts.Account;
import android.content.ContentValues;

import cn.sybedor.android.kss.transferclient.controller.impl.ThumbnailUploadController;
import cn.sybedor.android.kss.transferclient.exception.SFSFileTransferException;
import cn.sybedor.android.kss.transferclient.exception.SFSNetworkNotAvailableException;
import cn.sybedor.android.kss.transferclient.exception.SFSRequestBadResponseException;
import cn.sybedor.android.kss.transferclient.exception.SFSRequestServiceTemporaryNotAvailableException;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.analytics.TrackController;
import com.miui.gallery.base.syncresult.CheckResult;
import com.miui.gallery.base.syncresult.GallerySyncCode;
import com.miui.gallery.base.syncresult.GallerySyncResult;
import com.miui.gallery.cloud.CloudUrlProvider;
import com.miui.gallery.cloud.HostManager;
import com.miui.gallery.cloud.account.AccountCache;
import com.miui.gallery.cloud.space.SpaceFullHandler;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.data.ThumbnaliItem;
import com.miui.gallery.data.remote.RequestCloudItem;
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

public class CloudGalleryThumbnailUploadControllerBase extends ThumbnailUploadController {
    /**
     * Supplies the creatorId param and the account name used in both upload URLs.
     */
    public Account mAccount;
    /**
     * Fixed to the thumbnail URL provider at construction, so create and commit URLs both come
     * from it.
     */
    public final CloudUrlProvider mUrlProvider;
    /**
     * Holds the target sizes, compression, file paths and the create/commit retry counters sent as
     * the "retry" param.
     */
    public ThumbnaliItem mThumbnaliItem;
    /**
     * Holds the current smallStatus and largeStatus, and is persisted as a whole by
     * putCommitResult; it stays null until setRequestCloudItem runs.
     */
    public JSONObject mThumbStatusObj;
    public RequestCloudItem mRequestCloudItem = null;

    public CloudGalleryThumbnailUploadControllerBase(Account account) {
        this.mAccount = account;
        this.mUrlProvider = CloudUrlProvider.getThumbnailUrlProvider();
    }

    public void setThumbnailItem(ThumbnaliItem thumbnaliItem) {
        this.mThumbnaliItem = thumbnaliItem;
    }

    public void setRequestCloudItem(RequestCloudItem requestCloudItem) {
        this.mRequestCloudItem = requestCloudItem;
        // Rebuilt on every call, so any status changes made for an earlier item are dropped.
        this.mThumbStatusObj = new JSONObject();
        if (this.mThumbnaliItem == null) {
            this.mThumbnaliItem = new ThumbnaliItem();
        }
        try {
            this.mThumbStatusObj.put("smallStatus", this.mThumbnaliItem.getSmallStatus());
            this.mThumbStatusObj.put("largeStatus", this.mThumbnaliItem.getLargeStatus());
        } catch (JSONException unused) {
        }
    }

    /**
     * clusterId is ignored; "retry" carries createRetryTimes, which onRequestUploadResponse raises
     * on each failed response.
     */
    public Map<String, String> getThumbnailRequestUploadParams(int clusterId) {
        HashMap params = new HashMap();
        params.put("creatorId", this.mAccount.name);
        params.put("retry", Integer.toString(this.mThumbnaliItem.createRetryTimes));
        return params;
    }

    /**
     * Returns the small thumbnail already on disk, or makes one from filePath. Returns null when there
     * is no thumbnail item, when generation fails, or when the source is missing.
     * mRequestCloudItem must be set once the file has to be generated.
     */
    public File getSmallThumbFile(String filePath) throws IOException {
        // Holds the temporary decrypted copy, if one was made, so it can be deleted after
        // thumbnail creation.
        File file;
        if (this.mThumbnaliItem != null) {
            if (new File(this.mThumbnaliItem.getSmallThumbnailFilePath()).exists()) {
                return new File(this.mThumbnaliItem.getSmallThumbnailFilePath());
            }
            File decryptedFile = null;
            // Only secret items whose local file is encrypted are decrypted first. If decryption
            // returns null, filePath is used unchanged.
            if (!this.mRequestCloudItem.isSecretItem() || !CloudUtils.SecretAlbumUtils.isLocalEncryptedByPath(this.mRequestCloudItem.dbCloud.getLocalFile())) {
                file = null;
            } else {
                // Encrypted secret items are thumbnailed from a temporary decrypted copy
                decryptedFile = Utils.getDecryptSecretFile(this.mRequestCloudItem);
                if (decryptedFile != null) {
                    filePath = decryptedFile.getAbsolutePath();
                }
                file = decryptedFile;
            }
            // Records the path actually thumbnailed (possibly the decrypted copy), which later
            // temp-thumbnail cleanup uses.
            this.mThumbnaliItem.setOriginFilePath(filePath);
            try {
                File createThumbnailFile;
                try {
                    // Rotation comes from the item's EXIF "orientation", defaulting to 0 when
                    // absent; the small variant passes true where the large one passes false.
                    createThumbnailFile = Utils.createThumbnailFile(filePath, this.mRequestCloudItem.dbCloud.isVideoType(), this.mThumbnaliItem.getSmallWidth(), this.mThumbnaliItem.getSmallHeight(), this.mThumbnaliItem.getSmallCompressInt(), true, this.mRequestCloudItem.dbCloud.getJsonExifInteger("orientation", 0));
                } finally {
                    // Runs whether creation returns or throws, so the decrypted plaintext copy is
                    // removed in every case.
                    if (file != null) {
                        DefaultLogger.i("ThumbnailUploadController", "delete decrypt secret file " + file.delete());
                    }
                }
                if (createThumbnailFile != null) {
                    return createThumbnailFile;
                }
                // A null result is reported to the server and marked "clientThumbFailure" for
                // smallStatus in the database.
                uploadThumbnailFailure();
                updateClientThumbnailFailureStatus(true);
                return null;
            } catch (FileNotFoundException unused) {
                return null;
            }
        }
        return null;
    }

    /**
     * Mirrors getSmallThumbFile with the large dimensions and compression, and marks largeStatus
     * when creation returns null.
     */
    public File getLargeThumbFile(String filePath) throws IOException {
        File file;
        if (this.mThumbnaliItem != null) {
            if (new File(this.mThumbnaliItem.getLargeThumbnailFilePath()).exists()) {
                return new File(this.mThumbnaliItem.getLargeThumbnailFilePath());
            }
            File decryptedFile = null;
            if (!this.mRequestCloudItem.isSecretItem() || !CloudUtils.SecretAlbumUtils.isLocalEncryptedByPath(this.mRequestCloudItem.dbCloud.getLocalFile())) {
                file = null;
            } else {
                // Encrypted secret items are thumbnailed from a temporary decrypted copy
                decryptedFile = Utils.getDecryptSecretFile(this.mRequestCloudItem);
                if (decryptedFile != null) {
                    filePath = decryptedFile.getAbsolutePath();
                }
                file = decryptedFile;
            }
            this.mThumbnaliItem.setOriginFilePath(filePath);
            try {
                File createThumbnailFile;
                try {
                    createThumbnailFile = Utils.createThumbnailFile(filePath, this.mRequestCloudItem.dbCloud.isVideoType(), this.mThumbnaliItem.getLargeWith(), this.mThumbnaliItem.getLargeHeight(), this.mThumbnaliItem.getLargeCompressInt(), false, this.mRequestCloudItem.dbCloud.getJsonExifInteger("orientation", 0));
                } finally {
                    if (file != null) {
                        DefaultLogger.i("ThumbnailUploadController", "delete decrypt secret file " + file.delete());
                    }
                }
                if (createThumbnailFile != null) {
                    return createThumbnailFile;
                }
                uploadThumbnailFailure();
                updateClientThumbnailFailureStatus(false);
                return null;
            } catch (FileNotFoundException unused) {
                return null;
            }
        }
        return null;
    }

    /**
     * Needs setRequestCloudItem to have run; a JSON error skips the database write without any
     * signal.
     */
    public final void updateClientThumbnailFailureStatus(boolean isSmall) {
        try {
            this.mThumbStatusObj.put(isSmall ? "smallStatus" : "largeStatus", "clientThumbFailure");
            putCommitResult(this.mThumbStatusObj, this.mRequestCloudItem);
        } catch (JSONException unused) {
        }
    }

    /**
     * Best-effort report: the network-permission preference, connectivity and the cached account
     * are checked in that order, and each failing check only logs. The cached account is used, not
     * mAccount, and request errors are logged at debug level and swallowed.
     */
    private void uploadThumbnailFailure() {
        if (!BaseGalleryPreferences.CTA.canConnectNetwork()) {
            DefaultLogger.e("ThumbnailUploadController", "CTA not confirmed");
        } else if (!BaseNetworkUtils.isNetworkConnected()) {
            DefaultLogger.e("ThumbnailUploadController", "No network");
        } else {
            Account account = AccountCache.getAccount();
            if (account == null) {
                DefaultLogger.e("ThumbnailUploadController", "No account");
                return;
            }
            String thumbnailFailureUrl = HostManager.OwnerMedia.getThumbnailFailureUrl(this.mRequestCloudItem.dbCloud.getServerId());
            try {
                CloudUtils.getFromXiaomi(thumbnailFailureUrl, null, account, CloudUtils.getExtToken(GalleryApp.sGetAndroidContext(), account), 0, false);
            } catch (Exception e) {
                DefaultLogger.d("ThumbnailUploadController", "uploadThumbnailFailure error", e);
            }
        }
    }

    public void checkNetwork() throws SFSNetworkNotAvailableException {
    }

    /**
     * Both arguments are ignored; the item's server id goes into getCreateUrl's albumId slot.
     */
    public String getRequestUploadURL(int retryCountDown, RequestUploadParameter requestUploadParameter) {
        return getCreateUrl(this.mAccount.name, this.mRequestCloudItem.dbCloud.getServerId());
    }

    public final String getCreateUrl(String accountName, String albumId) {
        return this.mUrlProvider.getCreateUrl(accountName, albumId);
    }

    /**
     * On a non-OK result code, bumps createRetryTimes, persists the unchanged status, reports the
     * failure, deletes the temp thumbnail and returns false. On OK, each non-empty data.kss entry
     * ("small", then "large") has its is_existed flag read, and a true flag marks that status
     * "custom". The returned flag is the last one read, so "large" wins: small true with large
     * false returns false. Missing data or kss, or a non-empty entry without is_existed, raises
     * JSONException, which is tracked and rethrown as a bad-response exception.
     */
    public boolean onRequestUploadResponse(int retryCountDown, JSONObject result) throws SFSRequestBadResponseException, SFSRequestServiceTemporaryNotAvailableException, SFSFileTransferException {
        try {
            GallerySyncResult syncResult = CheckResult.checkXMResultCode(result, this.mRequestCloudItem, getSpaceFullListener());
            boolean isExisted = false;
            if (syncResult.code != GallerySyncCode.OK) {
                this.mThumbnaliItem.createRetryTimes++;
                DefaultLogger.fi("ThumbnailUploadController", "requestUpload thumbnail request error %s", result);
                putCommitResult(this.mThumbStatusObj, this.mRequestCloudItem);
                GallerySFSFileTransferManager.handleFileUploadFail(this.mRequestCloudItem, true);
                Utils.statThumbnailFailEvent("requestUpload", syncResult.toString());
                Utils.deleteTempThumnail(this.mThumbnaliItem.getOriginFilePath());
                return false;
            }
            JSONObject data = result.getJSONObject("data");
            String serverId = this.mRequestCloudItem.dbCloud.getServerId();
            JSONObject kss = data.getJSONObject("kss");
            if (kss.has("small")) {
                if (kss.getJSONObject("small").length() > 0) {
                    isExisted = kss.getJSONObject("small").getBoolean("is_existed");
                    if (isExisted) {
                        DefaultLogger.fi("ThumbnailUploadController", "requestUpload small thumbnail is_existed true %s", result);
                        this.mThumbStatusObj.put("smallStatus", "custom");
                        putCommitResult(this.mThumbStatusObj, this.mRequestCloudItem);
                    }
                }
                if (!kss.getJSONObject("small").has("uploadId")) {
                    // Writes into the nested object inside result itself, so later readers of
                    // result see the server id as the uploadId.
                    kss.getJSONObject("small").put("uploadId", serverId);
                }
            }
            if (kss.has("large")) {
                if (kss.getJSONObject("large").length() > 0) {
                    isExisted = kss.getJSONObject("large").getBoolean("is_existed");
                    if (isExisted) {
                        DefaultLogger.fi("ThumbnailUploadController", "requestUpload large thumbnail is_existed true %s", result);
                        this.mThumbStatusObj.put("largeStatus", "custom");
                        putCommitResult(this.mThumbStatusObj, this.mRequestCloudItem);
                    }
                }
                if (!kss.getJSONObject("large").has("uploadId")) {
                    kss.getJSONObject("large").put("uploadId", serverId);
                }
            }
            return isExisted;
        } catch (JSONException e) {
            statFailEvent("requestUpload", e);
            throw new SFSRequestBadResponseException(e);
        }
    }

    /**
     * commitParameter and retryCountDown are ignored; the URL depends only on the account name and
     * the item's server id.
     */
    public String getCommitUploadURL(int retryCountDown, CommitParameter commitParameter) {
        return this.mUrlProvider.getCommitUrl(this.mAccount.name, this.mRequestCloudItem.dbCloud.getServerId());
    }

    /**
     * Same shape as the request params, but "retry" carries commitRetryTimes, raised on each
     * failed commit response.
     */
    public Map<String, String> getThumbnailCommitUploadParams(int clusterId) {
        HashMap params = new HashMap();
        params.put("creatorId", this.mAccount.name);
        params.put("retry", Integer.toString(this.mThumbnaliItem.commitRetryTimes));
        return params;
    }

    /**
     * Unlike the request step, JSON errors here are only logged, so a malformed commit response
     * ends the call quietly.
     */
    public void onCommitUploadResponse(int retryCountDown, JSONObject result) throws SFSRequestBadResponseException, SFSRequestServiceTemporaryNotAvailableException, SFSFileTransferException {
        try {
            GallerySyncResult syncResult = CheckResult.checkXMResultCode(result, this.mRequestCloudItem, getSpaceFullListener());
            if (syncResult.code != GallerySyncCode.OK) {
                DefaultLogger.fi("ThumbnailUploadController", "commitUpload thumbnail request error %s", result);
                this.mThumbnaliItem.commitRetryTimes++;
                putCommitResult(this.mThumbStatusObj, this.mRequestCloudItem);
                GallerySFSFileTransferManager.handleFileUploadFail(this.mRequestCloudItem, true);
                Utils.statThumbnailFailEvent("commitUpload", syncResult.toString());
                Utils.deleteTempThumnail(this.mThumbnaliItem.getOriginFilePath());
                return;
            }
            JSONObject data = result.getJSONObject("data");
            JSONObject content = data.getJSONObject("content");
            // With both statuses, both are copied and persisted; with only smallStatus, it is
            // copied into memory but not written here; with neither, nothing changes.
            if (content.has("largeStatus") && content.has("smallStatus")) {
                Utils.deleteTempThumbnail(this.mThumbnaliItem.getOriginFilePath(), false);
                this.mThumbStatusObj.put("smallStatus", content.get("smallStatus"));
                this.mThumbStatusObj.put("largeStatus", content.get("largeStatus"));
                putCommitResult(this.mThumbStatusObj, this.mRequestCloudItem);
            } else if (content.has("smallStatus")) {
                this.mThumbStatusObj.put("smallStatus", content.get("smallStatus"));
                Utils.deleteTempThumbnail(this.mThumbnaliItem.getOriginFilePath(), true);
            }
        } catch (JSONException e) {
            DefaultLogger.e("ThumbnailUploadController", e);
        }
    }

    /**
     * Stores the whole status JSON as a string in thumbnail_upload_status on the item's row, found
     * by base URI and local id.
     */
    private void putCommitResult(JSONObject thumbStatus, RequestCloudItem requestCloudItem) throws JSONException {
        ContentValues contentValues = new ContentValues();
        contentValues.put("thumbnail_upload_status", thumbStatus.toString());
        CloudUtils.updateToLocalDBForSync(requestCloudItem.dbCloud.getBaseUri(), contentValues, requestCloudItem.dbCloud.getId(), true);
    }

    /**
     * Follows the E2EE switch, initializing the E2EE manager on first use.
     */
    public boolean needEncryptFile() {
        return GalleryE2EEManager.isE2EEOpen();
    }

    /**
     * Sends an error event with a fixed tip, the step name and the exception text.
     */
    private void statFailEvent(String from, Exception exc) {
        HashMap params = new HashMap();
        params.put("tip", "403.60.0.1.22089");
        params.put("from", from);
        params.put("exception", exc.toString());
        TrackController.trackError(params);
    }

    /**
     * Passed to both result-code checks; it is the owner-space listener.
     */
    public SpaceFullHandler.SpaceFullListener getSpaceFullListener() {
        return SpaceFullHandler.getOwnerSpaceFullListener();
    }
}
