/*
 * Drives one batched cloud download for gallery items. execute first runs needDownload on each
 * child item, which decides whether a local file already serves it or a temp file must be fetched,
 * and then joins the ids still needed into a comma list. Download types 3 and 4 go through the
 * subclass's doDownload with a progress listener, then a validity re-check and a media-scan and
 * thumbnail cleanup. Types 1 and 2 ask the thumbnail endpoint for per-id content, which is either
 * base64 bytes or a URL fetched over HTTP into the temp file, and finished files are renamed or
 * encrypted into place and recorded in the local database. Per-call state lives in mDownloadItems
 * and mRequestItem, both set fresh at the start of each execute, while progress goes to a static
 * listener set guarded by the class lock.
 */
package com.miui.gallery.cloud;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import cn.sybedor.kss.KssDef;

import com.google.common.collect.Sets;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.cloud.CheckResult.GallerySyncResult;
import com.miui.gallery.data.DBImage;
import com.miui.gallery.data.LocalUbifocus;
import com.miui.gallery.preference.ThumbnailPreference;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.Config;
import com.miui.gallery.util.GalleryAes;
import com.miui.gallery.util.GallerySamplingStatHelper;
import com.miui.gallery.util.GalleryStatHelper;
import com.miui.gallery.util.GalleryUtils;
import com.miui.gallery.util.Log;
import com.miui.gallery.util.Log2File;
import com.miui.gallery.util.MediaFileUtils;
import com.miui.gallery.util.SyncLog;
import com.miui.gallery.util.deprecated.Storage;
import com.xiaomi.opensdk.exception.AuthenticationException;
import com.xiaomi.opensdk.exception.RetriableException;
import com.xiaomi.opensdk.exception.UnretriableException;
import com.xiaomi.opensdk.file.model.MiCloudFileListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the thumbnail endpoint and the transfer for types 3 and 4; execute is final,
 * so the preparation and database bookkeeping here always run around those hooks.
 */
public abstract class DownloadCloudBase extends RequestOperationBase {
    private static final String TAG = "DownloadCloudBase";
    /**
     * Holds one entry per child item, in the order needDownload saw them; it is rebuilt on each
     * execute and read by downloadThumbnail, while the type 3 and 4 path records only its first
     * entry.
     */
    private ArrayList<DownloadItem> mDownloadItems;
    /**
     * The batch being processed; its requestIds, retry counters and priority are written here and
     * read by the request builders.
     */
    private RequestItemBase mRequestItem;
    /**
     * Shared by all instances; every access goes through the class lock, both in the synchronized
     * static add and remove methods and in onMoreDataLoaded.
     */
    private static Set<OnMoreDataLoadedListener> sOnMoreDataLoadedListeners = Sets.newHashSet();

    public interface OnMoreDataLoadedListener {
        void onMoreDataLoaded(RequestCloudItem item);
    }

    /**
     * Being a set, adding the same listener twice keeps a single registration, so one removal is
     * enough.
     */
    public static synchronized void addOnMoreDataLoadedListener(
            OnMoreDataLoadedListener onMoreDataLoadedListener) {
        sOnMoreDataLoadedListeners.add(onMoreDataLoadedListener);
    }

    public static synchronized void removeOnMoreDataLoadedListener(
            OnMoreDataLoadedListener onMoreDataLoadedListener) {
        sOnMoreDataLoadedListeners.remove(onMoreDataLoadedListener);
    }

    public DownloadCloudBase(Context context) {
        super(context);
    }

