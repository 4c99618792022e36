/*
 * Fetches cloud gallery items for a sync request as micro thumbnails, screen-sized thumbnails or
 * full files, chosen by the request's downloadType 1, 2 or 3. execute first sorts each requested
 * item through needDownload: it reuses a matching file in external storage, accepts an
 * already-correct cached file, or marks the item for fetching. The server ids still to fetch are
 * joined into one server request, and after the response is checked, download writes each item
 * into a ".temp" file, renames it into place and records the path in the cloud table. mRequestItem
 * and mDownloadItems are rebuilt per execute and shared by every step; progress goes to one static
 * listener, and failures raise the request's retry counters.
 */
package com.miui.gallery.cloud;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.sybedor.kss.KssDef;
import cn.sybedor.kss.KssDef.KssAPIResult;
import cn.sybedor.kss.KssDef.NetState;
import cn.sybedor.kss.appmaster.RequestDownloadParse;
import cn.sybedor.kss.implement.HttpClientDownload;
import cn.sybedor.kss.implement.HttpClientProxyHelper;
import cn.sybedor.kss.implement.KPDownloadTransControl;

import com.miui.gallery.app.Config.GlobalConfig;
import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.app.Log;
import com.miui.gallery.cloud.CheckResult.GallerySyncResult;
import com.miui.gallery.util.GalleryUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.net.ExtendedAuthToken;
import miui.net.exception.MiCloudServerException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sync step for one request item, or a batch of them; the state set by execute is read by every
 * private method, so they only work during an execute call.
 */
public class DownloadCloud extends SyncCloudBase {
    private final static String TAG = "DownloadCloud";

    /**
     * The request being run; its multRequestItems, serverIds and retry counters are read and
     * changed while it runs.
     */
    private RequestItem mRequestItem;
    /**
     * One entry per item classified in needDownload, in request order; download passes later walk
     * it by index and act only on NEED_DOWNLOAD entries.
     */
    private ArrayList<DownloadItem> mDownloadItems = new ArrayList<DownloadItem>();
    /**
     * Static, so one listener set through setOnMoreDataLoadedListener receives progress from every
     * instance.
     */
    private static OnMoreDataLoadedListener sOnMoreDataLoadedListener;

    /**
     * Taken from the sync adapter at construction; when null, thumbnail URLs are fetched with a
     * plain HttpGet and no proxy fallback is tried on timeouts.
     */
    private HttpClientProxyHelper mThumbnailProxyHelper;

    public DownloadCloud(Context context, SyncStateManager syncStateManager) {
        super(context, syncStateManager);
        mThumbnailProxyHelper = GallerySyncAdapter.sThumbnailProxyHelper;
    }

    /**
     * Replaces any earlier listener; passing null turns progress reports off.
     */
    public static void setOnMoreDataLoadedListener(OnMoreDataLoadedListener listener) {
        sOnMoreDataLoadedListener = listener;
    }

    @Override
    public GallerySyncResult execute(Account account, ExtendedAuthToken token, String servicetoken,
                                     RequestItem requestItem, boolean isBackground) throws Exception {
        System.currentTimeMillis();
        // initial request items
        mRequestItem = requestItem;
        mDownloadItems = new ArrayList<DownloadItem>();
        // A batch request is handled item by item, while a plain request is treated as its only
        // item.
        if (mRequestItem.multRequestItems != null && mRequestItem.multRequestItems.size() > 0) {
            // iterate over a copy, handled items may be removed from multRequestItems
            ArrayList<RequestItem> requestItemArrayList = new ArrayList<RequestItem>();
            requestItemArrayList.addAll(mRequestItem.multRequestItems);
            for (RequestItem requestItemSingle : requestItemArrayList) {
                // The first item that fails stops the whole call after one otherRetryTimes
                // increment; items sorted before it stay in mDownloadItems but nothing is
                // downloaded.
                GallerySyncResult result = needDownload(account, token, servicetoken, requestItemSingle);
                if (result != GallerySyncResult.Ok) {
                    mRequestItem.otherRetryTimes++;
                    return result;
                }
            }
        } else {
            GallerySyncResult result = needDownload(account, token, servicetoken, mRequestItem);
            if (result != GallerySyncResult.Ok) {
                mRequestItem.otherRetryTimes++;
                return result;
            }
        }
        // collect server ids of the items that still have to be downloaded
        StringBuilder sb = new StringBuilder();
        // Example: items with server ids 11 (NEED_DOWNLOAD), 12 (SOURCE_EXIST) and 13
        // (NEED_DOWNLOAD) give "11,13".
        for (int i = 0; i < mDownloadItems.size(); i++) {
            DownloadItem downloadItem = mDownloadItems.get(i);
            if (downloadItem.downloadState == DownloadItem.DOWNLOAD_STATE_NEED_DOWNLOAD) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(downloadItem.requestItem.dbCloud.getServerId());
            }
        }
        // Stored on the request so requestDownload and requestThumbnail can put the ids into the
        // server call.
        mRequestItem.serverIds = sb.toString();

