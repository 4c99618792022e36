/*
 * Marks a person as ignored on the cloud server and stores the server's resulting record in the
 * local people-face table. execute returns NotRetryError for any item that is not a
 * RequestFaceItem. Otherwise ignore either posts to the people ignore URL or, when the face has no
 * server id, only updates the local row and returns null. The reply is mapped by
 * CheckResult.checkXMResultCode. Ok writes data.record to the local row matched by its _id, and
 * any other result increments createRetryTimes, which the next post sends.
 */
package com.miui.gallery.cloud.peopleface.syncoperation;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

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
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.json.JSONException;
import org.json.JSONObject;

public class IgnorePeopleOperation extends RequestOperationBase {
    private static final String TAG = "IgnorePeopleOperation";

    public IgnorePeopleOperation(Context context) {
        super(context);
    }

    @Override
    public CheckResult.GallerySyncResult execute(Account account, GalleryExtendedAuthToken authToken,
            String ckey, RequestItemBase requestItemBase)
            throws Exception {
        // A wrong item type yields a result value here rather than the ClassCastException an
        // unchecked cast would throw.
        if (!(requestItemBase instanceof RequestFaceItem)) {
            return CheckResult.GallerySyncResult.NotRetryError;
        }
        if (Log2File.getInstance().canLog()) {
            Log2File.getInstance().flushLog(TAG, "ignore people begin:", null);
        }
        RequestFaceItem requestFaceItem = (RequestFaceItem) requestItemBase;
        JSONObject json = ignore(account, authToken, ckey, requestFaceItem);
        // When ignore sent no request because the server id was empty, the null it returned is
        // what checkXMResultCode receives here.
        CheckResult.GallerySyncResult ret = CheckResult.checkXMResultCode(json, requestFaceItem, null);

        if (ret != CheckResult.GallerySyncResult.Ok) {
            // The counter raised here is the one ignore passes to postToXiaomi, so the next
            // attempt reports the higher count.
            requestFaceItem.createRetryTimes++;
        } else {
            ContentValues values;
            values = FaceAlbumUtil.getContentValuesForPeopleFace( json.getJSONObject( "data" ).getJSONObject(
                    "record" ) );
            // This update is matched by the local _id, whereas DeleteFaceOperation matches its
            // update by the server cluster id taken from the reply.
            CloudUtils.updateToLocalDBForSync( FaceDataManager.PEOPLE_FACE_URI,
                    values, requestFaceItem.face._id );

            if (Log2File.getInstance().canLog()) {
                Log2File.getInstance().flushLog(TAG, "ignore people success:" + requestFaceItem.face.peopleName, null);
            }
            ret = CheckResult.GallerySyncResult.Ok;
        }
        return  ret;
    }

    /**
     * Returns the server's JSON reply, or null when no request is sent.
     */
    private JSONObject ignore(Account account, GalleryExtendedAuthToken authToken, String ckey,
            RequestFaceItem requestFaceItem) throws
            NoSuchAlgorithmException, JSONException, IOException, IllegalBlockSizeException,
            BadPaddingException, GalleryMiCloudServerException {
        JSONObject ignoreResultJson = null;
        // With a null or empty serverId no ignore URL can be built. Only the local row is updated,
        // with null values, and the null result flows back to execute.
        if (TextUtils.isEmpty( requestFaceItem.face.serverId )) {
            CloudUtils.updateToLocalDBForSync( FaceDataManager.PEOPLE_FACE_URI,
                    null, requestFaceItem.face._id );
        } else {
            String ignoreGroupUrl = HostManager.PeopleFace
                    .getPeopleIgnoreUrl(requestFaceItem.face.serverId);
            // The retry count sent is createRetryTimes, the counter execute raises on failure, and
            // needReRequest is passed through as the item holds it.
            ignoreResultJson = CloudUtils.
                postToXiaomi( ignoreGroupUrl, null,
                    null, account, authToken,
                    requestFaceItem.createRetryTimes, requestFaceItem.needReRequest);
        }
        return ignoreResultJson;
    }
}