    @Override
    public final GallerySyncResult execute(Account account, GalleryExtendedAuthToken xmAuthToken, String ckey, RequestItemBase item) throws Exception {
        Log.d(TAG, "download start.");
        long startTime = System.currentTimeMillis();
        // Reset on every call so entries from a previous batch never mix with this one;
        // needDownload appends to this list.
        mDownloadItems = new ArrayList<>();
        mRequestItem = item;
        ArrayList<RequestItemBase> requestItemBases = mRequestItem.getItems();
        GallerySyncResult res = GallerySyncResult.Ok;

        // prepare request data
        if (requestItemBases != null) {
            for (RequestItemBase itemBase : requestItemBases) {
                RequestCloudItem requestItem = (RequestCloudItem) itemBase;
                // Any non-Ok preparation result aborts the whole batch before any network work and
                // counts against otherRetryTimes.
                res = needDownload(account, xmAuthToken, ckey, requestItem);
                if (res != GallerySyncResult.Ok) { //如果有一个result不是ok，代表失败了，直接返回
                    mRequestItem.otherRetryTimes++;
                    return res;
                }
            }

            // Only items marked NEED_DOWNLOAD contribute ids; for example, three items where the
            // second already exists locally give "idA,idC".
            StringBuilder requestIds = new StringBuilder();
            for (int i = 0; i < mDownloadItems.size(); i++) {
                DownloadItem downloadItem = mDownloadItems.get(i);
                if (downloadItem.downloadState == DownloadItem.DOWNLOAD_STATE_NEED_DOWNLOAD) {
                    if (requestIds.length() > 0) {
                        requestIds.append(",");
                    }
                    requestIds.append(getRequestId(downloadItem.requestItem));
                }
            }
            mRequestItem.requestIds = requestIds.toString();
            // An empty id list means every item already has a usable local file, so nothing is
            // requested and execute falls through to Ok.
            if (!TextUtils.isEmpty(mRequestItem.requestIds)) {
                // Types 3 and 4 treat the batch object itself as one RequestCloudItem and hand it
                // to the subclass transfer.
                if (mRequestItem.getDownloadType() == 3 ||
                        mRequestItem.getDownloadType() == 4) {
                    final RequestCloudItem cloudItem = (RequestCloudItem) mRequestItem;
                    try {
                        doDownload(cloudItem, new MiCloudFileListener() {
                            @Override
                            public void onDataReceived(long downloaded, long total) {
                                // Checked on every progress callback: a non-zero status for this
                                // priority interrupts the thread delivering the callback, and the
                                // progress fields are still updated and broadcast for this chunk.
                                int prioriTyStatus = SyncConditionManager.check(cloudItem.priority);
                                if (prioriTyStatus != 0) {
                                    Log.i(TAG, "net work is changed, interrupt this thread, priority=" +
                                            cloudItem.priority + ", item:" + cloudItem.getFileName());
                                    Thread.currentThread().interrupt();
                                }
                                cloudItem.mDownloadedSize = downloaded;
                                cloudItem.mTotalSize = total;
                                onMoreDataLoaded(cloudItem);
                            }

                            @Override
                            public void onDataSended(long downloaded, long total) {

                            }
                        });

                        // The row is re-read after the transfer; if it is gone or no longer
                        // qualifies, the fetched file is deleted and the batch ends with
                        // NotRetryError.
                        if (!checkItemValid(cloudItem.dbCloud)) {
                            String downloadFile = cloudItem.getDownloadFilePathForRead();
                            if (!TextUtils.isEmpty(downloadFile)) {
                                MediaFileUtils.deleteFileType(MediaFileUtils.FileType.TEMP, downloadFile);
                            }
                            Log.i(TAG, "item: %s has been deleted, so delete download file: %s", cloudItem.dbCloud.getFileName(), downloadFile);
                            return GallerySyncResult.NotRetryError;
                        } else {
                            postOriginDownloaded(cloudItem);
                        }
                    } catch (UnretriableException e) {
                        e.printStackTrace();
                        if (cloudItem.result != null) {
                            res = cloudItem.result;
                            cloudItem.result = null;
                            Log.e(TAG, "download error, result=" + res);
                            return res;
                        }
                        Log.e(TAG, "download error, no result.");
                        return GallerySyncResult.NotRetryCurrent;
                    }
                    // Records the first prepared entry's file in the database; reached only when
                    // the transfer finished and the item is still valid.
                    updateDatabase(account, xmAuthToken, ckey, mDownloadItems.get(0));
                } else {
                    // 服务器会返回请求的结果
                    JSONObject result = requestItem(account, xmAuthToken);


                    // Failures here count against otherRetryTimes, while failures in the later
                    // file fetch count against kssRetryTimes, so the query stage and the transfer
                    // stage are tallied separately.
                    res = CheckResult.checkXMResultCode(result, mRequestItem, null);

                    if (res != GallerySyncResult.Ok) {
                        mRequestItem.otherRetryTimes++;
                        return res;
                    }
                    Log.d(TAG, "requestJson=" + result.toString());

                    res = download(account, xmAuthToken, ckey, result, mRequestItem.priority);

                    if (res != GallerySyncResult.Ok) {
                        mRequestItem.kssRetryTimes++;
                        return res;
                    }
                }
            }
        } else {
            // A batch without a child item list cannot be processed and is not retried.
            Log.e(TAG, "multRequest items is null.");
            return GallerySyncResult.NotRetryError;
        }

        Log.d(TAG, "download finish: " + (System.currentTimeMillis() - startTime));
        return GallerySyncResult.Ok;
    }

