/*
 * Uploads one gallery item to the cloud through the transfer client's two-phase request and commit
 * exchange, and keeps the local database in step with each server reply. setRequestCloudItem must
 * run before any other call, because nearly every method reads mRequestCloudItem. The request
 * phase builds form fields and a JSON body from the item, and onRequestUploadResponse writes the
 * returned content to the database, finishing early when the server already holds the file.
 * onCommitUploadResponse stores the commit result; both phases read thumbStatus into shared
 * thumbnail state that a thumbnail controller later uses. Subclasses supply the album id,
 * request-id parsing, duplicate lookup, space-full listener and log tag.
 */
package com.miui.gallery.cloud.e2ee;

import android.accounts.Account;
import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Pair;

import cn.sybedor.android.kss.transferclient.controller.impl.FileUploadController;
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
import com.miui.gallery.data.DBImage;
import com.miui.gallery.data.remote.RequestCloudItem;
import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.share.ShareAlbumCacheManager;
import com.miui.gallery.util.BaseFileMimeUtil;
import com.miui.gallery.util.BaseNetworkUtils;
import com.miui.gallery.util.ExifUtil;
import com.miui.gallery.util.HttpUtils;
import com.miui.gallery.util.Log2File;
import com.miui.gallery.util.SyncLogger;
import com.miui.gallery.util.Utils;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.opensdk.file.model.CommitParameter;
import com.xiaomi.opensdk.file.model.RequestUploadParameter;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-item upload state, so one instance tracks one RequestCloudItem at a time;
 * setRequestCloudItem resets the thumbnail item and the thumbnail status JSON for each new item.
 */
public abstract class CloudGalleryFileUploadControllerBase extends FileUploadController {

    /**
     * Builds the create and commit URLs from the account name plus an album id or upload key.
     */
    public final CloudUrlProvider mUrlProvider;
    /**
     * The item being uploaded; it stays null until setRequestCloudItem, and the request, commit
     * and thumbnail methods all dereference it.
     */
    public RequestCloudItem mRequestCloudItem;
    /**
     * Set true either when the request phase finds the file already on the server or after a
     * successful commit; nothing in this class resets it to false.
     */
    public boolean isFileHasCommitted;

    /**
     * Both flags come from the server's thumbStatus; a status other than "custom", including a
     * missing one, means that thumbnail still has to be uploaded.
     */
    public boolean mNeedUploadLargeThumbnail;
    public boolean mNeedUploadSmallThumbnail;
    public boolean mIsThumbnailFileReady = false;
    public boolean mClientThumbFaile = false;

    /**
     * Cached when the item is set, so a later change in the encryption setting does not affect
     * this item; it gates both needUpload*Thumbnail answers.
     */
    public boolean mIsClientUploadThumbnail = false;
    /**
     * Starts as "temp" for both sizes, is overwritten with the server's statuses, and is stored as
     * a string in the thumbnail_upload_status column.
     */
    public JSONObject thumbnailStatusJson = new JSONObject();

    /**
     * Collects statuses, size info, the source path and generated thumbnail paths; the thumbnail
     * controller receives this same object.
     */
    public ThumbnaliItem mThumbnaliItem;

    /**
     * Used for URL building and the thumbnail controller; uploadThumbnailFailure reads the cached
     * account instead.
     */
    public Account mAccount;

    public CloudGalleryFileUploadControllerBase(Account account, CloudUrlProvider provider) {
        super();
        this.mAccount = account;
        this.mUrlProvider = provider;
    }

    @Override
    public void checkNetwork() throws SFSNetworkNotAvailableException {

    }

    /**
     * Order matters: the item must be assigned before isClientUploadThumbnail runs, because that
     * check reads the item's local group id.
     */
    public void setRequestCloudItem(RequestCloudItem item) {
        mRequestCloudItem = item;
        mIsClientUploadThumbnail = isClientUploadThumbnail();
        mThumbnaliItem = new ThumbnaliItem();

        try {
            thumbnailStatusJson.put("smallStatus", "temp");
            thumbnailStatusJson.put("largeStatus", "temp");
        } catch (JSONException e) {
        }
    }

