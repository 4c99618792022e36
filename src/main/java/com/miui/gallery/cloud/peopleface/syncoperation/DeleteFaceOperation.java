/*
 * Deletes a face record on the cloud server and applies the result to the local people-face table.
 * execute logs the start and calls deleteFaceOnServer, which posts to the face delete URL built
 * from the face's server id. It then maps the JSON reply through CheckResult.checkXMResultCode. On
 * success it writes the returned record locally, matched by its server cluster id. Any other
 * result raises the item's otherRetryTimes, which the next post passes along.
 */
package com.miui.gallery.cloud.peopleface.syncoperation;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;

import com.miui.gallery.cloud.CheckResult;
import com.miui.gallery.cloud.CloudUtils;
import com.miui.gallery.base.syncresult.GalleryExtendedAuthToken;
import com.miui.gallery.cloud.GalleryMiCloudServerException;
import com.miui.gallery.cloud.HostManager;
import com.miui.gallery.data.remote.RequestItemBase;
import com.miui.gallery.cloud.RequestOperationBase;
import com.miui.gallery.cloud.peopleface.FaceAlbumUtil;
import com.miui.gallery.cloud.peopleface.FaceDataManager;
import com.miui.gallery.cloud.peopleface.RequestFaceItem;
import com.miui.gallery.util.Log2File;

import java.io.IOException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFaceOperation extends RequestOperationBase{
    private static final String TAG = "DeleteFaceOperation";

    public DeleteFaceOperation(Context context) {
        super(context);
    }

    @Override
    public CheckResult.GallerySyncResult execute(Account account, GalleryExtendedAuthToken authToken,
                                           String ckey, RequestItemBase requestItemBase)
            throws Exception {

        if (Log2File.getInstance().canLog()) {
            Log2File.getInstance().flushLog(TAG, "delete face begin:", null);
        }
        // Callers must pass a RequestFaceItem; for any other RequestItemBase this cast throws
        // ClassCastException before any request is made.
        RequestFaceItem requestFaceItem = (RequestFaceItem)requestItemBase;
        JSONObject json = deleteFaceOnServer(this.mContext, account, authToken, requestFaceItem, ckey);
        CheckResult.GallerySyncResult ret = CheckResult.checkXMResultCode(json, requestFaceItem, null);

        //delete item in local db and increase retry times
        if (ret == CheckResult.GallerySyncResult.Ok || ret == CheckResult.GallerySyncResult.AlbumNotExist) {
            // AlbumNotExist is handled exactly like Ok. In both cases the reply's data.record
            // object is converted to column values and applied locally, and the method then
            // reports Ok to its caller.
            ContentValues values = new ContentValues();
            values = FaceAlbumUtil.getContentValuesForPeopleFace(json.getJSONObject("data").getJSONObject("record"));
            // the people table keeps a person's server id as serverClusterId
            CloudUtils.updateToPeopleFaceDBForDeleteItem(FaceDataManager.PEOPLE_FACE_URI,
                    values, values.getAsString("serverClusterId"));

            if (Log2File.getInstance().canLog()) {
                Log2File.getInstance().flushLog(TAG, "Delete face success:" + requestFaceItem.face.peopleName +
                        ", serverid:" + requestFaceItem.face.serverId, null);
            }
            ret = CheckResult.GallerySyncResult.Ok;
        } else {
            // On any other result the local row is left unchanged. The raised counter is sent as
            // the retry count on the next deleteFaceOnServer call for this item.
            requestFaceItem.otherRetryTimes++;
        }
        return  ret;
    }


    /**
     * Returns the raw JSON reply without inspecting it, leaving result checking to execute. It is
     * static and reads only its arguments, so it can be called without an operation instance.
     */
    public static JSONObject deleteFaceOnServer(Context context, Account account, GalleryExtendedAuthToken authToken,
                                                RequestFaceItem requestFaceItem, String ckey)
        throws ClientProtocolException, IOException, JSONException, IllegalBlockSizeException, BadPaddingException,
        GalleryMiCloudServerException{
        String deleteGroupUrl = HostManager.PeopleFace.getFaceDeleteUrl(requestFaceItem.face.serverId);
        // The item's current otherRetryTimes goes with the request, so each failed attempt in
        // execute changes what the next call sends.
        JSONObject json = CloudUtils.postToXiaomi(deleteGroupUrl, null,
                null, account, authToken, requestFaceItem.otherRetryTimes,
                false);
        return json;
    }
}