    /**
     * Runs after a successful type 3 or 4 transfer, for non-secret items only. Priority 8 takes
     * the downloaded file directly; priorities 9 and 10 first let LocalUbifocus place the current
     * focus file for ubifocus items. Any other priority leaves the path null and skips all the
     * work below.
     */
    private void postOriginDownloaded(RequestCloudItem item) {
        if (!item.isSecretItem()) {
            String originFilePath = null;
            if (item.priority == 8) {
                originFilePath = item.getDownloadFilePathForRead();
            } else if (item.priority == 9 ||
                    item.priority == 10) {
                if (item.dbCloud.isSubUbiFocus() || item.dbCloud.isUbiFocus()) {
                    originFilePath = LocalUbifocus.checkAndPutCurrentFocusFileOutside(item.dbCloud);
                } else {
                    originFilePath = item.getDownloadFilePathForRead();
                }

            }

            // With the file in place it is media-scanned, the separately stored type 6 file for
            // the same image is deleted unless it is the very same path, and thumbnailFile is
            // cleared both in memory and in the database.
            if (!TextUtils.isEmpty(originFilePath)) {
                MediaFileUtils.triggerMediaScan(new File(originFilePath), true);
                RequestCloudItem thumbnailItem = new RequestCloudItem(6, item.dbCloud);
                String thumbnailPath = thumbnailItem.getVerifiedDownloadFilePathForRead();
                // The case-insensitive comparison keeps the file that was just placed from being
                // deleted when both requests resolve to one path.
                if (!TextUtils.isEmpty(thumbnailPath) && !thumbnailPath.equalsIgnoreCase(originFilePath)) {
                    MediaFileUtils.deleteFileType(MediaFileUtils.FileType.THUMBNAIL, thumbnailPath);
                }
                if (!TextUtils.isEmpty(item.dbCloud.getThumbnailFile())) {
                    item.dbCloud.setThumbnailFile(null);
                    ContentValues values = new ContentValues();
                    values.putNull("thumbnailFile");
                    CloudUtils.updateToLocalDB(item.dbCloud.getBaseUri(), values, item.dbCloud.getId());
                }
            }
        }
    }

    /**
     * Stamps the file with the cloud record's dateModified before storing its path, so the file
     * time on disk follows the cloud value rather than the moment of download.
     */
    private final void updateDatabase(Account account, GalleryExtendedAuthToken xmAuthToken, String ckey, DownloadItem downloadItem) {
        ContentValues values = new ContentValues();
        String downloadedFile = downloadItem.requestItem.getDownloadFilePathForRead();

        File fileOnDisk = new File(downloadedFile);
        fileOnDisk.setLastModified(downloadItem.requestItem.dbCloud.getDateModified());

        updateDownloadToLocalDB(downloadedFile, downloadItem.requestItem, values);
    }


    /**
     * 判断哪些图片需要去云端下载
     */
    private final GallerySyncResult needDownload(Account account, GalleryExtendedAuthToken xmAuthToken, String ckey, RequestCloudItem requestItem) throws IOException, GalleryMiCloudServerException,
            IllegalBlockSizeException, BadPaddingException, JSONException {
        // Registers a DownloadItem before any check, so mDownloadItems gains one entry per child
        // even when this returns early.
        GallerySyncResult result = GallerySyncResult.Ok;
        DownloadItem downloadItem = new DownloadItem(requestItem);
        mDownloadItems.add(downloadItem);

        int downloadType = requestItem.getDownloadType();
        if (downloadType == 1 || downloadType == 2) {
            // A sha1 recorded in ThumbnailPreference comes from downloadFile after a permanent
            // server error, so such type 1 and 2 items are treated as existing and never requested
            // again.
            if (ThumbnailPreference.containsThumbnailKey(requestItem.dbCloud.getSha1())) {
                downloadItem.downloadState = DownloadItem.DOWNLOAD_STATE_DOWNLOAD_EXIST;
                return result;
            }
        }

        // A usable local file marks the item as existing; otherwise the destination folder, hidden
        // if the item asks for it, and the temp file's parent folder are created, and a failure of
        // either gives RetryError.
        if (checkFileAndRenameIfNeeded(requestItem)) {
            downloadItem.downloadState = DownloadItem.DOWNLOAD_STATE_DOWNLOAD_EXIST;
        } else {

            String downloadFolder = requestItem.getFolderPathForWrite();

            if (!GalleryUtils.createFolder(downloadFolder, requestItem.shouldHideDownloadFolder())) {
                result = GallerySyncResult.RetryError;
                return result;
            }

            // For types 1 and 2 the fetched bytes land in this temp file and reach the final name
            // only after validation in downloadThumbnail.
            downloadItem.downloadTempFile = new File(requestItem.getDownloadTempFilePath());
            downloadItem.downloadState = DownloadItem.DOWNLOAD_STATE_NEED_DOWNLOAD;


            if (!GalleryUtils.createFolder(downloadItem.downloadTempFile.getParentFile(), true)) {
                result = GallerySyncResult.RetryError;
            }
        }

        return result;
    }

