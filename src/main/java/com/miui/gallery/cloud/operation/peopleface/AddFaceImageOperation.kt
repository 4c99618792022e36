/*
 * Sends a request that adds one media item to a face cluster on the server, then writes the
 * server's reply into the local face tables. The sync framework calls onPreRequest first, which
 * rejects any item that is not a RequestFaceImageItem. buildRequest then turns the item into a
 * request, and onRequestSuccess or onRequestError handles the reply. The item's createRetryTimes
 * is shared state: onRequestError raises it on each failed reply, and buildRequest passes it on as
 * the retry count of the next request.
 */
package com.miui.gallery.cloud.operation.peopleface

import android.accounts.Account
import android.content.ContentValues
import android.content.Context
import android.text.TextUtils

import com.miui.gallery.base.syncresult.GallerySyncCode
import com.miui.gallery.cloud.HostManager
import com.miui.gallery.cloud.operation.RequestOperationBase
import com.miui.gallery.cloud.peopleface.requestitem.RequestFaceImageItem
import com.miui.gallery.cloud.utils.CloudUtils
import com.miui.gallery.data.remote.RequestItemBase
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.util.SyncLogger

import java.util.ArrayList

import org.apache.http.message.BasicNameValuePair
import org.json.JSONException
import org.json.JSONObject

class AddFaceImageOperation(mContext: Context?, mPeopleType: String?) : FaceRequestOperationBase(mContext, mPeopleType) {

    /**
     * A wrong item type gets NOT_RETRY_ERROR. The other methods cast to RequestFaceImageItem
     * without checking again.
     */
    override fun onPreRequest(requestItemBase: RequestItemBase?): GallerySyncCode {
        if (requestItemBase !is RequestFaceImageItem) {
            SyncLogger.e(TAG, "item is not instanceof RequestFaceImageItem.")
            return GallerySyncCode.NOT_RETRY_ERROR
        }
        return super.onPreRequest(requestItemBase)
    }

    override fun buildRequest(account: Account?, requestItemBase: RequestItemBase?): RequestOperationBase.Request {
        val addImageItem = requestItemBase as RequestFaceImageItem
        val url: String = HostManager.PeopleFace.getAddPeopleImageUrl()
        val params = ArrayList<BasicNameValuePair>()
        // The params name the target: the fixed type PEOPLE_MEDIA, the cluster's server id as id,
        // and the media item's server id as mediaId.
        params.add(BasicNameValuePair("type", "PEOPLE_MEDIA"))
        params.add(BasicNameValuePair("id", addImageItem.faceClusterServerId))
        params.add(BasicNameValuePair("mediaId", addImageItem.serverId))
        return RequestOperationBase.Request.Builder()
                .setMethod(2)
                .setUrl(url)
                .setParams(params)
                .setRetryTimes(addImageItem.createRetryTimes)
                .setNeedReRequest(addImageItem.needReRequest).build()
    }

    @Throws(JSONException::class)
    override fun onRequestSuccess(requestItemBase: RequestItemBase?, json: JSONObject?) {
        val addImageItem = requestItemBase as RequestFaceImageItem
        val record = json!!.optJSONObject("record")
        // A reply record without a type is logged and ignored, so no local row changes.
        if (!record.has("type")) {
            SyncLogger.e(TAG, "invalid album type")
            return
        }
        val type = record.getString("type")
        val cv = ContentValues()
        // When the reply carries a mediaId, it is stored as the row's serverId. The row itself is
        // found by the item's serverId and groupId.
        if (record.has("mediaId")) {
            cv.put("serverId", record.getString("mediaId"))
        }
        // The reply's type chooses the table. PEOPLE_MEDIA sets faceFlag to 2 in face info, and
        // PEOPLE_GROUP sets localFlag to 2 in group image info. Any other type writes nothing but
        // still logs success.
        if (TextUtils.equals("PEOPLE_MEDIA", type)) {
            cv.put("faceFlag", 2)
            CloudUtils.updateToFaceInfoDBForAddItem(GalleryContract.FaceInfo.FACE_INFO_URI, cv, addImageItem.serverId, addImageItem.groupId)
        } else if (TextUtils.equals("PEOPLE_GROUP", type)) {
            cv.put("localFlag", 2)
            CloudUtils.updateToGroupImageInfoDBForAddItem(GalleryContract.GroupImageInfo.GROUPS_IMAGE_URI, cv, addImageItem.getServerId(), addImageItem.getGroupId())
        }
        SyncLogger.d(TAG, "add people success: %s", addImageItem.groupId)
    }

    override fun onRequestError(result: GallerySyncCode?, requestItemBase: RequestItemBase?, json: JSONObject?) {
        if (result != GallerySyncCode.OK) {
            SyncLogger.e(tag, "request error: $result")
            requestItemBase!!.createRetryTimes += 1
        }
    }

    companion object {
        private const val TAG: String = "AddFaceImageOperation"
    }

}