    @Override
    public Map<String, String> getFileRequestUploadParams(int fileIndex, RequestUploadParameter data) throws JSONException {
        // Sends kss and sha1 as separate fields, optional retry extras, the JSON body under
        // "data", and the client-thumbnail flag as "true" or "false".
        Map<String, String> fields = new HashMap<String, String>();

        fields.put("kss", data.getKssString());
        fields.put("sha1", data.getFileSHA1());

        // The request phase counts with createRetryTimes, which each failed request reply
        // increments; after one failure the next request carries retry=1.
        addRetryParameters(fields, mRequestCloudItem.createRetryTimes, mRequestCloudItem.needReRequest);
        String content = getRequestUploadPostString(mRequestCloudItem, data);
        fields.put("data", content);
        fields.put("isClientUploadThumbnail", String.valueOf(mIsClientUploadThumbnail));
        return fields;
    }

    @Override
    public String getRequestUploadURL(int fileIndex, RequestUploadParameter data) {
        // Without an album id from the subclass, no create URL is built and null is returned.
        String albumId = getAlbumId(mRequestCloudItem);
        if (TextUtils.isEmpty(albumId)) {
            return null;
        }
        return getCreateUrl(mAccount.name, albumId);
    }

    public final String getCreateUrl(String accountName, String albumId) {
        return mUrlProvider.getCreateUrl(accountName, albumId);
    }

    @Override
    public boolean onRequestUploadResponse(int fileIndex, JSONObject result) throws SFSRequestBadResponseException, SFSRequestServiceTemporaryNotAvailableException, SFSFileTransferException {
        // Only the path where the server already holds the file sets success; every other outcome
        // returns false.
        boolean success = false;
        try {
            // Maps the reply to a sync code; the space-full listener lets a storage-quota reply be
            // handled there.
            GallerySyncResult checkResult = CheckResult.checkXMResultCode(result, mRequestCloudItem, getSpaceFullListener());
            if (checkResult.code == GallerySyncCode.OK) {
                JSONObject data = result.getJSONObject("data");
                JSONObject content = data.getJSONObject("content");
                // The parsed id is stored as upload_id inside the reply's own data object, so
                // later readers of this result see it.
                String requestId = parseRequestId(content, mRequestCloudItem);
                data.put("upload_id", requestId);

                // A renamed file is only logged here; the new name reaches the database through
                // the values built from content.
                String fileName = content.getString("fileName");
                if (!fileName.equals(mRequestCloudItem.dbCloud.getFileName())) {
                    SyncLogger.d(getTag(), "create image name changed from:" + mRequestCloudItem.dbCloud.getFileName() + " to:" + fileName);
                }
                // Example: smallStatus "custom" and largeStatus "temp" make only the large
                // thumbnail needed, so only createThumbnailFile(false) runs, while both statuses
                // are copied into thumbnailStatusJson and persisted.
                if (content.has("thumbStatus")) {
                    JSONObject thumbStatus = content.getJSONObject("thumbStatus");
                    if (thumbStatus == null) {
                        mNeedUploadSmallThumbnail = false;
                        mNeedUploadLargeThumbnail = false;
                    } else {
                        mNeedUploadSmallThumbnail = !(thumbStatus.optString("smallStatus", "").equals("custom"));
                        mNeedUploadLargeThumbnail = !(thumbStatus.optString("largeStatus", "").equals("custom"));
                        thumbnailStatusJson.put("smallStatus", thumbStatus.optString("smallStatus", "temp"));
                        thumbnailStatusJson.put("largeStatus", thumbStatus.optString("largeStatus", "temp"));
                        if (mNeedUploadSmallThumbnail) {
                            JSONObject smallSizeInfo = thumbStatus.optJSONObject("smallSizeInfo");
                            mThumbnaliItem.setSmallStatus(thumbStatus.optString("smallStatus", ""));
                            mThumbnaliItem.setSmallSizeInfo(smallSizeInfo);
                            // Thumbnails are generated here, in the request phase, because the
                            // target sizes have just arrived; the commit phase only records
                            // statuses.
                            createThumbnailFile(true);
                        }
                        if (mNeedUploadLargeThumbnail) {
                            JSONObject largeSizeInfo = thumbStatus.optJSONObject("largeSizeInfo");
                            mThumbnaliItem.setLargeStatus(thumbStatus.optString("largeStatus", ""));
                            mThumbnaliItem.setLargeSizeInfo(largeSizeInfo);
                            createThumbnailFile(false);
                        }
                        putThumbnailStatus(mRequestCloudItem);
                    }
                }
                // Locks on the base URI object so that the duplicate check and the writes below
                // run one at a time for uploads sharing that object.
                synchronized (mRequestCloudItem.dbCloud.getBaseUri()) {
                    // Another row already bound to this request id, but with a different id, is
                    // treated as a dirty duplicate and removed before this row is updated.
                    DBImage image = getItemByRequestId(requestId, mRequestCloudItem);
                    if (image != null && !image.getId().equals(mRequestCloudItem.dbCloud.getId())) {
                        DefaultLogger.i("FileUploadControllerBase", "onRequestUploadResponse deleteDirty:" + requestId + "," + mRequestCloudItem.dbCloud.getId() + "," + image.getId());
                        CloudUtils.deleteDirty(image);
                    }

                    ContentValues values = new ContentValues();
                    values = CloudUtils.getContentValuesForAll(content, mRequestCloudItem.dbCloud.isShareItem());
                    ContentValues purgeValues = CloudUtils.getContentValuesForAll(data.optJSONObject("purgeContent"), mRequestCloudItem.dbCloud.isShareItem());
                    putAlbumIdInValues(mRequestCloudItem, result, values);

                    // The file counts as already uploaded only when no kss is returned and fileExists is true
                    if (data.has("kss") || !data.has("fileExists") || data.getBoolean("fileExists") == false) {
                        CloudUtils.updateToLocalDB(mRequestCloudItem.dbCloud.getBaseUri(), values, mRequestCloudItem.dbCloud);
                    } else {
                        // Secret items the server reports as synced have their encrypted fields
                        // processed before the write.
                        if (mRequestCloudItem.isSecretItem()) {
                            encodeSecretFiles(mRequestCloudItem.dbCloud, values);
                        }
                        updateLocalDBForSync(mRequestCloudItem, values, purgeValues);
                        success = true;
                    }
                }
                // Copies a non-empty encryptInfo from content up into data, where readers of the
                // reply's data find it.
                if (content.has("encryptInfo")) {
                    JSONObject encryptInfo = content.optJSONObject("encryptInfo");
                    if (encryptInfo != null && encryptInfo.length() > 0) {
                        data.put("encryptInfo", encryptInfo);
                    }
                }
                // False here means an OK reply that still needs the file sent; true is only
                // returned when the server already has the file.
                if (!success) {
                    return false;
                }
                this.isFileHasCommitted = true;
                return true;
            }

            // 异常返回
            statFailEvent("requestUpload", checkResult);
            // Records the failure code, bumps createRetryTimes for the next request's retry field,
            // clears a rejected replace id, and then reports the failure to the transfer manager.
            mRequestCloudItem.result = checkResult.code;
            mRequestCloudItem.createRetryTimes += 1;
            DefaultLogger.fi(getTag(), "onRequestUploadResponse upload fail %s ", result);
            handleUploadFail(result);
            GallerySFSFileTransferManager.handleFileUploadFail(mRequestCloudItem, false);
            return false;
        } catch (JSONException e) {
            // Malformed or missing JSON fields are tracked and rethrown as a bad-response
            // exception.
            statFailEvent("requestUpload", e);
            throw new SFSRequestBadResponseException(e);
        }
    }