    /**
     * Returns true when no download is needed. A verified file is accepted as is, and secret items
     * without one always download. For types 1 and 2 an existing original makes the smaller file
     * unnecessary, and type 1 otherwise downloads without renaming anything. For types 3 and 4 a
     * file whose EXIF sha1 equals the record's is kept in place and downloaded over. In every
     * remaining case a file occupying the download path is first renamed aside.
     */
    private static boolean checkFileAndRenameIfNeeded(RequestCloudItem requestItem) {
        boolean exist = true;
        DBImage dbImage = requestItem.dbCloud;
        String verifiedPath = requestItem.getVerifiedDownloadFilePathForRead();
        int downloadType = requestItem.getDownloadType();
        if (!TextUtils.isEmpty(verifiedPath)) {
            // if file exist and check success, then file is correct and complete
            Log.d(TAG, "download file: %s correct and complete.", verifiedPath);
        } else if (requestItem.isSecretItem()) {
            return false;
        } else {
            if (downloadType == 2
                    || downloadType == 1) {
                String originPath = RequestCloudItem.getDownloadOriginalFilePath(dbImage);
                if (!TextUtils.isEmpty(originPath)) {
                    Log.d(TAG, "skip downloading thumbnail/micro for origin file \"%s\" exists", originPath);
                    return true;
                }
                // just download thumbnail data
                if (downloadType == 1) {
                    return false;
                }
            } else if (downloadType == 3
                    || downloadType == 4) {
                String downloadFile = requestItem.getDownloadFilePathForRead();
                if (!TextUtils.isEmpty(downloadFile)) {
                    String thumbSha1 = CloudUtils.readSha1FromExif(downloadFile);
                    if (TextUtils.equals(thumbSha1, dbImage.getSha1())) {
                        return false;
                    }
                }
            }
            String currentFilePath = requestItem.getDownloadFilePathForRead();
            if (!TextUtils.isEmpty(currentFilePath)) {
                File file = new File(currentFilePath);
                renameExistingFile(requestItem, file);
                Log.d(TAG, "rename %s because of name conflict", currentFilePath);
            }
            exist = false;
        }
        return exist;
    }

    /**
     * Inserts the current time in milliseconds before the extension, so IMG_1.jpg becomes
     * something like IMG_1_123456.jpg, then repoints rows whose thumbnailFile or localFile matches
     * the old path with LIKE, so those rows keep following their file.
     */
    private static void renameExistingFile(RequestCloudItem requestItem, File file) {
        String fileName = file.getName();
        String rename = Storage.getFilenameWithoutExt(fileName) + "_" + Long.toString(System.currentTimeMillis()) + "."
                + Storage.getFileExt(fileName);
        File newFile = new File(file.getParent(), rename);
        // When the rename fails no row changes and only an error is logged; the caller still goes
        // on to download.
        if (file.renameTo(newFile)) {
            ContentValues values = new ContentValues();
            values.put("thumbnailFile",
                    newFile.getAbsolutePath());
            GalleryApp.sGetAndroidContext().
                    getContentResolver().update(requestItem.dbCloud.getBaseUri(), values, "thumbnailFile like ?",
                    new String[]{file.getAbsolutePath()});
            values.clear();
            values.put("localFile",
                    newFile.getAbsolutePath());
            GalleryApp.sGetAndroidContext().
                    getContentResolver().update(requestItem.dbCloud.getBaseUri(), values, "localFile like ?",
                    new String[]{file.getAbsolutePath()});
        } else {
            Log.e(TAG, "fail to rename %s to %s!", file.getAbsoluteFile(), newFile.getAbsoluteFile());
        }
    }

    /**
     * Types 1 and 2 store the path through putValuesForThumbnail with the two boolean flags
     * swapped, and types 3 and 4 set localFile directly.
     */
    private final void updateDownloadToLocalDB(String downloadPath, RequestCloudItem requestItem, ContentValues values) {
        if (values == null) {
            Log.e(TAG, "values is null.");
            return;
        }
        int downaadType = requestItem.getDownloadType();
        switch (downaadType) {
            case 1:
                CloudUtils.putValuesForThumbnail(values, downloadPath, requestItem.dbCloud,
                        true, false);
                break;
            case 2:
                CloudUtils.putValuesForThumbnail(values, downloadPath, requestItem.dbCloud, false, true);
                break;
            case 3:
            case 4:
                values.put("localFile", downloadPath);

                break;
        }
        // The row is matched by its _id, written into the selection as a quoted literal.
        GalleryUtils.safeUpdate(requestItem.dbCloud.getBaseUri(), values, "_id = '" + requestItem.dbCloud.getId() + "'", null);
        // Album observers are notified only for non-background priorities and only for types 2, 3
        // and 4; type 1 updates never notify.
        if (!RequestItemBase.isBackgroundPriority(requestItem.priority) && (downaadType == 2 ||
                downaadType == 3 ||
                downaadType == 4)) {
            mContext.getContentResolver().notifyChange(GalleryContract.Album.URI, null, false);
        }

        // Thumbnail items move their status from 0 to 2 only if it is still 0, and are removed
        // from the batch's item list.
        if (downaadType == 1 || downaadType == 2) {
            Log.d(TAG, "remove item in download list:, id:" + requestItem.dbCloud.getTagId());
            requestItem.compareAndSetStatus(0, 2);
            mRequestItem.removeItem(requestItem);
        }
    }

