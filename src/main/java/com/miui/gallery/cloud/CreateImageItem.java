/*
 * Uploads a new local image to the cloud in up to three steps. create registers the file's
 * metadata and per-block hashes with the server, KSSUpload sends the bytes to the storage named in
 * the reply, and commit posts the resulting block and file metas back. execute drives the steps
 * and counts failures separately in the request's create, KSS and commit retry fields. After a
 * successful upload it stores the upload result and server id on the request, so a later retry can
 * go straight to commit. On success the server's data and thumbnail values are written to the
 * local row, and the staged file is deleted when possible.
 */
package com.miui.gallery.cloud;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import cn.sybedor.kss.KssDef;
import cn.sybedor.kss.KssUpload;
import cn.sybedor.kss.appmaster.RequestUploadParse;
import cn.sybedor.kss.implement.HttpClientUpload;
import cn.sybedor.kss.utils.Encode;

import com.miui.gallery.app.GalleryAppImpl;
import com.miui.gallery.app.Log;
import com.miui.gallery.data.DBCloud;
import com.miui.gallery.settings.PreferenceHelper;
import com.miui.gallery.util.GalleryUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.net.ExtendedAuthToken;
import miui.net.exception.MiCloudServerException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateImageItem extends SyncCloudBase {
    public CreateImageItem(Context context, SyncStateManager syncStateManager) {
        super(context, syncStateManager);
    }

    @Override
    public CheckResult.GallerySyncResult execute(Account account, ExtendedAuthToken xiaomiToken, String ckey,
                                     RequestItem requestItem, boolean isBackground) throws Exception {
        CheckResult.GallerySyncResult result;
        long starttime = System.currentTimeMillis();
        // 文件刚被修改不足一分钟时，等待满一分钟再上传
        if (requestItem.dbCloud.getLocalFlag() == 7) {
            File file = new File(requestItem.dbCloud.getLocalFile());
            // Only rows with localFlag 7 are delayed. A file modified 20 s ago gives altertime
            // 20000, so the thread sleeps 40000 ms. A timestamp in the future, or more than a
            // minute old, gives no wait.
            long altertime = starttime - file.lastModified();
            if (altertime > 0 && altertime < 60 * 1000) {
                try {
                    Thread.sleep((60 * 1000 - altertime));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag that sleep cleared; the upload then continues
                    // without the rest of the wait.
                    Thread.currentThread().interrupt();
                }
            }
        }
        // A file that cannot be uploaded has its row removed, and the task is not retried.
        if (!CloudUtils.canUpload(requestItem.dbCloud.getLocalFile())) {
            Log.d("CreateImageItem",
                    "delete dirty, can't upload, id:" + requestItem.dbCloud.getId() + ", fileName:"
                            + requestItem.dbCloud.getFileName());
            CloudUtils.deleteDirty(mContext, requestItem.dbCloud.getId());
            return CheckResult.GallerySyncResult.NotRetryError;
        }

        JSONObject xiaomiResultJson = new JSONObject();

        JSONObject dataXiaomiObj;
        try {
            // Both saved fields must be set to resume at commit. If either is null, the whole
            // create, upload and commit sequence runs again.
            if (requestItem.uploadResult == null || requestItem.serverId == null) {
                xiaomiResultJson = create(account, xiaomiToken, ckey, requestItem);
                result = CheckResult.checkXMResultCode(mContext, xiaomiResultJson, requestItem);
                if (result != CheckResult.GallerySyncResult.Ok) {
                    requestItem.createRetryTimes++;
                    return result;
                } else {
                    // Any successful create clears a stored space-full flag.
                    if (PreferenceHelper.getCloudGallerySpaceFull()) {
                        PreferenceHelper.setCloudGallerySpaceFull(false);
                    }

                    dataXiaomiObj = xiaomiResultJson.getJSONObject("data");
                    JSONObject contentxiaomiJson = dataXiaomiObj
                            .getJSONObject("content");
                    String serverid = contentxiaomiJson.getString("id");
                    // id and tag are required: getString and getLong throw JSONException if they
                    // are missing, and that exception ends execute.
                    long servertag = contentxiaomiJson.getLong("tag");

                    // 判断服务器返回数据如果修改了文件名称，写Log
                    String createdFileName = contentxiaomiJson.getString("fileName");
                    if (!createdFileName.equals(requestItem.dbCloud.getFileName())) {
                        Log.d("CreateImageItem", "create image name changed from:" + requestItem.dbCloud.getFileName() + " to:" + createdFileName);
                    }

                    //这张图片可能于其他图片重复，删除其他图片
                    DBCloud itemofServerId = CloudUtils.getItemByServerID(mContext, serverid);
                    // Comparing ids stops the request's own row from being deleted when it already
                    // carries this server id.
                    if (itemofServerId != null && !itemofServerId.getId().equals(requestItem.dbCloud.getId())) {
                        CloudUtils.deleteDirty(mContext, itemofServerId.getId());
                    }

                    // The local row is refreshed from the reply only when the server tag differs
                    // from the stored one.
                    if (requestItem.dbCloud.getServerTag() != servertag) {
                        ContentValues values = new ContentValues();
                        values = CloudUtils
                                .getContentValuesForAll(contentxiaomiJson);
                        CloudUtils.updateToLocalDB(values, requestItem.dbCloud);
                    }

                    // When fileExists is true, the upload and commit are both skipped, and the
                    // create reply's data is what gets stored below.
                    if (dataXiaomiObj.has("fileExists")
                            && dataXiaomiObj.getBoolean("fileExists")) {
                        dataXiaomiObj = xiaomiResultJson.getJSONObject("data");
                        Log.d("CreateImageItem", "Create image exist:" + requestItem.dbCloud.getFileName());
                    } else {
                        KssDef.KssAPIResult kssResult = KSSUpload(
                                dataXiaomiObj,
                                requestItem.dbCloud.getLocalFile(), serverid);

                        // On an upload failure only the KSS counter rises. uploadResult and
                        // serverId are left as they were, so one is still null and the next
                        // attempt starts again at create.
                        result = CheckResult.checkKSSResult(kssResult);
                        if (result != CheckResult.GallerySyncResult.Ok) {
                            requestItem.kssRetryTimes++;
                            return result;
                        }
                        // Saved before commit, so a failed commit is retried through the
                        // commit-only branch without uploading again.
                        requestItem.uploadResult = mUploadResult;
                        requestItem.serverId = serverid;

                        Log.d("CreateImageItem", "Upload image success:" + requestItem.dbCloud.getFileName());

                        //上传过程中本地文件可能已被删除
                        File itemFile = new File(requestItem.dbCloud.getLocalFile());
                        // If the file vanished during the upload, the row is dropped and Ok is
                        // returned, so commit is never attempted and the task is not retried.
                        if (!itemFile.exists()) {
                            Log.e("CreateImageItem", "file not exists, delete this item in DB.");
                            CloudUtils.deleteDirty(mContext, requestItem.dbCloud.getId());
                            return CheckResult.GallerySyncResult.Ok;
                        }

                        xiaomiResultJson = commit(account, xiaomiToken,
                                serverid, requestItem);
                        result = CheckResult.checkXMResultCode(mContext, xiaomiResultJson,
                                requestItem);
                        if (result != CheckResult.GallerySyncResult.Ok) {
                            requestItem.commitRetryTimes++;
                            return result;
                        }
                        dataXiaomiObj = xiaomiResultJson.getJSONObject("data");
                    }
                }

            } else {
                // commit reads mUploadResult rather than the request, so the saved result is
                // copied back first.
                mUploadResult = requestItem.uploadResult;
                xiaomiResultJson = commit(account, xiaomiToken,
                        requestItem.serverId, requestItem);
                result = CheckResult.checkXMResultCode(mContext, xiaomiResultJson,
                        requestItem);
                if (result != CheckResult.GallerySyncResult.Ok) {
                    requestItem.commitRetryTimes++;
                    return result;
                }
                Log.d("CreateImageItem", "Just commit image success:" + requestItem.dbCloud.getFileName());
                dataXiaomiObj = xiaomiResultJson.getJSONObject("data");

            }
        } catch (FileNotFoundException e) {
            Log.e("CreateImageItem", "file not found exception, delete this item in DB.");
            CloudUtils.deleteDirty(mContext, requestItem.dbCloud.getId());
            return CheckResult.GallerySyncResult.NotRetryError;
        }


        ContentValues values = new ContentValues();
        // dataXiaomiObj holds the data object from whichever reply ended the path: the create
        // reply when the file already existed, otherwise the commit reply.
        values = CloudUtils.getContentValuesForAll(dataXiaomiObj);
        String localFile = requestItem.dbCloud.getLocalFile();
        // Adds thumbnail columns derived from the local file and the row's sha1. When create ran
        // in this call, getUploadBody has just set that sha1.
        values = CloudUtils.getConvertToThumbnailValues(values, localFile, requestItem.dbCloud.getSha1());
        CloudUtils.updateToLocalDBForSync(values, requestItem.dbCloud);

        //缩略图制作成功，如果这张图不需要再上传，删除待上传目录中的原图
        if (values.containsKey("microthumbfile")
                && values.containsKey("thumbnailFile")
                && localFile.startsWith(CloudUtils.WAIT_UPLOAD_FILE_PATH)
                && !isFileNeedUpload(localFile)) {
            GalleryUtils.deleteFile(localFile);
        }

        Log.d("CreateImageItem", "Create and Upload image success:" + requestItem.dbCloud.getFileName());
        return CheckResult.GallerySyncResult.Ok;

    }

    // 返回服务器反馈的数据集合
    private JSONObject create(Account account, ExtendedAuthToken xiaomiToken, String ckey,
                              RequestItem requestItem) throws NoSuchAlgorithmException, JSONException, IOException,
            IllegalBlockSizeException, BadPaddingException, MiCloudServerException {

        // Group ids 1 and 2 are sent as they are. Any other album must already have a server id,
        // which replaces the row's group id before the body is built; otherwise create returns
        // null.
        if ((requestItem.dbCloud.getGroupId() != 1L && requestItem.dbCloud.getGroupId() != 2L)) {
            String serverGroupId = CloudUtils.getServerIdByLocalId(mContext,
                    requestItem.dbCloud.getLocalGroupId());
            if (TextUtils.isEmpty(serverGroupId)) {
                return null;
            }
            requestItem.dbCloud.setGroupId(Long.valueOf(serverGroupId));
        }

        InputStream uploadFile = new BufferedInputStream(new FileInputStream(
                requestItem.dbCloud.getLocalFile()));
        try {
            JSONObject value = new JSONObject();
            String url = "http://galleryapi.example/mic/gallery/v2/user/" + account.name + "/full";
            // getUploadBody fills value with the block hashes and the row's content, and it sets
            // the row's sha1, so the synced check below sees the new hash.
            if (getUploadBody(uploadFile, requestItem.dbCloud, value)) {
                // Unless localFlag is 8, a file whose name and sha1 are already synced counts as a
                // duplicate. Its row is deleted and null is returned without posting.
                if (requestItem.dbCloud.getLocalFlag() != 8
                        && CloudUtils.isFileNameAndSha1Synced(requestItem.dbCloud.getFileName(), requestItem.dbCloud.getSha1())) {
                    Log.d("CreateImageItem", "delete dirty, dbcloud flag:" + requestItem.dbCloud.getLocalFlag()
                            + ", fileName:" + requestItem.dbCloud.getFileName() + ", sha1:" + requestItem.dbCloud.getSha1());
                    CloudUtils.deleteDirty(mContext, requestItem.dbCloud.getId());
                } else {
                    uploadFile.close();
                    return CloudUtils.postToXiaomi(mContext, null, url,
                            value, account, xiaomiToken, requestItem.createRetryTimes,
                            requestItem.needReRequest);
                }
            }
            // Reached after a duplicate delete or when the body could not be built.
            return null;
        } finally {
            uploadFile.close();
        }
    }


    /**
     * Parses the kss field of the create reply into upload info. It then uploads the file through
     * an HttpClient-based uploader using the current network state, and keeps the uploader's
     * commit info in mUploadResult for commit.
     */
    private KssDef.KssAPIResult KSSUpload(JSONObject xiaomiData, String file, String uploaduniqueID)
            throws Exception {
        KssUpload manager = null;

        InputStream uploadFile = null;
        RequestUploadParse requstParse = null;
        // Error is the default, so a FileExisted reply, which skips the upload, is reported as a
        // failure.
        KssDef.KssAPIResult uploadState = KssDef.KssAPIResult.Error;
        long start = System.currentTimeMillis();
        try {
            uploadFile = new BufferedInputStream(new FileInputStream(file));

            requstParse = new RequestUploadParse();

            requstParse.parseRequestUploadInfo(xiaomiData.getString("kss"));

            KssUpload.RequestUploadInfo.RequestUploadState requestState = requstParse
                    .getRequestUploadState();
            if (requestState == KssUpload.RequestUploadInfo.RequestUploadState.FileExisted) {
                Log.e("CreateImageItem", "create should not return kss_file_existed");
            } else {
                manager = new HttpClientUpload(NetworkUtils.getHttpClient(),
                        GallerySyncAdapter.sUploadProxyHelper);
                KssDef.NetState netState = CloudUtils.getNetState(mContext);
                manager.init(requstParse, this, netState);
                uploadState = manager.upload(uploadFile);
                mUploadResult = manager.getCommitInfo();
            }
        } finally {
            if (uploadFile != null) {
                uploadFile.close();
            }
            // terminal runs on the uploader whenever one was created, even if upload threw.
            if (manager != null) {
                manager.terminal();
            }
        }
        return uploadState;
    }

    /**
     * Written by KSSUpload or restored in execute, and read by commit. It holds the upload that
     * commit will confirm.
     */
    private KssUpload.UploadResult mUploadResult;

    // 返回服务器反馈的数据集合
    private JSONObject commit(Account account, ExtendedAuthToken xiaomiToken, String serverId,
                              RequestItem requestItem) throws JSONException, IOException, IllegalBlockSizeException,
            BadPaddingException, MiCloudServerException {

        // Each block's commit meta becomes an object with a commit_meta field, kept in block
        // order. One empty block meta, an empty file meta or zero blocks makes commit return null
        // without sending a request.
        if (mUploadResult != null) {
            JSONArray commitMetas = new JSONArray();
            for (int i = 0; i < mUploadResult.getBlockCount(); i++) {
                if (TextUtils.isEmpty(mUploadResult.getBlockCommitMeta(i))) {
                    Log.e("CreateImageItem", "commit meta (" + i + ") is null.");
                    return null;
                }
                JSONObject mCommitMetasBlockValue = new JSONObject().put("commit_meta",
                        mUploadResult.getBlockCommitMeta(i));
                commitMetas.put(mCommitMetasBlockValue);
            }

            if (TextUtils.isEmpty(mUploadResult.getFileMeta())) {
                Log.e("CreateImageItem", "file meta is null.");
                return null;
            }

            if (commitMetas.length() == 0) {
                Log.e("CreateImageItem", "commit metas is empty.");
                return null;
            }

            JSONObject mKssValue = new JSONObject()
                    .put("file_meta", mUploadResult.getFileMeta())
                    .put("commit_metas", commitMetas);

            JSONObject value = new JSONObject().put("kss", mKssValue);
            // The commit posts to the server id's storage endpoint and is counted against
            // commitRetryTimes, not createRetryTimes.
            String url = "http://galleryapi.example/mic/gallery/v2/user/" + account.name + "/full/"
                    + serverId + "/storage";

            return CloudUtils
                    .postToXiaomi(mContext, null, url, value, account,
                            xiaomiToken, requestItem.commitRetryTimes,
                            requestItem.needReRequest);
        } else {
            Log.e("CreateImageItem", "UploadResult is null.");
            return null;
        }
    }

    private static boolean getUploadBody(InputStream source, DBCloud dbCloud,
                                         JSONObject putValue) throws NoSuchAlgorithmException,
            IOException, JSONException {
        // Reads the stream in chunks of KssDef.CHUNKSIZE_MIN bytes and groups them into blocks,
        // recording each block's sha1, md5 and size. A third digest covers the whole file.
        JSONArray blockInfos = new JSONArray();
        MessageDigest blocksha1 = MessageDigest.getInstance("SHA1");
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        MessageDigest filesha1 = MessageDigest.getInstance("SHA1");
        boolean ret = true;

        int colseSize = KssDef.CHUNKSIZE_MIN;
        byte[] rbuf = new byte[colseSize];
        int nowbolcklen = 0;
        int blocklen = 0;
        boolean endFile = false;
        while (!endFile) {
            nowbolcklen = 0;
            // A read can return fewer bytes than asked, so reading continues until the block
            // reaches BLOCKSIZE or more; a return of 0 or -1 ends the file. Every block except the
            // last therefore holds at least BLOCKSIZE bytes.
            while (nowbolcklen < KssDef.BLOCKSIZE) {
                blocklen = source.read(rbuf, 0, rbuf.length);
                if (blocklen <= 0) {
                    endFile = true;
                    break;
                }
                blocksha1.update(rbuf, 0, blocklen);
                md5.update(rbuf, 0, blocklen);
                filesha1.update(rbuf, 0, blocklen);
                nowbolcklen += blocklen;
            }
            // If the stream ends exactly at a block boundary, the loop stops without adding an
            // empty block.
            if (nowbolcklen == 0) {
                break;
            }
            JSONObject blockInfo = new JSONObject();
            // digest() also resets the block digests, so the next block starts fresh while
            // filesha1 keeps accumulating.
            String sha1value = Encode.byteArrayToHexString(blocksha1.digest());
            String md5value = Encode.byteArrayToHexString(md5.digest());
            if (TextUtils.isEmpty(sha1value) || TextUtils.isEmpty(md5value)) {
                Log.e("CreateImageItem", "blockSHA1String:" + sha1value + " or blockMD5String:"
                        + md5value + " error");
                return false;
            }
            blockInfo.put("sha1", sha1value);
            blockInfo.put("md5", md5value);
            blockInfo.put("size", nowbolcklen);
            blockInfos.put(blockInfo);
        }
        String fileSha1 = Encode.byteArrayToHexString(filesha1.digest());

        // An empty file produces no blocks, and the method returns false without touching putValue
        // or the row's sha1.
        if (blockInfos.length() == 0 || TextUtils.isEmpty(fileSha1)) {
            Log.e("CreateImageItem", "jsonBlockArr:" + blockInfos + " or sha1String:"
                    + fileSha1 + " error.");
            ret = false;
        } else {
            // sha1 is set before content is serialized, so the posted content carries the file
            // hash.
            dbCloud.setSha1(fileSha1);
            putValue.put("block_infos", blockInfos);
            putValue.put("content", dbCloud.toJSONObject());

        }
        return ret;
    }

    /**
     * Returns true when at least one row has localFlag 8 and this path, compared
     * case-insensitively. A null or empty cursor returns false.
     */
    public static boolean isFileNeedUpload(String filepath) {
        Context context = GalleryAppImpl.sGetAndroidContext();
        ContentResolver resolver = context.getContentResolver();
        String selection = "localFile = ?  COLLATE NOCASE  AND localFlag = 8";
        String[] selectionArgs = {filepath};
        Cursor cursor = null;
        try {
            cursor = resolver.query(CloudUtils.getCloudLimit1Uri(), new String[]{"_id"},
                    selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToNext()) {
                return false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }
}
