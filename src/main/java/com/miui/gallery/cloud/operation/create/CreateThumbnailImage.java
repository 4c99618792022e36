/*
 * Builds and uploads the small and large thumbnails for an already-synced cloud image, and reports
 * the outcome as a GallerySyncResult whose code tells the sync engine whether to retry. execute
 * first checks the item type, the sync conditions, cloud space, the local flag and the share
 * state, and confirms the local file exists. It then asks the server which thumbnails it still
 * lacks and records both statuses in the local DB. Only the missing sizes are rendered from the
 * local file, or from a decrypted copy for encrypted secret items, and uploaded one after the
 * other. The decrypted copy and the temporary thumbnails are deleted in the finally block on every
 * path that reaches the server request.
 */
package com.miui.gallery.cloud.operation.create;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.base.SyncConditionManager;
import com.miui.gallery.base.syncresult.CheckResult;
import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.base.syncresult.GallerySyncCode;
import com.miui.gallery.base.syncresult.GallerySyncResult;
import com.miui.gallery.cloud.HostManager;
import com.miui.gallery.cloud.e2ee.GalleryKssManager;
import com.miui.gallery.cloud.operation.Operation;
import com.miui.gallery.cloud.space.SpaceFullHandler;
import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.data.ThumbnaliItem;
import com.miui.gallery.data.DBImage;
import com.miui.gallery.data.remote.RequestCloudItem;
import com.miui.gallery.data.remote.RequestItemBase;
import com.miui.gallery.share.ShareAlbumCacheManager;
import com.miui.gallery.storage.FileOperation;
import com.miui.gallery.util.SyncLogger;
import com.miui.gallery.util.Utils;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * thumbnail image映射的DB为Image
 */
public class CreateThumbnailImage implements Operation<DBImage> {

    private static final String TAG = "CreateThumbnailImage";

    /**
     * Used only for the cloud space check; the server request gets its context from GalleryApp
     * instead.
     */
    public Context mContext;

    public CreateThumbnailImage(Context context) {
        mContext = context;
    }