    private final JSONObject requestItem(Account account, GalleryExtendedAuthToken xmAuthToken) throws IllegalBlockSizeException, BadPaddingException, JSONException, IOException,
            URISyntaxException, GalleryMiCloudServerException {
        JSONObject result;

        // Only types 1 and 2 have a query step; any other type logs and yields null.
        switch (mRequestItem.getDownloadType()) {
            case 1:
            case 2:
                result = requestThumbnail(account, xmAuthToken);
                break;

            default:
                Log.e(TAG, "download type error: " + mRequestItem.getDownloadType() + ", shouldn't reatch here.");
                result = null;
                break;
        }

        return result;
    }

    private final JSONObject requestThumbnail(Account account, GalleryExtendedAuthToken xmAuthToken) throws IllegalBlockSizeException, BadPaddingException, JSONException,
            IOException, URISyntaxException, GalleryMiCloudServerException {
        String url = getRequestThumbnailUrl(account.name);

        // Type 2 asks for screen-sized images and type 1 for 250 by 250; on a 1080x2340 screen,
        // type 2 sends width=1080 and height=2340.
        int needWidth = mRequestItem.getDownloadType() == 2 ? Config.GlobalConfig.get().getScreenWidthPixel() : 250;
        int needHeight = mRequestItem.getDownloadType() == 2 ? Config.GlobalConfig.get().getScreenHeightPixel() : 250;

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("width", Integer.toString(needWidth)));
        params.add(new BasicNameValuePair("height", Integer.toString(needHeight)));
        params.add(new BasicNameValuePair("ids", mRequestItem.requestIds));
        // Priorities flagged true in PRI_THREAD are sent as low, all others as high.
        params.add(new BasicNameValuePair("priority", RequestItemBase.PRI_THREAD.get(mRequestItem.priority) ? "low" : "high"));

