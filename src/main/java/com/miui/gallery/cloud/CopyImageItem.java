/*
 * Copies a cloud image into another album, either through the server or in the local database
 * only. execute calls copy, which maps the row's local image and album ids to server ids and posts
 * the copy request. A failed result check raises the request's create retry count; a successful
 * one writes the returned content back to the local row. localCopyImage is the local-only path: it
 * inserts a new row for the target album unless an item with the same comparison name is already
 * there.
 */
package com.miui.gallery.cloud;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.miui.gallery.app.Log;
import com.miui.gallery.data.DBCloud;
import com.miui.gallery.util.GalleryUtils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import miui.net.ExtendedAuthToken;
import miui.net.exception.MiCloudServerException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CopyImageItem extends SyncCloudBase {

    public CopyImageItem(Context context, SyncStateManager syncStateManager) {
        super(context, syncStateManager);
    }

    @Override
    public CheckResult.GallerySyncResult execute(Account account, ExtendedAuthToken xiaomiToken, String ckey,
                                     RequestItem requestItem, boolean isBackground) throws Exception {
        CheckResult.GallerySyncResult result;
        long starttime = System.currentTimeMillis();
        JSONObject xiaomiResult = copy(account, xiaomiToken, ckey, requestItem);
        result = CheckResult.checkXMResultCode(mContext, xiaomiResult, requestItem);
        if (result != CheckResult.GallerySyncResult.Ok) {
            // Only createRetryTimes is counted here, and copy passes it to the post helper on the
            // next attempt.
            requestItem.createRetryTimes++;
        } else {
            // A successful reply must carry data.content; getJSONObject throws JSONException if
            // either is missing, and execute passes that exception up.
            JSONObject dataXiaomiObj = xiaomiResult.getJSONObject("data");
            JSONObject contentCopyedJson = dataXiaomiObj.getJSONObject("content");
            ContentValues values = new ContentValues();
            values = CloudUtils.getContentValuesForAll(contentCopyedJson);
            CloudUtils.updateToLocalDBForSync(values, requestItem.dbCloud);
            Log.d("CopyImageItem", "Copy image success:"
                    + requestItem.dbCloud.getFileName());

            result = CheckResult.GallerySyncResult.Ok;
        }
        return result;
    }

    // 返回服务器反馈的数据集合
    private JSONObject copy(Account account, ExtendedAuthToken xiaomiToken, String ckey,
                            RequestItem requestItem) throws NoSuchAlgorithmException, JSONException, IOException,
            IllegalBlockSizeException, BadPaddingException, MiCloudServerException {

        // Both lookups map local ids to server ids. An image or album not yet on the server gives
        // an empty id, and copy returns null without sending a request.
        String serverId = CloudUtils.getServerIdByLocalId(mContext, requestItem.dbCloud.getLocalImageId());
        String copyedGroupId = CloudUtils.getServerIdByLocalId(mContext, requestItem.dbCloud.getLocalGroupId());
        
        // The tag is numeric, so its text is never empty; in practice only the two id lookups can
        // end the method early.
        String copyedTag = String.valueOf(requestItem.dbCloud.getServerTag());
        
        if (TextUtils.isEmpty(serverId) || TextUtils.isEmpty(copyedGroupId)
                || TextUtils.isEmpty(copyedTag)) {
            return null;
        }

        String url = "https://galleryapi.example/mic/gallery/v2/user/" + account.name
                + "/full/image/" + serverId + "/copy";
        // The body holds the whole local row as JSON under content. albumId and tag go separately
        // as parameters encoded with the token's security value.
        JSONObject value = new JSONObject().put("content", requestItem.dbCloud.toJSONObject());
        ArrayList<NameValuePair> parameter = new ArrayList<NameValuePair>();
        parameter.add(new BasicNameValuePair("albumId", NetworkUtils.encodeData(xiaomiToken.security, copyedGroupId)));
        parameter.add(new BasicNameValuePair("tag", NetworkUtils.encodeData(xiaomiToken.security, copyedTag)));
        return CloudUtils.postToXiaomi(mContext, parameter, url,
                value, account, xiaomiToken, requestItem.createRetryTimes,
                requestItem.needReRequest);
    }

    /**
     * 本地同步操作复制图片, 只写数据库
     *
     * @throws JSONException
     */
    public static void localCopyImage(Context context, CloudMediaItem item, String localGroupId) throws JSONException {
        // The duplicate check uses the comparison name within the target album only. A match skips
        // the insert, so repeating the copy does not add a second row.
        DBCloud itemForCompare = CloudUtils.getItemByFileNameInAGroup(context, item.getNameForCompare(), localGroupId);
        if (itemForCompare != null) {
            Log.d("CopyImageItem", "item :" + itemForCompare.getFileName() + " is already exist in localGroup:" + localGroupId + ", need't insert into DB.");
        } else {
            JSONObject value = item.mDBCloud.toJSONObject();
            ContentValues values = CloudUtils.getContentValuesForAll(value);
            // A source that has a server id, or whose localFlag is 0, gives the copy localFlag 6.
            // Otherwise the copy keeps the source's flag and file. For example, a source with no
            // server id and localFlag 7 yields a copy with localFlag 7 and the same localFile.
            if (!TextUtils.isEmpty(item.mDBCloud.getServerId())
                    || item.mDBCloud.getLocalFlag() == 0) {
                values.put("localFlag", 6);
            } else {
                //拷贝图片的时，如果源图片没有上传成功，应该在拷贝图片把localfile的路径赋值给新图片
                values.put("localFlag", item.mDBCloud.getLocalFlag());
                values.put("localFile", item.mDBCloud.getLocalFile());
            }
            CloudUtils.putServerColumnsNull(values);
            // localGroupId names the target album and localImageId records the source row's id.
            // These are the two ids that copy maps to server ids when execute later syncs this
            // row.
            values.put("localGroupId", localGroupId);
            values.put("localImageId", item.mDBCloud.getId());
            // The thumbnail paths are shared with the source instead of being made again.
            values.put("thumbnailFile", item.mDBCloud.getThumbnailFile());
            values.put("microthumbfile", item.mDBCloud.getMicroThumbnailFile());
            GalleryUtils.safeInsert(GalleryCloudUtils.CLOUD_URI, values);
        }
    }
}