    /**
     * Each early exit picks a distinct code: a wrong item type, an unsynced flag, a rejected
     * server reply or a share item gives NOT_RETRY_ERROR. Blocked conditions give
     * CONDITION_INTERRUPTED, a full cloud space gives NOT_CONTINUE_ERROR, and a missing file or a
     * failed upload gives NOT_RETRY_CURRENT.
     */
    @Override
    public GallerySyncResult<DBImage> execute(Account account, GalleryExtendedAuthToken extendedToken,
                                              String authToken, RequestItemBase item) throws Exception {
        GallerySyncResult.Builder<DBImage> builder = new GallerySyncResult.Builder<>();
        // The cast below relies on this check, because only RequestCloudItem carries the dbCloud
        // row.
        if (!(item instanceof RequestCloudItem)) {
            SyncLogger.e(TAG, "item is not instanceof RequestCloudItem.");
            return builder.setCode(GallerySyncCode.NOT_RETRY_ERROR).build();
        }

        if (checkState(item) != 0) {
            SyncLogger.e(TAG, "condition for create image isn't ok.");
            return builder.setCode(GallerySyncCode.CONDITION_INTERRUPTED).build();
        }

        // add cloudSpace check
        if (SyncConditionManager.checkCloudSpace(mContext) == 2) {
            SyncLogger.e(TAG, "cloud space is full");
            return builder.setCode(GallerySyncCode.NOT_CONTINUE_ERROR).build();
        }

        RequestCloudItem cloudItem = (RequestCloudItem) item;
        DBImage dbCloud = cloudItem.dbCloud;
        // Thumbnails are made only for rows whose local flag is 0, so an image not yet fully
        // synced is dropped without a retry.
        if (!isSyncedImage(dbCloud.getLocalFlag())) {
            SyncLogger.d(TAG, "item localFlag not syncd, id[%s], fileName[%s]", dbCloud.getId(),
                dbCloud.getFileName());
            return builder.setCode(GallerySyncCode.NOT_RETRY_ERROR).build();
        }

        // A local group found in the share album cache is treated like a share image, and both go
        // to the else branch.
        boolean hasShareImage = ShareAlbumCacheManager.getInstance()
                .containsKey(dbCloud.getLocalGroupId());
        if (!cloudItem.isShareImage() && !hasShareImage) {
            String localFile = dbCloud.getLocalFile();
            // The FileOperation scope covers only this existence check and is closed before any
            // network work starts.
            try (FileOperation ignored = FileOperation.begin(TAG, "execute")) {
                DocumentFile file = DocumentFile.fromFile(new File(localFile));
                if (!file.exists() || !file.isFile()) {
                    IllegalStateException e = new IllegalStateException(String.format("file [%s] is invalid.",
                            localFile));
                    return builder.setCode(GallerySyncCode.NOT_RETRY_CURRENT).setException(e).build();
                }
            }

            boolean doUpload = true;
            ThumbnaliItem thumbnaliItem = new ThumbnaliItem();
            // The request body is built from the server id, so it assumes the image already exists
            // on the server.
            String requestBody = HostManager.OwnerMedia.getThumbnailInfo(dbCloud.getServerId());
            boolean isSmallUpload = false;
            boolean isLargeUpload = false;
            JSONObject smallSizeInfo;
            JSONObject largeSizeInfo;
            File originFile = null;
            try {
                JSONObject result = CloudUtils.getFromXiaomi(requestBody, null, account,
                        CloudUtils.getExtToken(GalleryApp.sGetAndroidContext(), account),
                        0, false);
                // Any non-OK unified code, including the space-full case handled by the listener,
                // is reported and then turned into NOT_RETRY_ERROR.
                GallerySyncResult<?> unifiedResult = CheckResult.checkXMResultCode(result, cloudItem,
                        getSpaceFullListener());
                if (unifiedResult.code != GallerySyncCode.OK) {
                    Utils.statThumbnailFailEvent("requestUpload", unifiedResult.toString());
                    return builder.setCode(GallerySyncCode.NOT_RETRY_ERROR).build();
                }
                // A reply without "data" throws a JSONException, which the outer catch turns into
                // NOT_RETRY_CURRENT.
                JSONObject data = result.getJSONObject("data");
                String smallStatus = data.optString("smallStatus");
                smallSizeInfo = data.optJSONObject("smallSizeInfo");
                thumbnaliItem.setSmallStatus(smallStatus);
                thumbnaliItem.setSmallSizeInfo(smallSizeInfo);
                // A size is generated only when the server sent its size info and the status is
                // "temp", "failure" or missing. For example, smallStatus "failure" with
                // smallSizeInfo present gives true, while any other status, or a null
                // smallSizeInfo, skips the small thumbnail.
                isSmallUpload = null != smallSizeInfo
                        && (TextUtils.equals("temp", smallStatus)
                        || TextUtils.equals("failure", smallStatus)
                        || TextUtils.isEmpty(smallStatus));
                String largeStatus = data.optString("largeStatus");
                largeSizeInfo = data.optJSONObject("largeSizeInfo");
                thumbnaliItem.setLargeStatus(largeStatus);
                thumbnaliItem.setLargeSizeInfo(largeSizeInfo);
                isLargeUpload = null != largeSizeInfo
                        && (TextUtils.equals("temp", largeStatus)
                        || TextUtils.equals("failure", largeStatus)
                        || TextUtils.isEmpty(largeStatus));
                // stat commit
                putCommitResult(cloudItem, smallStatus, largeStatus);
                // encrypted secret file: generate thumbnails from a decrypted copy
                if ((isLargeUpload || isSmallUpload) && cloudItem.isSecretItem()
                        && (CloudUtils.SecretAlbumUtils.isLocalEncryptedByPath(localFile)
                        || CloudUtils.SecretAlbumUtils.isEncryptedByPath(localFile))) {
                    // The decrypted copy replaces localFile only for thumbnail generation; the
                    // null check keeps the encrypted path when decryption gives nothing.
                    originFile = Utils.getDecryptSecretFile(cloudItem);
                    if (null != originFile) {
                        localFile = originFile.getAbsolutePath();
                    }
                }
                // The path is set after any swap, so the uploader sees the file the thumbnails
                // were actually made from.
                thumbnaliItem.setOriginFilePath(localFile);
                //small thumbnail
                if (isSmallUpload) {
                    try {
                        // Missing keys read as 0 through optInt, so width, height and compressInt
                        // can reach createThumbnailFile as zeros.
                        int compressInt = smallSizeInfo.optInt("compressInt");
                        int width = smallSizeInfo.optInt("width");
                        int height = smallSizeInfo.optInt("height");
                        // The true flag marks the small variant, and the large call passes false;
                        // orientation comes from the EXIF JSON and defaults to 0.
                        File smallFile = Utils.createThumbnailFile(localFile, dbCloud.isVideoType(), width, height, compressInt, true, dbCloud.getJsonExifInteger("orientation", 0));
                        if (null != smallFile && smallFile.exists()) {
                            thumbnaliItem.setSmallThumbnailFilePath(smallFile.getAbsolutePath());
                            // 270 is the transWidth for the small upload, and 1080 is used below
                            // for the large one.
                            doUpload = doUpload(cloudItem, thumbnaliItem, smallFile, 270);
                        }
                    } catch (FileNotFoundException e) {
                        // ignore Exception.
                    }
                }
                //large thumbnail
                boolean doUploadLarge = true;
                if (isLargeUpload) {
                    int compressInt = largeSizeInfo.optInt("compressInt");
                    int width = largeSizeInfo.optInt("width");
                    int height = largeSizeInfo.optInt("height");
                    try {
                        // A FileNotFoundException here is swallowed, so doUploadLarge stays true
                        // and that size counts as successful.
                        File largeFile = Utils.createThumbnailFile(localFile, dbCloud.isVideoType(), width, height, compressInt, false, dbCloud.getJsonExifInteger("orientation", 0));
                        if (null != largeFile && largeFile.exists()) {
                            thumbnaliItem.setLargeThumbnailFilePath(largeFile.getAbsolutePath());
                            doUploadLarge = doUpload(cloudItem, thumbnaliItem, largeFile, 1080);
                        }
                    } catch (FileNotFoundException e) {
                        // ignore Exception.
                    }
                }
                // A skipped size keeps its flag at true, so OK means every attempted upload
                // succeeded, even when none was attempted.
                if (doUpload && doUploadLarge) {
                    return builder.setCode(GallerySyncCode.OK).build();
                } else {
                    IllegalStateException e = new IllegalStateException(String.format("doUpload thumbnail error"));
                    return builder.setCode(GallerySyncCode.NOT_RETRY_CURRENT)
                            .setException(e).build();
                }
            } catch (Exception e) {
                // Every other failure, from the request, JSON parsing, decryption or upload, ends
                // here as NOT_RETRY_CURRENT, with the exception only logged.
                DefaultLogger.d(TAG, "uploadThumbnailFailure error", e);
                return builder.setCode(GallerySyncCode.NOT_RETRY_CURRENT).build();
            } finally {
                // The decrypted copy of a secret file is deleted whether the upload passed or
                // failed.
                if (null != originFile) {
                    DefaultLogger.i(TAG, "delete decrypt secret file " + originFile.delete());
                }
                // delete temp file
                Utils.deleteTempThumnail(dbCloud.getLocalFile());
            }
        } else {
            // Share images and share album groups are not thumbnail-synced by this path.
            SyncLogger.d(TAG, "share Album no need syncd, id[%s], fileName[%s]", dbCloud.getId(),
                    dbCloud.getFileName());
            return builder.setCode(GallerySyncCode.NOT_RETRY_ERROR).build();
        }
    }