    public abstract String parseRequestId(JSONObject content, RequestCloudItem item)
            throws JSONException;

    /**
     * Empty by default; the request phase passes the whole reply while the commit phase passes
     * only its data object.
     */
    public void putAlbumIdInValues(RequestCloudItem item, JSONObject result, ContentValues values) {
    }

    /**
     * Only the exact reason "replaceId is not media" on an item with a localImageId is handled:
     * clearing localImageId stops addCreateImageReplaceId from sending replaceId on the next
     * attempt.
     */
    public final void handleUploadFail(JSONObject result) {
        String reason = result.optString("reason");
        if (reason.equals("replaceId is not media") && !TextUtils.isEmpty(mRequestCloudItem.dbCloud.getLocalImageId())) {
            SyncLogger.fi("FileUploadControllerBase", "is replace id error , start handle %s", mRequestCloudItem.dbCloud.getId());
            ContentValues updateValue = new ContentValues();
            updateValue.putNull("localImageId");
            // If the server already marks the item "custom", the local flag is reset to 0 as well.
            if (mRequestCloudItem.dbCloud.getServerStatus().equals("custom")) {
                SyncLogger.fi("FileUploadControllerBase", "upload success , update local flag");
                updateValue.put("localFlag", 0);
            }
            CloudUtils.updateCloudItemByCloudId(mRequestCloudItem.dbCloud.getId(), updateValue);
        }
    }