        // The ids joined in execute go out together with the retry counter and the needReRequest
        // flag.
        return CloudUtils.getFromXiaomi(url, params, account, xmAuthToken, mRequestItem.otherRetryTimes, mRequestItem.needReRequest);
    }


    /**
     * 去请求文件的下载信息，并下载文件
     */
    private final GallerySyncResult download(Account account, GalleryExtendedAuthToken xmAuthToken, String ckey, JSONObject requestJson, int priority) throws Exception {
        GallerySyncResult result = GallerySyncResult.Ok;

        // Only types 1 and 2 write anything; any other type logs and returns Ok.
        switch (mRequestItem.getDownloadType()) {
            case 1:
            case 2:
                result = downloadThumbnail(account, xmAuthToken, ckey, requestJson, priority);
                break;

            default:
                Log.e(TAG, "download type error: " + mRequestItem.getDownloadType() + ", shouldn't reatch here.");
                break;
        }

        return result;
    }


    /**
     * data.content maps each request id, with a ":index" suffix for sub-ubifocus items, to an
     * entry holding isUrl and data. Items are handled in preparation order; a bad sync condition
     * or unready storage stops the loop, while each per-item failure is recorded and the loop goes
     * on, so result holds the last failure assigned, or Ok if there was none.
     */
    private final GallerySyncResult downloadThumbnail(Account account, GalleryExtendedAuthToken xmAuthToken, String ckey, JSONObject requestJson, int priority) throws Exception {
        GallerySyncResult result = GallerySyncResult.Ok;
        JSONObject responseContent = requestJson.getJSONObject("data").getJSONObject("content");
        for (int i = 0; i < mDownloadItems.size(); i++) {
            DownloadItem downloadItem = mDownloadItems.get(i);
            RequestCloudItem requestItem = downloadItem.requestItem;
            DBImage item = requestItem.dbCloud;
            int condition = SyncConditionManager.checkForItem(requestItem);
            // Condition 2 or unready storage cancels the rest of the batch, and condition 3 ends
            // it with NotRetryError; items handled earlier keep the files already written for
            // them.
            if (condition == 2 || !GalleryUtils.sIsStorageReady()) {
                result = GallerySyncResult.Cancel;
                break;
            }
            if (condition == 3) {
                result = GallerySyncResult.NotRetryError;
                break;
            }
            if (downloadItem.downloadState == DownloadItem.DOWNLOAD_STATE_NEED_DOWNLOAD) {
                String requestId = getRequestId(requestItem);
                // An id missing from the response marks only this item RetryError and moves on to
                // the next.
                if (!responseContent.has(requestId)) {
                    Log.e(TAG, "id:" + requestId + " was not found in content json:" + responseContent.toString());
                    downloadItem.downloadResult = GallerySyncResult.RetryError;
                    result = GallerySyncResult.RetryError;
                    continue;
                }
                JSONObject content = responseContent.getJSONObject(requestId);
                boolean isUrl = content.getBoolean("isUrl");
                String data = content.getString("data");

                // Thumbnail or micro thumbnail
                File downloadFile = new File(requestItem.getDownloadFilePathForWrite());
                // The log text is built before the fetch, so the result it reports is the value
                // held before this download.
                StringBuffer bfLog = new StringBuffer();
                bfLog.append("downloadFile, type:");
                bfLog.append(requestItem.getDownloadType());
                bfLog.append(", fileName:");
                bfLog.append(item.getFileName());
                bfLog.append(", priority:");
                bfLog.append(requestItem.priority);
                bfLog.append(", result:");
                bfLog.append(downloadItem.downloadResult);
                // With isUrl the data string is a URL fetched with up to three attempts; otherwise
                // it is base64 image bytes decoded straight into the temp file.
                if (isUrl) {
                    Uri tmpUri = Uri.parse(data);
                    if (tmpUri == null) {
                        downloadItem.downloadResult = GallerySyncResult.NotRetryError;
                        result = GallerySyncResult.NotRetryError;
                        continue;
                    }
                    downloadItem.downloadResult = downloadFileWithRetry(mContext, downloadItem, tmpUri.toString());
                    Log.d(TAG, bfLog + " by url:" + downloadFile.getName());
                    Log2File.getInstance().flushLog(TAG, bfLog.toString(), null);
                } else {
                    downloadItem.downloadResult = downloadData(data, downloadItem.downloadTempFile);
                    Log.d(TAG, bfLog + " by data:" + downloadFile.getName());
                    Log2File.getInstance().flushLog(TAG, bfLog.toString(), null);
                }
                if (downloadItem.downloadResult != GallerySyncResult.Ok) {
                    result = downloadItem.downloadResult;
                } else {
                    // Before committing, the row is re-read to make sure it still qualifies.
                    // Thumbnail metadata is then written into the temp file, which is either
                    // AES-encrypted into place with the item's key, with the plain temp deleted,
                    // for secret items, or renamed onto the destination.
                    boolean itemValid = checkItemValid(item);
                    boolean writeThumbnailMeta = false;
                    boolean encryptSuccess = true;
                    if (itemValid) {
                        writeThumbnailMeta = new ThumbnailMetaWriter(item).write(downloadItem.downloadTempFile.getAbsolutePath());
                        if (item.isSecretItem()) {
                            encryptSuccess = GalleryAes.encryptFile(downloadItem.downloadTempFile.getAbsolutePath(), downloadFile.getAbsolutePath(), item.getSecretKey());
                            MediaFileUtils.deleteFileType(MediaFileUtils.FileType.TEMP, downloadItem.downloadTempFile);
                            if(!encryptSuccess) {
                                // A failed encryption is reported as a sampled error event
                                // carrying the image's sha1.
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("function", "downloadThumbnail");
                                params.put("message", "failed to encode sha1 " + item.getSha1());
                                GallerySamplingStatHelper.recordErrorEvent("Sync", "download", params);
                            }
                        } else {
                            encryptSuccess = downloadItem.downloadTempFile.renameTo(downloadFile);
                        }
                    }

                    // Type 1 is accepted even if the metadata write failed, while type 2 requires
                    // it; on rejection both the destination and temp files are deleted and the
                    // item becomes NotRetryError.
                    if (itemValid && encryptSuccess && (writeThumbnailMeta || requestItem.getDownloadType() == 1)) {
                        updateDatabase(account, xmAuthToken, ckey, downloadItem);

                        // Only type 2 images that are neither secret nor sub-ubifocus are
                        // media-scanned.
                        if (requestItem.getDownloadType() == 2
                                && !item.isSecretItem()
                                && !item.isSubUbiFocus()) {
                            MediaFileUtils.triggerMediaScan(downloadFile, true);
                        }
                    } else {
                        MediaFileUtils.deleteFileType(MediaFileUtils.FileType.TEMP, downloadFile);
                        MediaFileUtils.deleteFileType(MediaFileUtils.FileType.TEMP, downloadItem.downloadTempFile);
                        result = GallerySyncResult.NotRetryError;
                        downloadItem.downloadResult = GallerySyncResult.NotRetryError;
                        Log.i(TAG, "delete thumbnail: %s. itemValid: %s, writeExifResult: %s, encodeResult: %s", downloadFile.getName(), itemValid, writeThumbnailMeta, encryptSuccess);
                    }
                }
            }

        }

        return result;
    }

    /**
     * Re-reads the row by _id; the item counts as valid only when that row still exists, its
     * serverStatus is "custom" and its localFlag is 0.
     */
    private static boolean checkItemValid(final DBImage item) {
        DBImage latestDBImage = CloudUtils.getItem(item.getBaseUri(), GalleryApp.sGetAndroidContext(), "_id", item.getId());
        return latestDBImage != null && "custom".equals(latestDBImage.getServerStatus()) && latestDBImage.getLocalFlag() == 0;
    }


    /**
     * Decodes the whole payload in memory without line wrapping and overwrites the temp file; an
     * encoding or I/O failure gives RetryError, while a flush or close failure is only logged and
     * the result stays Ok.
     */
    private final static GallerySyncResult downloadData(String data, File downloadTempFile) {

        OutputStream out = null;
        try {
            out = new FileOutputStream(downloadTempFile, false);
            byte[] m_dataBuffer = Base64.decode(data.getBytes("UTF-8"), Base64.NO_WRAP);
            out.write(m_dataBuffer);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "download data error.", e);
            return GallerySyncResult.RetryError;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "download data error.", e);
            return GallerySyncResult.RetryError;
        } catch (IOException e) {
            Log.e(TAG, "download data error.", e);
            return GallerySyncResult.RetryError;
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    Log.e(TAG, "download data error.", e);
                }

            }
        }
        return GallerySyncResult.Ok;
    }

    /**
     * Repeats only on TimeOut, which downloadFile returns for plain IOExceptions, with at most
     * three attempts: timeout, timeout, Ok returns Ok on the third, and three timeouts return
     * TimeOut.
     */
    private GallerySyncResult downloadFileWithRetry(Context mContext, DownloadItem downloadItem, String downloadUrl){
        GallerySyncResult res = GallerySyncResult.NotRetryError;
        for (int i = 0; i < 3; i++) {
            res = downloadFile(mContext, downloadItem, downloadUrl);
            if (res != GallerySyncResult.TimeOut) {
                break;
            }
        }
        return res;
    }
    /**
     * 下载
     */
    private final GallerySyncResult downloadFile(Context context, DownloadItem downloadItem, String downloadUrl) {
        // Streams the URL into the temp file through a fresh HttpClient whose connection manager
        // is shut down in finally, and closes both streams there whatever the outcome.
        HttpGet getMethod = null;
        HttpClient httpClient = null;
        InputStream is = null;
        OutputStream os = null;
        File fileTemp = downloadItem.downloadTempFile;
        long downloadSize = 0;
        GallerySyncResult errorCode = GallerySyncResult.Ok;
        long startTime = System.currentTimeMillis();
        try {
            Log.d(TAG, "downloadStart:" + fileTemp.getName() + "type:" + mRequestItem.getDownloadType());
            getMethod = new HttpGet(downloadUrl);
            httpClient = NetworkUtils.getHttpClient();
            HttpResponse response = httpClient.execute(getMethod);
            int statusCode = response.getStatusLine().getStatusCode();

            // Only codes 200 through 299 count as success.
            if (statusCode < HttpStatus.SC_OK
                    || statusCode >= HttpStatus.SC_MULTIPLE_CHOICES) {
                // A code that checkKSSThumbnailResult rates as permanent stores the sha1 in
                // ThumbnailPreference, so needDownload skips the item from then on, and Ok is
                // returned with nothing written; other codes become NotRetryError or RetryError
                // through isNotRetryCode.
                if (CheckResult.checkKSSThumbnailResult(statusCode) == GallerySyncResult.NotRetryError) {
                    ThumbnailPreference.putThumbnailKey(downloadItem.requestItem.dbCloud.getSha1());
                    SyncLog.e(TAG, "thumbnail can't be download forever, just add sha1 to preference %d, %s", statusCode, downloadItem.requestItem.dbCloud.getSha1());
                    HashMap<String, String> params = new HashMap<>();
                    params.put("statusCode", String.valueOf(statusCode));
                    params.put("downloadType", String.valueOf(mRequestItem.getDownloadType()));
                    GallerySamplingStatHelper.recordErrorEvent("Sync", "sync_thumbnail_build_error", params);
                    return GallerySyncResult.Ok;
                }
                GalleryStatHelper.addHttpEvent(downloadUrl, System.currentTimeMillis() - startTime,
                        response.getEntity() != null ? response.getEntity().getContentLength() : 0, statusCode);
                errorCode = CheckResult.isNotRetryCode(statusCode) ? GallerySyncResult.NotRetryError : GallerySyncResult.RetryError;
                return handleError(getMethod, fileTemp, null, "statusCode:" + statusCode, errorCode);
            }
            long totalSize = 0;
            // A Content-Length header sets both the expected size for the check below and the
            // item's total; without it totalSize stays 0, so no size check is made and the total
            // falls back to the record's stored size for progress only.
            Header header = response.getFirstHeader("Content-Length");
            if (header != null) {
                totalSize = Long.parseLong(header.getValue());
                downloadItem.requestItem.mTotalSize = totalSize;
            }

            if (downloadItem.requestItem.mTotalSize <= 0) {
                downloadItem.requestItem.mTotalSize = downloadItem.requestItem.dbCloud.getSize();
            }
            is = response.getEntity().getContent();

            os = new FileOutputStream(fileTemp, false);
            byte m_dataBuffer[] = new byte[KssDef.DOWNLOAD_BUFFER];
            int len = 0;
            // Each chunk updates mDownloadedSize and notifies listeners; an interrupt, such as one
            // raised by a progress check, ends the loop early.
            while ((len = is.read(m_dataBuffer, 0, KssDef.DOWNLOAD_BUFFER))
                    >= 0) {
                os.write(m_dataBuffer, 0, len);
                downloadSize += len;
                downloadItem.requestItem.mDownloadedSize = downloadSize;
                onMoreDataLoaded(downloadItem.requestItem);
                if ((Thread.currentThread()).isInterrupted()) {
                    Log.d(TAG, "thread interrupted while downloading thumbnail");
                    break;
                }
            }

            // Thread.interrupted both detects and clears the flag, so an interrupted fetch ends as
            // NotRetryError and the thread is not left interrupted.
            if (Thread.interrupted()) {
                return handleError(getMethod, fileTemp, null, "thread interrupted", GallerySyncResult.NotRetryError);
            }

            // For example, a header of 5000 bytes with 4096 received gives RetryError and deletes
            // the partial file.
            if (totalSize != 0 && downloadSize != totalSize) {
                return handleError(getMethod, fileTemp, null, " size error, current:" + downloadSize + ",total:" + totalSize, GallerySyncResult.RetryError);
            }
            Log.d(TAG, "downloadEnd:" + fileTemp.getName()
                    + ", time:" + (System.currentTimeMillis() - startTime) + ""
                    + "type:" + mRequestItem.getDownloadType());
            GalleryStatHelper.addHttpEvent(downloadUrl, System.currentTimeMillis() - startTime, totalSize);
        } catch (IllegalArgumentException e) {
            return handleError(getMethod, fileTemp, e, "uri may be invalid", GallerySyncResult.NotRetryError);
        } catch (ClientProtocolException e) {
            return handleError(getMethod, fileTemp, e, null, GallerySyncResult.NotRetryError);
        } catch (IOException e) {
            return handleError(getMethod, fileTemp, e, null, GallerySyncResult.TimeOut);
        } catch (Exception e) {
            return handleError(getMethod, fileTemp, e, null, GallerySyncResult.NotRetryError);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    Log.e(TAG, "close inputstream error.", e);
                }
            }

            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    Log.e(TAG, "close outputstream error.", e);
                }
            }
            if (httpClient != null) {
                try {
                    ClientConnectionManager conMan = httpClient.getConnectionManager();
                    if (conMan != null) {
                        conMan.shutdown();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "shutdown connectionManager error.", e);
                }
            }
        }
        return GallerySyncResult.Ok;
    }

    /**
     * Aborts the request, records an HTTP event only when there is an exception, deletes the
     * partial temp file and returns the given result unchanged.
     */
    private GallerySyncResult handleError(HttpGet getMethod, File fileTemp, Exception e, String errorInfo, GallerySyncResult result) {
        Log.e(TAG, "download file:" + fileTemp.getName() + " error, " + errorInfo, e);
        if (getMethod != null) {
            getMethod.abort();
        }

        if (getMethod != null && e != null) {
            GalleryStatHelper.addHttpEvent(getMethod.getURI().toString(), e.getClass().getSimpleName());
        }
        MediaFileUtils.deleteFileType(MediaFileUtils.FileType.TEMP, fileTemp);
        return result;
    }

    /**
     * Listeners run on the downloading thread while it holds the class lock, so a slow listener
     * also delays registration and the progress of other downloads.
     */
    private void onMoreDataLoaded(RequestCloudItem item) {
        synchronized (DownloadCloudBase.class) {
            for (OnMoreDataLoadedListener listener : sOnMoreDataLoadedListeners) {
                listener.onMoreDataLoaded(item);
            }
        }
    }

    /**
     * Request id abc for sub-ubifocus index 2 becomes abc:2, and other items use the bare id;
     * these strings must match the keys of the response's content object.
     */
    protected String getRequestId(RequestCloudItem item) {
        return item.dbCloud.getRequestId() + (item.dbCloud.isSubUbiFocus() ? (":" + item.dbCloud.getSubUbiIndex()) : "");
    }

    /**
     * Called with the account name to build the endpoint for the batched thumbnail query.
     */
    protected abstract String getRequestThumbnailUrl(String accountName);

    /**
     * 拼接获取文件下载路径
     */
    protected abstract String getRequestDownloadUrl(String ckey, String ids);


    /**
     * Performs the type 3 and 4 transfer for item; execute feeds progress through listener and, on
     * UnretriableException, reads item.result for the outcome.
     */
    protected abstract void doDownload(RequestCloudItem item, MiCloudFileListener listener) throws RetriableException, UnretriableException, AuthenticationException, InterruptedException;
}