    /**
     * A nonzero result from SyncConditionManager means some condition for this item is not met.
     */
    private int checkState(RequestItemBase item) {
        return SyncConditionManager.checkForItem(item);
    }

    /**
     * Saves both server statuses as a small JSON string in the thumbnail_upload_status column of
     * the item's row, for example {"smallStatus":"temp","largeStatus":""}, before any thumbnail is
     * uploaded.
     */
    public final void putCommitResult(RequestCloudItem cloudItem, String smallStatus, String largeStatus) throws JSONException {
        JSONObject statResult = new JSONObject();
        statResult.put("smallStatus", smallStatus);
        statResult.put("largeStatus", largeStatus);
        ContentValues cv = new ContentValues();
        cv.put("thumbnail_upload_status", statResult.toString());
        CloudUtils.updateToLocalDBForSync(cloudItem.dbCloud.getBaseUri(), cv, cloudItem.dbCloud.getId(), true);
    }

    /**
     * Hands one thumbnail file to GalleryKssManager and returns whether that upload succeeded.
     */
    public boolean doUpload(RequestCloudItem cloudItem, ThumbnaliItem thumbnaliItem, File file, int transWidth) {
        return GalleryKssManager.doThumbnailUpload(cloudItem, thumbnaliItem, file, transWidth);
    }

    /**
     * Passed to CheckResult so a space-full reply from the server is routed to the owner space
     * handler.
     */
    public SpaceFullHandler.SpaceFullListener getSpaceFullListener() {
        return SpaceFullHandler.getOwnerSpaceFullListener();
    }

    /**
     * A local flag of 0 is the only value accepted as synced.
     */
    public final boolean isSyncedImage(int localFlag) {
        return localFlag == 0;
    }
}