    @Override
    public String getCommitUploadURL(int fileIndex, CommitParameter data) {
        // The commit URL uses the upload id of the commit parameter as its key.
        String ossKey = data.getUploadId();
        return mUrlProvider.getCommitUrl(mAccount.name, ossKey);
    }

    @Override
    public Map<String, String> getCommitUploadHeaders() {
        return null;
    }

    @Override
    public Map<String, String> getRequestUploadHeaders() {
        return null;
    }

    @Override
    public Map<String, String> getFileCommitUploadParams(int fileIndex, CommitParameter data) throws JSONException {

        // The commit phase keeps its own counter, commitRetryTimes, and sends kss only inside the
        // "data" body.
        Map<String, String> fields = new HashMap<String, String>();

        addRetryParameters(fields, mRequestCloudItem.commitRetryTimes, mRequestCloudItem.needReRequest);
        String content = getCommitUploadPostString(mRequestCloudItem, data);
        fields.put("data", content);
        return fields;
    }

    @Override
    public void onCommitUploadResponse(int fileIndex, JSONObject result) throws SFSRequestBadResponseException,
            SFSRequestServiceTemporaryNotAvailableException,
            SFSFileTransferException {
        try {
            // Unlike the request phase, a failed commit only records the code, bumps
            // commitRetryTimes and reports the failure; it does not clear the replace id.
            GallerySyncResult checkResult = CheckResult.checkXMResultCode(result, mRequestCloudItem, getSpaceFullListener());
            if (checkResult.code != GallerySyncCode.OK) {
                statFailEvent("commitUpload", checkResult);
                mRequestCloudItem.result = checkResult.code;
                mRequestCloudItem.commitRetryTimes += 1;
                DefaultLogger.fi(getTag(), "onCommitUploadResponse upload commit fail %s ", result);
                GallerySFSFileTransferManager.handleFileUploadFail(mRequestCloudItem, false);
                return;
            }
            JSONObject data = result.getJSONObject("data");
            // The result is written before the flag is set, so a JSONException here leaves
            // isFileHasCommitted unchanged.
            putCommitResult(data, mRequestCloudItem);
            this.isFileHasCommitted = true;
            if (Log2File.getInstance().canLog()) {
                Log2File.getInstance().flushLog(getTag(), "upload a pic:" + mRequestCloudItem.dbCloud.getFileName(), null);
            }
            JSONObject content = data.getJSONObject("content");
            // Parses thumbStatus the same way as the request phase, but it only records statuses
            // and size info and does not generate thumbnail files.
            if (content.has("thumbStatus")) {
                JSONObject thumbStatus = content.getJSONObject("thumbStatus");
                if (thumbStatus == null) {
                    mNeedUploadSmallThumbnail = false;
                    mNeedUploadLargeThumbnail = false;
                } else {
                    mNeedUploadSmallThumbnail = !(thumbStatus.optString("smallStatus", "").equals("custom"));
                    mNeedUploadLargeThumbnail = !(thumbStatus.optString("largeStatus", "").equals("custom"));
                    thumbnailStatusJson.put("smallStatus", thumbStatus.optString("smallStatus", "temp"));
                    thumbnailStatusJson.put("largeStatus", thumbStatus.optString("largeStatus", "temp"));
                    if (mNeedUploadSmallThumbnail) {
                        JSONObject smallSizeInfo = thumbStatus.optJSONObject("smallSizeInfo");
                        mThumbnaliItem.setSmallStatus(thumbStatus.optString("smallStatus", ""));
                        mThumbnaliItem.setSmallSizeInfo(smallSizeInfo);
                    }
                    if (mNeedUploadLargeThumbnail) {
                        JSONObject largeSizeInfo = thumbStatus.optJSONObject("largeSizeInfo");
                        mThumbnaliItem.setLargeStatus(thumbStatus.optString("largeStatus", ""));
                        mThumbnaliItem.setLargeSizeInfo(largeSizeInfo);
                    }
                    putThumbnailStatus(mRequestCloudItem);
                }
            }
            if (content.has("encryptInfo")) {
                JSONObject encryptInfo = content.optJSONObject("encryptInfo");
                if (encryptInfo != null && encryptInfo.length() > 0) {
                    data.put("encryptInfo", encryptInfo);
                }
            }
        } catch (JSONException e) {
            statFailEvent("commitUpload", e);
            throw new SFSRequestBadResponseException(e);
        }
    }

