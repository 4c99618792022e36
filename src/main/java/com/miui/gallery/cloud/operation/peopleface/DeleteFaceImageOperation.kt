/*
 * Sends a request that removes one media item from a face cluster on the server, then updates the
 * local face info table to match. onPreRequest rejects items that are not RequestFaceImageItem.
 * buildRequest sends the same three params as the add operation, but to the remove URL, and
 * onRequestSuccess or onRequestError handles the reply. A failed reply raises the item's
 * createRetryTimes, which the next buildRequest passes on as the retry count.
 */
package com.miui.gallery.cloud.operation.peopleface

import android.accounts.Account
import android.content.ContentValues
import android.content.Context
import android.text.TextUtils

import com.miui.gallery.GalleryApp
import com.miui.gallery.base.syncresult.GallerySyncCode
import com.miui.gallery.cloud.HostManager
import com.miui.gallery.cloud.operation.RequestOperationBase
import com.miui.gallery.cloud.peopleface.FaceDataManager
import com.miui.gallery.cloud.peopleface.requestitem.RequestFaceImageItem
import com.miui.gallery.data.remote.RequestItemBase
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.util.SafeDBUtil
import com.miui.gallery.util.SyncLogger
import com.miui.gallery.util.logger.DefaultLogger

import java.util.ArrayList

import org.apache.http.message.BasicNameValuePair
import org.json.JSONException
import org.json.JSONObject

class DeleteFaceImageOperation(context: Context, mPeopleType: String?) : FaceRequestOperationBase(context, mPeopleType) {

    /**
     * A wrong item type gets NOT_RETRY_ERROR. buildRequest and onRequestSuccess cast to
     * RequestFaceImageItem without a check of their own.
     */
    override fun onPreRequest(requestItemBase: RequestItemBase?): GallerySyncCode {
        if (requestItemBase !is RequestFaceImageItem) {
            SyncLogger.e(TAG, "item is not instanceof RequestFaceItem.")
            return GallerySyncCode.NOT_RETRY_ERROR
        }
        return super.onPreRequest(requestItemBase)
    }

    override fun buildRequest(account: Account?, requestItemBase: RequestItemBase?): RequestOperationBase.Request {
        val deleteImageItem = requestItemBase as RequestFaceImageItem
        val url: String = HostManager.PeopleFace.getFaceImageRemoveUrl()
        val params = ArrayList<BasicNameValuePair>()
        params.add(BasicNameValuePair("type", "PEOPLE_MEDIA"))
        params.add(BasicNameValuePair("id", deleteImageItem.faceClusterServerId))
        params.add(BasicNameValuePair("mediaId", deleteImageItem.serverId))
        return RequestOperationBase.Request.Builder()
                .setMethod(2)
                .setUrl(url)
                .setParams(params)
                .setRetryTimes(deleteImageItem.createRetryTimes)
                .setNeedReRequest(deleteImageItem.needReRequest).build()
    }

    @Throws(JSONException::class)
    override fun onRequestSuccess(requestItemBase: RequestItemBase?, json: JSONObject?) {
        val deleteImageItem = requestItemBase as RequestFaceImageItem
        val record = json!!.optJSONObject("record")
        // If the reply record has no type, nothing local changes.
        if (!record.has("type")) {
            SyncLogger.e(TAG, "invalid album type")
            return
        }
        val type = record.getString("type")
        // Only a PEOPLE_MEDIA reply touches the database. Any other type goes straight to the
        // success log.
        if (TextUtils.equals("PEOPLE_MEDIA", type)) {
            // Rows matched by serverId and groupId are kept or removed according to the item's
            // localFlag. At 8 they get faceFlag 512, and the log shows the update's return value.
            // At any other value they are deleted through SafeDBUtil.
            if (deleteImageItem.localFlag == 8) {
                val selection = " serverId = ? AND groupId = ?"
                val selectionArgs = arrayOf("${deleteImageItem.serverId}", "${deleteImageItem.groupId}")
                val values = ContentValues()
                values.put("faceFlag", 512)
                DefaultLogger.d(TAG, "remove people success: %s groupId= %s serverId= %s", FaceDataManager.safeUpdateFaceInfo(values, selection, selectionArgs), deleteImageItem.groupId, deleteImageItem.serverId)
            } else {
                SafeDBUtil.safeDelete(GalleryApp.sGetAndroidContext(), GalleryContract.FaceInfo.FACE_INFO_URI, " serverId = ? AND groupId = ?", arrayOf("${deleteImageItem.serverId}", "${deleteImageItem.groupId}"));
            }
        }
        SyncLogger.d(TAG, "delete people success: %s", deleteImageItem.serverId)
    }

    override fun onRequestError(result: GallerySyncCode?, requestItemBase: RequestItemBase?, json: JSONObject?) {
        if (result != GallerySyncCode.OK) {
            SyncLogger.e(tag, "request error: $result")
            // Any result other than OK counts as a failed try. The item must be non-null here,
            // because !! throws otherwise.
            requestItemBase!!.createRetryTimes += 1
        }
    }

    companion object {
        private const val TAG = "AddFaceImageOperation"
    }

}