        GallerySyncResult result;

        // An empty list means every item was served locally, so Ok is returned with no network
        // traffic.
        if (!TextUtils.isEmpty(mRequestItem.serverIds)) {
            // send http request
            JSONObject jResponseObject = requestItem(account, token);
            result = CheckResult.checkXMResultCode(mContext, jResponseObject, mRequestItem);
            if (result == GallerySyncResult.Ok) {
                result = download(account, token, servicetoken, jResponseObject, isBackground);
                if (result != GallerySyncResult.Ok) {
                    // download already adds one per failed item, so a failure with two bad items
                    // raises kssRetryTimes by three in total.
                    mRequestItem.kssRetryTimes++;
                }
            } else {
                mRequestItem.otherRetryTimes++;
            }
        } else {
            result = GallerySyncResult.Ok;
        }

        return result;
    }

    /**
     * Sets the file's modification time to the cloud record's dateModified, then stores the file
     * path in the column for the download type; the fresh ContentValues is filled there.
     */
    private void updateDatebase(Account account, ExtendedAuthToken token, String servicetoken,
                                DownloadItem downloadItem) throws MiCloudServerException, ClientProtocolException, IllegalBlockSizeException, BadPaddingException, IOException, JSONException {
        ContentValues values = new ContentValues();
        downloadItem.downloadFile.setLastModified(downloadItem.requestItem.dbCloud.getDateModified());
        updateDownloadToLocalDB(downloadItem.downloadFile.getAbsolutePath(), downloadItem.requestItem, values);
    }

    /**
     * The DownloadItem is added before any check, so it stays in the list even when this returns
     * an error; RetryError means the target folder couldn't be created, NotRetryError that the
     * SHA-1 file name resolves outside it.
     */
    private GallerySyncResult needDownload(Account account, ExtendedAuthToken token, String servicetoken,
                                           RequestItem requestItem) throws IOException, MiCloudServerException, IllegalBlockSizeException, BadPaddingException, JSONException {
        DownloadItem downloadItem = new DownloadItem(requestItem);
        mDownloadItems.add(downloadItem);
        if (tryToUseLocalFile(downloadItem.requestItem)) {
            // SOURCE_EXIST means a matching local file was used, DOWNLOAD_EXIST that the cached
            // download is already correct, and NEED_DOWNLOAD that it still has to be fetched.
            downloadItem.downloadState = DownloadItem.DOWNLOAD_STATE_SOURCE_EXIST;
            return GallerySyncResult.Ok;
        }

        // For a downloadType other than 1, 2 or 3 this is an empty string.
        String folderPath = getFolderPath(downloadItem.requestItem);
        if (!GalleryUtils.createFolder(folderPath, true)) {
            return GallerySyncResult.RetryError;
        }

        String path = folderPath + File.separator + downloadItem.requestItem.dbCloud.getSha1FileName();
        // Rejects a name that, once canonicalized, escapes the folder, for example through "..".
        if (!isInsideFolder(folderPath, new File(path))) {
            Log.e(TAG, "file name is not inside folder: " + folderPath);
            return GallerySyncResult.NotRetryError;
        }

        downloadItem.downloadFile = new File(path);
        // Fetches write to this sibling file and are renamed to the final path only on success, so
        // a partial download never sits under the real name.
        downloadItem.downloadTempFile = new File(path + ".temp");

        // A cached file whose date and size match the cloud record is reused: its path is recorded
        // and a 0/0 progress report marks it done.
        if (CloudUtils.isFileCorrect(downloadItem.downloadFile, downloadItem.requestItem.dbCloud.getDateModified(), downloadItem.requestItem.dbCloud.getSize())) {
            downloadItem.downloadState = DownloadItem.DOWNLOAD_STATE_DOWNLOAD_EXIST;
            updateDatebase(account, token, servicetoken, downloadItem);
            onMoreDataLoaded(requestItem.dbCloud.getId(), 0L, 0L);
        } else {
            downloadItem.downloadState = DownloadItem.DOWNLOAD_STATE_NEED_DOWNLOAD;
        }

        return GallerySyncResult.Ok;
    }

    /**
     * Maps downloadType 1, 2 and 3 to the micro thumbnail, thumbnail and full download folders.
     */
    private String getFolderPath(RequestItem requestItem) {
        String folderPath = "";
        switch (requestItem.downloadType) {
            case 1:
                folderPath = CloudUtils.MICRO_THUMBNAIL_FILE_PATH;
                break;
            case 2:
                folderPath = CloudUtils.THUMBNAIL_FILE_PATH;
                break;
            case 3:
                folderPath = CloudUtils.DOWNLOAD_FILE_PATH;
                break;
        }
        return folderPath;
    }

    /**
     * Chooses the column by downloadType, microthumbfile, thumbnailFile or downloadFile, and
     * updates the cloud row whose _id matches the record id.
     */
    private void updateDownloadToLocalDB(String filePath, RequestItem requestItem, ContentValues values) {
        if (values == null) {
            Log.e(TAG, "values is null.");
            return;
        }

        switch (requestItem.downloadType) {
            case 1:
                values.put("microthumbfile", filePath);
                break;
            case 2:
                values.put("thumbnailFile", filePath);
                break;
            case 3:
                values.put("downloadFile", filePath);
                break;
        }
        GalleryUtils.safeUpdate(GalleryCloudUtils.CLOUD_URI, values, "_id = '"
                + requestItem.dbCloud.getId() + "'", null);

        // Only thumbnail types leave the pending download list and the batch here; this is why
        // execute loops over a copy of multRequestItems, while full downloads (type 3) stay in the
        // batch.
        if (requestItem.downloadType == 1 || requestItem.downloadType == 2) {
            CloudDownloadArrayList downloadList = CloudDownloadListController.getInstance(requestItem.downloadType);
            downloadList.removeItemHashMap(requestItem.dbCloud.getId());
            if (mRequestItem.multRequestItems != null && mRequestItem.multRequestItems.size() > 0) {
                mRequestItem.multRequestItems.remove(requestItem);
            }
        }
    }

    /**
     * Types 1 and 2 share the thumbnail endpoint and type 3 uses the full-file storage endpoint;
     * any other type leaves the response null.
     */
    private JSONObject requestItem(Account account, ExtendedAuthToken token) throws IllegalBlockSizeException,
            BadPaddingException, JSONException, IOException, URISyntaxException, MiCloudServerException {
        JSONObject jResponseObject = null;

        switch (mRequestItem.downloadType) {
            case 1:
            case 2:
                jResponseObject = requestThumbnail(account, token);
                break;
            case 3:
                jResponseObject = requestDownload(account, token);
                break;
        }

        return jResponseObject;
    }

    private JSONObject requestDownload(Account account, ExtendedAuthToken token) throws IllegalBlockSizeException,
            BadPaddingException, JSONException, IOException, URISyntaxException, MiCloudServerException {
        // The comma-joined serverIds go straight into the URL path, so one call covers every item
        // that needs fetching.
        String url = "http://galleryapi.example/mic/gallery/v2/user/" + account.name + "/full/" + mRequestItem.serverIds
                + "/storage";
        // The current otherRetryTimes and needReRequest values are passed to the shared request
        // helper.
        return CloudUtils.getFromXiaomi(url, null, account, token, mRequestItem.otherRetryTimes, mRequestItem.needReRequest);
    }

    private JSONObject requestThumbnail(Account account, ExtendedAuthToken token) throws IllegalBlockSizeException,
            BadPaddingException, JSONException, IOException, URISyntaxException, MiCloudServerException {
        String url = "http://galleryapi.example/mic/gallery/v2/user/" + account.name + "/thumbnails";
        // Micro thumbnails are requested at 250 by 250, and type 2 thumbnails at the screen's
        // pixel width and height.
        int width = 250;
        if (mRequestItem.downloadType == 2) {
            width = GlobalConfig.get().getScreenWidthPixel();
        }
        int height = 250;
        if (mRequestItem.downloadType == 2) {
            height = GlobalConfig.get().getScreenHeightPixel();
        }

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Each query value is encoded with the token's security value before it is sent.
        params.add(new BasicNameValuePair("width", NetworkUtils.encodeData(token.security, Integer
                .toString(width))));
        params.add(new BasicNameValuePair("height", NetworkUtils.encodeData(token.security, Integer
                .toString(height))));
        params.add(new BasicNameValuePair("ids", NetworkUtils.encodeData(token.security, mRequestItem.serverIds)));

        return CloudUtils.getFromXiaomi(url, params, account, token, mRequestItem.otherRetryTimes, mRequestItem.needReRequest);
    }

    /**
     * The sync state is checked before each item: state 2, or storage that isn't ready, gives
     * Cancel and state 3 gives NotRetryError, and both stop the loop, leaving later items
     * untouched.
     */
    private GallerySyncResult downloadThumbnail(Account account, ExtendedAuthToken token, String servicetoken,
                                                JSONObject jResponseObject, int syncType, boolean isBackground)
            throws Exception {
        GallerySyncResult result = GallerySyncResult.Ok;
        JSONObject contentJSONObject = jResponseObject.getJSONObject("data").getJSONObject("content");
        for (int i = 0; i < mDownloadItems.size(); i++) {
            int state = mSyncStateManager.checkState(syncType, isBackground);
            if (state == 2 || !GalleryAppImpl.sIsStorageReady()) {
                result = GallerySyncResult.Cancel;
                break;
            }
            if (state == 3) {
                result = GallerySyncResult.NotRetryError;
                break;
            }
            DownloadItem downloadItem = mDownloadItems.get(i);
            if (downloadItem.downloadState == DownloadItem.DOWNLOAD_STATE_NEED_DOWNLOAD) {
                String id = downloadItem.requestItem.dbCloud.getServerId();
                // An id missing from the response fails only that item; the loop goes on with the
                // rest, and the overall result becomes RetryError.
                if (!contentJSONObject.has(id)) {
                    Log.e(TAG, "id:" + id + " was not found in content json:"
                            + contentJSONObject.toString());
                    downloadItem.downloadResult = GallerySyncResult.RetryError;
                    result = GallerySyncResult.RetryError;
                    continue;
                }
                JSONObject dataJSONObject = contentJSONObject.getJSONObject(id);

                // isUrl tells whether data is a URL to fetch over HTTP or the image itself in
                // base64.
                boolean isUrl = dataJSONObject.getBoolean("isUrl");
                String data = dataJSONObject.getString("data");
                if (isUrl) {
                    // data is url
                    downloadItem.downloadResult = downloadFileWithRetry(mContext, downloadItem,
                            data);
                    Log.d(TAG, "downloadFile, type:" + downloadItem.requestItem.downloadType
                            + ", fileName:" + downloadItem.requestItem.dbCloud.getFileName()
                            + " by url:" + downloadItem.downloadFile.getName() + ", result:"
                            + downloadItem.downloadResult);
                } else {
                    // data is base64 data
                    downloadItem.downloadResult = downloadData(data, downloadItem.downloadTempFile);
                    Log.d(TAG, "downloadFile, type:" + downloadItem.requestItem.downloadType
                            + ", fileName:" + downloadItem.requestItem.dbCloud.getFileName()
                            + " by data:" + downloadItem.downloadFile.getName() + ", result:"
                            + downloadItem.downloadResult);
                }
                // A failed item raises kssRetryTimes and sets RetryError but doesn't stop the
                // loop, so other items can still succeed.
                if (downloadItem.downloadResult != GallerySyncResult.Ok) {
                    mRequestItem.kssRetryTimes++;
                    result = GallerySyncResult.RetryError;
                } else {
                    // On success the temp file is moved to the final name before the path is
                    // written to the database.
                    downloadItem.downloadTempFile.renameTo(downloadItem.downloadFile);
                    updateDatebase(account, token, servicetoken, downloadItem);
                    // syncType 8 is the value download passes for type 2 thumbnails.
                    if (syncType == 8) {
                        Log.v("TEST", "the download file is: " + downloadItem.downloadFile);
                    }
                }
            }
        }
        return result;
    }

    private GallerySyncResult download(Account account, ExtendedAuthToken token, String servicetoken,
                                       JSONObject jResponseObject, boolean isBackground) throws Exception {
        // syncType 4 for micro thumbnails and 8 for thumbnails is what the per-item state check is
        // given.
        GallerySyncResult result = GallerySyncResult.Ok;
        switch (mRequestItem.downloadType) {
            case 1:
                result = downloadThumbnail(account, token, servicetoken, jResponseObject, 4, isBackground);
                break;
            case 2:
                result = downloadThumbnail(account, token, servicetoken, jResponseObject, 8, isBackground);
                break;
            case 3:
                // The one "kss" object from the response is handed to KSSDownload for every item
                // still needing download; this loop does no sync-state checks.
                JSONObject kssJSONObject = jResponseObject.getJSONObject("data").getJSONObject("kss");
                for (int i = 0; i < mDownloadItems.size(); i++) {
                    DownloadItem downloadItem = mDownloadItems.get(i);
                    if (downloadItem.downloadState != DownloadItem.DOWNLOAD_STATE_NEED_DOWNLOAD) {
                        continue;
                    }
                    KssAPIResult kssResult = KSSDownload(kssJSONObject, downloadItem.downloadTempFile);
                    downloadItem.downloadResult = CheckResult.checkKSSResult(kssResult);
                    if (downloadItem.downloadResult != GallerySyncResult.Ok) {
                        mRequestItem.kssRetryTimes++;
                        result = GallerySyncResult.RetryError;
                    } else {
                        downloadItem.downloadTempFile.renameTo(downloadItem.downloadFile);
                        updateDatebase(account, token, servicetoken, downloadItem);
                    }
                }
                break;
        }
        return result;
    }

    /**
     * Decodes the whole base64 string with NO_WRAP and overwrites the file with the bytes;
     * encoding, open and write errors give RetryError.
     */
    private static GallerySyncResult downloadData(String data, File file) {
        GallerySyncResult result = GallerySyncResult.Ok;
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file, false);
            byte[] m_dataBuffer = null;
            m_dataBuffer = Base64.decode(data.getBytes("UTF-8"), Base64.NO_WRAP);
            outputStream.write(m_dataBuffer);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "download data error.", e);
            result = GallerySyncResult.RetryError;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "download data error.", e);
            result = GallerySyncResult.RetryError;
        } catch (IOException e) {
            Log.e(TAG, "download data error.", e);
            result = GallerySyncResult.RetryError;
        } finally {
            // Errors while flushing or closing are only logged and don't change a result already
            // set.
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (Exception e) {
                    Log.e(TAG, "download data error.", e);
                }
            }
        }

        return result;
    }

    /**
     * Tries each proxy up to three times while the result is NetTimeout, then moves to the next
     * proxy if the helper has one. Example: three timeouts, nextProxy returns true, then an Error
     * ends the loop and gives RetryError; only KssAPIResult.OK maps to Ok.
     */
    private GallerySyncResult downloadFileWithRetry(Context context, DownloadItem downloadItem, String url) {
        boolean isTryNext = true;
        KssAPIResult result = KssAPIResult.Error;
        while (isTryNext) {
            for (int i = 0; i < 3; i++) {
                result = downloadFile(context, downloadItem, url);
                if (result != KssAPIResult.NetTimeout) {
                    // Don't need do try
                    break;
                }
            }
            if (result == KssAPIResult.NetTimeout) {
                if (mThumbnailProxyHelper != null && mThumbnailProxyHelper.nextProxy()) {
                    isTryNext = true;
                } else {
                    isTryNext = false;
                }
            } else {
                // Don't need do try
                isTryNext = false;
            }
        }
        return (result == KssAPIResult.OK) ? GallerySyncResult.Ok : GallerySyncResult.RetryError;
    }

    /**
     * Streams one URL into the item's temp file and reports progress under the cloud record id;
     * any error aborts the request and deletes the temp file through handleError.
     */
    private KssAPIResult downloadFile(Context context, DownloadItem downloadItem, String url) {
        KssAPIResult result = KssAPIResult.Error;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        File downloadTempFile = downloadItem.downloadTempFile;

        final String curLoadingThumbnail = downloadItem.requestItem.dbCloud.getId();
        HttpGet httpGet = null;
        try {
            System.currentTimeMillis();
            if (mThumbnailProxyHelper == null) {
                httpGet = new HttpGet(url);
            } else {
                httpGet = mThumbnailProxyHelper.createGet(url);
            }
            HttpResponse httpResponse = NetworkUtils.getHttpClient().execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // For a status outside 200 to 299 that checkKSSThumbnailResult rates NotRetryError, a
            // new empty temp file is created and OK returned, so an empty file is renamed into
            // place; if the file already exists it is treated as a normal error.
            if (statusCode < HttpStatus.SC_OK || statusCode >= HttpStatus.SC_MULTIPLE_CHOICES) {
                if (CheckResult.checkKSSThumbnailResult(statusCode) == GallerySyncResult.NotRetryError) {
                    if (downloadTempFile.createNewFile()) {
                        httpGet.abort();
                        return KssAPIResult.OK;
                    }
                }
                result = handleError(httpGet, downloadTempFile, null, "statusCode:" + statusCode);
                return result;
            }

            long totalSize = 0;
            Header header = httpResponse.getFirstHeader("Content-Length");
            if (header != null) {
                // A Content-Length that can't be parsed throws NumberFormatException, which the
                // general catch turns into Error.
                totalSize = Long.parseLong(header.getValue());
            }
            long currentSize = 0;

            inputStream = httpResponse.getEntity().getContent();
            outputStream = new FileOutputStream(downloadTempFile, false);
            byte[] buf = new byte[KssDef.DOWNLOAD_BUFFER];

            int length = -1;
            while ((length = inputStream.read(buf, 0, KssDef.DOWNLOAD_BUFFER)) >= 0) {
                outputStream.write(buf, 0, length);
                currentSize += length;

                // Without Content-Length totalSize stays 0, so the fraction isn't updated but the
                // listener still gets each byte count with total 0. Example: 512 of 2048 bytes
                // gives 0.25.
                if (totalSize != 0) {
                    downloadItem.requestItem.downloadProgress = (currentSize + 0.0f) / totalSize;
                }

                onMoreDataLoaded(curLoadingThumbnail, currentSize, totalSize);
            }
            // A body shorter or longer than the declared length is rejected and its temp file
            // deleted.
            if (totalSize != 0 && currentSize != totalSize) {
                result = handleError(httpGet, downloadTempFile, null, " size error, current:" + currentSize + ",total:" + totalSize);
                return result;
            }

            result = KssAPIResult.OK;
        } catch (IllegalArgumentException exception) {
            result = handleError(httpGet, downloadTempFile, exception, "uri may be invalid");
        } catch (ClientProtocolException exception) {
            result = handleError(httpGet, downloadTempFile, exception, null);
        } catch (IOException exception) {
            result = handleError(httpGet, downloadTempFile, exception, null);
            // Every IOException is reported as NetTimeout after cleanup, which is what makes
            // downloadFileWithRetry try again and switch proxies.
            result = KssAPIResult.NetTimeout;
        } catch (Exception exception) {
            result = handleError(httpGet, downloadTempFile, exception, null);
        } finally {
            // A -1/-1 report tells the listener the fetch for this id ended, whatever the outcome,
            // including the early returns above.
            onMoreDataLoaded(curLoadingThumbnail, -1L, -1L);

            try {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "download file error.", e);
            }
        }

        return result;
    }

    /**
     * Logs the cause, aborts the request, deletes the partial temp file and always returns Error.
     */
    private KssAPIResult handleError(HttpGet httpGet, File downloadTempFile, Exception exception, String error) {
        Log.e(TAG, "download file:" + downloadTempFile.getName() + " error, " + error, exception);
        // the request may not have been created yet
        if (httpGet != null) {
            httpGet.abort();
        }
        GalleryUtils.deleteFile(downloadTempFile);
        return KssAPIResult.Error;
    }

    /**
     * Parses the "kss" JSON into a download request and runs the transfer into temp over the
     * shared HTTP client and the download proxy helper, passing this object to the downloader's
     * init; any exception gives Error.
     */
    private KssAPIResult KSSDownload(JSONObject jResponseObject, File temp) {
        System.currentTimeMillis();

        HttpClientDownload httpclientdownload = null;
        KPDownloadTransControl downloadtranscontrol = null;
        KssAPIResult result = KssAPIResult.Error;
        try {
            RequestDownloadParse mRequest = new RequestDownloadParse();
            mRequest.parseRequestDownloadInfo(jResponseObject.toString());

            httpclientdownload = new HttpClientDownload(NetworkUtils.getHttpClient(), GallerySyncAdapter.sDownloadProxyHelper);
            NetState netState = CloudUtils.getNetState(mContext);
            httpclientdownload.init(mRequest, this, netState);

            downloadtranscontrol = new KPDownloadTransControl();
            downloadtranscontrol.init(temp, true);

            result = httpclientdownload.download(downloadtranscontrol);
        } catch (FileNotFoundException e) {
            result = KssAPIResult.Error;
        } catch (Exception e) {
            result = KssAPIResult.Error;
        } finally {
            // The transfer control and the downloader are released whether or not the transfer
            // finished.
            if (downloadtranscontrol != null) {
                downloadtranscontrol.close();
            }

            if (httpclientdownload != null) {
                httpclientdownload.terminal();
            }
        }
        return result;
    }

    /**
     * Only records in groups 1 and 2 are looked up, under the external storage path for that group
     * and the record's file name. A match that stays inside that folder and has the right date and
     * size is recorded as the item's file in place, with no copy, and a 0/0 progress report marks
     * it done.
     */
    private boolean tryToUseLocalFile(RequestItem requestItem) {
        boolean useLocalFile = false;

        if (requestItem.dbCloud.getGroupId() == 1L
                || requestItem.dbCloud.getGroupId() == 2L) {
            StringBuilder tempPath = new StringBuilder();
            String basePath = CloudUtils.getExternalStoragePathByCloudGroupId((int) requestItem.dbCloud.getGroupId());
            tempPath.append(basePath)
                    .append("/").append(requestItem.dbCloud.getFileName());
            if (isInsideFolder(basePath, new File(tempPath.toString()))
                    && CloudUtils.isFileCorrect(tempPath.toString(), requestItem.dbCloud.getDateModified(),
                    requestItem.dbCloud.getSize())) {
                // get from local and update path of download to DB
                ContentValues values = new ContentValues();
                updateDownloadToLocalDB(tempPath.toString(), requestItem, values);
                onMoreDataLoaded(requestItem.dbCloud.getId(), 0L, 0L);
                useLocalFile = true;
            }
        }
        return useLocalFile;
    }

    /**
     * Both paths are canonicalized, which resolves ".." and symbolic links, and the base gets a
     * trailing separator so "/a/b" doesn't contain "/a/bc/x". The folder itself doesn't count as
     * inside it, and a path that can't be resolved gives false.
     */
    private static boolean isInsideFolder(String folderPath, File file) {
        try {
            String base = new File(folderPath).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            Log.e(TAG, "resolve path error.", e);
            return false;
        }
    }

    private void onMoreDataLoaded(String id, long currentSize, long totalSize) {
        // Copying the static field to a local keeps the null check and the call on the same
        // listener even if it is replaced in between.
        OnMoreDataLoadedListener listener = sOnMoreDataLoadedListener;
        if (listener != null) {
            listener.onMoreDataLoaded(id, currentSize, totalSize);
        }
    }

    /**
     * Receives progress keyed by the cloud record id: 0/0 when an existing file is used, byte
     * counts while fetching a URL, and -1/-1 when that fetch ends.
     */
    public interface OnMoreDataLoadedListener {
        void onMoreDataLoaded(String id, long currentSize, long totalSize);
    }

    /**
     * When images can't be saved this returns 2, which downloadThumbnail treats as Cancel;
     * otherwise the base class decides.
     */
    @Override
    public int checkState(int syncType, boolean isBackground) {
        if (!CloudUtils.canSaveImage()) {
            return 2;
        }
        return super.checkState(syncType, isBackground);
    }
}