    @Override
    public boolean needEncryptFile() {
        // Encrypts only when end-to-end encryption is on and the item's local group is not a
        // cached shared album; shared-album items are sent as they are.
        return GalleryE2EEManager.isE2EEOpen() && !ShareAlbumCacheManager.getInstance().containsKey(Long.valueOf(mRequestCloudItem.dbCloud.getLocalGroupId()));
    }

    /**
     * 是否需要客户端生成缩略图
     */
    public boolean isClientUploadThumbnail() {
        // Uses the same condition as needEncryptFile, so thumbnails are made by the client exactly
        // when the file itself is encrypted.
        return GalleryE2EEManager.isE2EEOpen() && !ShareAlbumCacheManager.getInstance().containsKey(Long.valueOf(mRequestCloudItem.dbCloud.getLocalGroupId()));
    }

    @Override
    public boolean needUploadLargeThumbnail() {
        // Requires both that the server still wants the thumbnail and that the client is in
        // thumbnail-making mode.
        return mNeedUploadLargeThumbnail && mIsClientUploadThumbnail;
    }

    @Override
    public boolean needUploadSmallThumbnail() {
        return mNeedUploadSmallThumbnail && mIsClientUploadThumbnail;
    }

    /**
     * Writes the current status JSON to the item's row; a JSONException is logged and not
     * rethrown.
     */
    public final void putThumbnailStatus(RequestCloudItem item) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("thumbnail_upload_status", thumbnailStatusJson.toString());
            CloudUtils.updateToLocalDBForSync(item.dbCloud.getBaseUri(), cv, item.dbCloud.getId(), true);
        } catch (JSONException e) {
            DefaultLogger.e("FileUploadControllerBase", "putThumbnailTempStatus error " + e.getMessage());
        }
    }

    @Override
    public ThumbnailUploadController getThumbnailUploadController() {

        // Each call builds a new controller that shares mThumbnaliItem and the item, so it sees
        // the paths set by createThumbnailFile.
        CloudGalleryThumbnailUploadControllerBase thumbnailUploadController = GalleryKssManager.createThumbUploadController(mAccount);
        thumbnailUploadController.setThumbnailItem(mThumbnaliItem);
        thumbnailUploadController.setRequestCloudItem(mRequestCloudItem);

        return thumbnailUploadController;

    }

    /**
     * The body starts from the kss JSON with fields at top level and adds "content" plus any
     * replaceId and replaceSha1; the sha1 is set on dbCloud first so that toJSONObject includes
     * it.
     */
    public String getRequestUploadPostString(RequestCloudItem item, RequestUploadParameter parameter) throws JSONException {
        JSONObject res = new JSONObject(parameter.getKssString());

        item.dbCloud.setSha1(parameter.getFileSHA1());
        JSONObject cloudItemJson = item.dbCloud.toJSONObject();
        // creatorId and shareId are removed from the content sent to the server.
        cloudItemJson.remove("creatorId");
        cloudItemJson.remove("shareId");

        String localFile = item.dbCloud.getLocalFile();
        // The front-camera flag is read from EXIF and added only for local files whose MIME type
        // is JPEG.
        if (!TextUtils.isEmpty(localFile) && BaseFileMimeUtil.isJpegImageFromMimeType(BaseFileMimeUtil.getMimeType(localFile))) {
            cloudItemJson.put("isFrontCamera", ExifUtil.isFromFrontCamera(localFile));
        }
        res.put("content", cloudItemJson);
        addCreateImageReplaceId(res, item);

        return res.toString();
    }

    public String getCommitUploadPostString(RequestCloudItem item, CommitParameter parameter) throws JSONException {
        JSONObject res = new JSONObject();
        // Unlike the request body, kss is nested under a "kss" key here rather than merged into
        // the top level.
        res.put("kss", new JSONObject(parameter.getKssString()));
        addCreateImageReplaceId(res, item);
        return res.toString();
    }

    public void addCreateImageReplaceId(JSONObject jsonObject, RequestCloudItem item) throws JSONException {
        String localId = item.dbCloud.getLocalImageId();
        String localGroupId = item.dbCloud.getLocalGroupId();
        if (!TextUtils.isEmpty(localGroupId)) {
            ShareAlbumCacheManager.getInstance().containsKey(Long.valueOf(localGroupId));
        }
        // A replace id is sent only for non-shared items with a local id whose lookup returns
        // exactly two entries and a non-empty server id; that id is sent as a number.
        if (!item.dbCloud.isShareItem() && !TextUtils.isEmpty(localId)) {
            String[] serverIdAndSha1 = CloudUtils.getServerIdAndSha1ByLocalId(GalleryApp.sGetAndroidContext(),
                    localId,
                    item);
            if (serverIdAndSha1 != null
                    && serverIdAndSha1.length == 2
                    && !TextUtils.isEmpty(serverIdAndSha1[0])) {
                jsonObject.put("replaceId", Long.valueOf(serverIdAndSha1[0]));
                jsonObject.put("replaceSha1", serverIdAndSha1[1]);
            }
        }
    }

    public final void addRetryParameters(Map<String, String> field, int createRetryTimes, boolean needReRequest) {
        addExtraParameters(field, createRetryTimes, needReRequest);
    }

    /**
     * retry is added only when above zero, and needReRequest only when true, as "true"; the
     * lifecycle and APK-version pairs are always added under keys from HttpUtils.
     */
    private void addExtraParameters(Map<String, String> fields, int createRetryTimes, boolean needReRequest) {
        if (createRetryTimes > 0) {
            fields.put("retry", Integer.toString(createRetryTimes));
        }
        if (needReRequest) {
            fields.put("needReRequest", String.valueOf(needReRequest));
        }
        Pair<String, String> appLifecycleParameter = HttpUtils.getAppLifecycleParameter();
        fields.put(appLifecycleParameter.first, appLifecycleParameter.second);
        Pair<String, String> apkPair = HttpUtils.getApkVersionParameter();
        fields.put(apkPair.first, apkPair.second);
    }

    public abstract String getAlbumId(RequestCloudItem mCloudItem);

    public abstract SpaceFullHandler.SpaceFullListener getSpaceFullListener();

    public abstract DBImage getItemByRequestId(String requestId, RequestCloudItem item);

    public abstract String getTag();

    /**
     * Builds values from the whole data object and drops title and fileName so the commit does not
     * overwrite local names; it then adds album id and secret-item fields before writing.
     */
    public final void putCommitResult(JSONObject data, RequestCloudItem item) throws JSONException {
        ContentValues values = CloudUtils.getContentValuesForAll(data, item.dbCloud.isShareItem());
        ContentValues purgeValues = CloudUtils.getContentValuesForAll(data.optJSONObject("purgeContent"), item.dbCloud.isShareItem());
        if (values != null) {
            values.remove("title");
            values.remove("fileName");
        }

        putAlbumIdInValues(item, data, values);
        if (item.isSecretItem()) {
            encodeSecretFiles(item.dbCloud, values);
        }
        // For replacement uploads, the local-image-id columns are nulled so the row is no longer
        // tied to the replaced local image.
        if (!TextUtils.isEmpty(item.dbCloud.getLocalImageId())) {
            CloudUtils.putLocalImageIdColumnsNull(values);
        }
        updateLocalDBForSync(item, values, purgeValues);
    }

    public static boolean isSynced(ContentValues contentValues) {
        // Compares case-insensitively, so "Custom" also counts as synced; a missing serverStatus
        // gives false.
        return "custom".equalsIgnoreCase(contentValues.getAsString("serverStatus"));
    }

    public final void encodeSecretFiles(DBImage mCloudItem, ContentValues values) {
        // Only synced secret items are processed; other values pass through unchanged.
        if (isSynced(values)) {
            CloudUtils.SecretAlbumUtils.processEncryptedSyncedItem(mCloudItem, values);
        }
    }

    /**
     * For a replacement, purge values go to the row named by localImageId before the item's own
     * row gets the main values.
     */
    public final void updateLocalDBForSync(RequestCloudItem mItem, ContentValues values, ContentValues purgeValues) throws JSONException {
        if (!TextUtils.isEmpty(mItem.dbCloud.getLocalImageId())) {
            SyncLogger.fi(getTag(), "replace update local , localImageId : %s has purgeContent : %b", mItem.dbCloud.getLocalImageId(), (purgeValues != null));
            if (purgeValues != null) {
                CloudUtils.updateToLocalDBForSync(mItem.dbCloud.getBaseUri(), purgeValues, mItem.dbCloud.getLocalImageId());
            }
        }
        CloudUtils.updateToLocalDBForSync(mItem.dbCloud.getBaseUri(), values, mItem.dbCloud);
    }

    /**
     * Sends an error event tagged with the phase name ("requestUpload" or "commitUpload") and the
     * result's text.
     */
    private void statFailEvent(String from, GallerySyncResult checkResult) {
        Map<String, Object> params = new HashMap<>();
        params.put("tip", "403.60.0.1.22089");
        params.put("from", from);
        params.put("exception", checkResult.toString());
        TrackController.trackError(params);
    }

    private void statFailEvent(String from, Exception e) {
        Map<String, Object> params = new HashMap<>();
        params.put("tip", "403.60.0.1.22089");
        params.put("from", from);
        params.put("exception", e.toString());
        TrackController.trackError(params);
    }

    public boolean isFileHasCommitted() {
        return isFileHasCommitted;
    }

    /**
     * For locally encrypted secret items, a decrypted temporary copy is the source; the finally
     * block deletes it on every path, including failure.
     */
    public final void createThumbnailFile(boolean small) {
        String originFilePath = mRequestCloudItem.dbCloud.getLocalFile();
        File dir = null;
        if (mRequestCloudItem.isSecretItem() && CloudUtils.SecretAlbumUtils.isLocalEncryptedByPath(mRequestCloudItem.dbCloud.getLocalFile())) {
            dir = Utils.getDecryptSecretFile(mRequestCloudItem);
            if (dir != null) {
                originFilePath = dir.getAbsolutePath();
            }
        }
        mThumbnaliItem.setOriginFilePath(originFilePath);
        File thumbFile;
        try {
            int width, height, thumbSize;
            if (small) {
                width = mThumbnaliItem.getSmallWidth();
                height = mThumbnaliItem.getSmallHeight();
                thumbSize = mThumbnaliItem.getSmallCompressInt();
            } else {
                width = mThumbnaliItem.getLargeWith();
                height = mThumbnaliItem.getLargeHeight();
                thumbSize = mThumbnaliItem.getLargeCompressInt();
            }
            // Uses the EXIF orientation from the item's JSON, or 0 when it is absent.
            int orientation = Optional.ofNullable(mRequestCloudItem.dbCloud.getJsonExifInteger("orientation")).orElse(0);
            thumbFile = Utils.createThumbnailFile(originFilePath, mRequestCloudItem.dbCloud.isVideoType(), width, height, thumbSize,
                    small, orientation);

            // A null result reports the failure to the server, and the path stays unset, as it
            // also does when the file does not exist.
            if (thumbFile == null) {
                uploadThumbnailFailure();
            }
            if (thumbFile != null && thumbFile.exists()) {
                if (small) {
                    mThumbnaliItem.setSmallThumbnailFilePath(thumbFile.getAbsolutePath());
                } else {
                    mThumbnaliItem.setLargeThumbnailFilePath(thumbFile.getAbsolutePath());
                }
            }
        } catch (FileNotFoundException e) {
            DefaultLogger.e("FileUploadControllerBase", "createThumbnailFile error " + e.getMessage());
            uploadThumbnailFailure();
        } finally {
            if (dir != null) {
                boolean delete = dir.delete();
                DefaultLogger.i("FileUploadControllerBase", "delete decrypt secret file " + delete);
            }
        }
    }

    /**
     * Reports a thumbnail failure for the item's server id with a GET, but only when the network
     * is allowed and connected and a cached account exists; errors are logged and swallowed.
     */
    public final void uploadThumbnailFailure() {
        if (!BaseGalleryPreferences.CTA.canConnectNetwork()) {
            DefaultLogger.e("FileUploadControllerBase", "CTA not confirmed");
            return;
        }

        if (!BaseNetworkUtils.isNetworkConnected()) {
            DefaultLogger.e("FileUploadControllerBase", "No network");
            return;
        }

        Account account = AccountCache.getAccount();
        if (account == null) {
            DefaultLogger.e("FileUploadControllerBase", "No account");
            return;
        }

        String acceptThumbnailUrl = HostManager.OwnerMedia.getThumbnailFailureUrl(mRequestCloudItem.dbCloud.getServerId());
        try {
            CloudUtils.getFromXiaomi(acceptThumbnailUrl,
                    null,
                    account,
                    CloudUtils.getExtToken(GalleryApp.sGetAndroidContext(), account),
                    0, false);
        } catch (Exception e) {
            DefaultLogger.d("FileUploadControllerBase", "uploadThumbnailFailure error", e);
            return;
        }
    }
}
