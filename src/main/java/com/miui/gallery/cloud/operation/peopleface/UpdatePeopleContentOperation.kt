/*
 * Sends a people-face album's content (relationship, cluster feature and any linked baby album) to
 * the server, and writes the server's returned record back into the local face-cluster table.
 * buildRequest always sends type, id and eTag. It adds a contentJson parameter only when the
 * request item holds a FaceClusterInfo. onRequestSuccess checks the response record and, for
 * PEOPLE albums, writes it locally only when the eTag check accepts it. onRequestError counts a
 * retry on the item for any result other than OK.
 */
package com.miui.gallery.cloud.operation.peopleface

import android.accounts.Account
import android.content.ContentValues
import android.content.Context
import android.text.TextUtils
import com.miui.gallery.assistant.model.FaceClusterInfo
import com.miui.gallery.base.syncresult.GallerySyncCode
import com.miui.gallery.cloud.HostManager
import com.miui.gallery.cloud.operation.RequestOperationBase
import com.miui.gallery.cloud.peopleface.FaceAlbumUtil
import com.miui.gallery.cloud.peopleface.FaceDataManager
import com.miui.gallery.cloud.peopleface.requestitem.RequestPeopleAlbumItem
import com.miui.gallery.cloud.utils.CloudUtils
import com.miui.gallery.data.local.DBItem
import com.miui.gallery.data.remote.RequestItemBase
import com.miui.gallery.provider.FaceManager
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.util.GsonUtils
import com.miui.gallery.util.SyncLogger
import org.apache.http.NameValuePair
import org.apache.http.message.BasicNameValuePair
import org.json.JSONException
import org.json.JSONObject

class UpdatePeopleContentOperation(context: Context, type: String?) : FaceRequestOperationBase(context, type) {
        override fun buildRequest(account: Account?, request: RequestItemBase?): RequestOperationBase.Request {
                // The cast throws ClassCastException for any other RequestItemBase subtype, so
                // callers must pass a RequestPeopleAlbumItem.
                val requestItem: RequestPeopleAlbumItem = request as RequestPeopleAlbumItem
                val builder: RequestOperationBase.Request.Builder =
                    RequestOperationBase.Request.Builder()
                        .setMethod(2)
                        .setUrl(HostManager.PeopleFace.getAlbumContentUpdateUrl())
                // Capacity 3 covers the fixed parameters; adding contentJson makes a fourth, and
                // the list simply grows.
                val params: MutableList<NameValuePair> =
                    ArrayList(3)
                params.add(BasicNameValuePair("type", mType))
                params.add(BasicNameValuePair("id", requestItem.getAlbumServerId()))
                // The eTag is looked up from the album's local id and this operation's type rather
                // than read from the request item.
                params.add(
                    BasicNameValuePair(
                        "eTag",
                        RequestPeopleAlbumItem.getAlbumServerTAG(requestItem.getAlbumLocalId(), mType)
                    )
                )
                val dbItem: DBItem? = requestItem.mItem
                // When mItem is null or not a FaceClusterInfo, the request carries only type, id
                // and eTag, with no contentJson.
                if (dbItem is FaceClusterInfo) {
                        val faceClusterInfo: FaceClusterInfo = dbItem
                        val contentJsonObject = JSONObject()
                        val peopleInfoJsonObject = JSONObject()
                        val relationShipJsonObject = JSONObject()
                        relationShipJsonObject.put("relationType", faceClusterInfo.getRelationType())
                        relationShipJsonObject.put("relationText", faceClusterInfo.getRelationText())
                        peopleInfoJsonObject.put("relationShip", relationShipJsonObject)
                        // peopleInfo is nested as a real JSON object, while peopleFeature and
                        // babyAlbum below are put as already-serialized strings, e.g.
                        // {"peopleInfo":{"relationShip":{...}},"peopleFeature":"{\"clusterCenter\":...,\"version\":...}"}.
                        contentJsonObject.put("peopleInfo", peopleInfoJsonObject)
                        val peopleFeatureJsonObject = JSONObject()
                        // The cluster center is turned into a string by Gson first, so it ends up
                        // as a string inside the peopleFeature string.
                        peopleFeatureJsonObject.put("clusterCenter", GsonUtils.toString(faceClusterInfo.getClusterCenter()))
                        peopleFeatureJsonObject.put("version", faceClusterInfo.getVersion())
                        contentJsonObject.put("peopleFeature", peopleFeatureJsonObject.toString())
                        // The baby-album lookup needs a server cluster id, so a cluster with no
                        // server id is never linked.
                        if (!TextUtils.isEmpty(faceClusterInfo.getServerClusterId())) {
                                // A missing album or a null mAlbumServerId becomes 0, and the
                                // check below treats that as no link, so no babyAlbum key is
                                // written.
                                val relatedAlbumId: Long =
                                    FaceManager.queryBabyAlbumServerIdByPeopleId(faceClusterInfo.getServerClusterId())?.mAlbumServerId ?: 0
                                if (relatedAlbumId > 0) {
                                        val babyAlbumObject = JSONObject()
                                        babyAlbumObject.put("autoUpdate", true)
                                        babyAlbumObject.put("albumId", relatedAlbumId)
                                        contentJsonObject.put("babyAlbum", babyAlbumObject.toString())
                                }
                        }
                        params.add(BasicNameValuePair("contentJson", contentJsonObject.toString()))
                }
                builder.setParams(params)
                // Retry count and re-request flag come from the item, so retry behaviour is
                // decided per request item.
                builder.setRetryTimes(requestItem.createRetryTimes)
                builder.setNeedReRequest(requestItem.needReRequest)
                return builder.build()
        }

        @Throws(JSONException::class)
        override fun onRequestSuccess(request: RequestItemBase?, responseJson: JSONObject) {
                // optJSONObject gives null both when "record" is missing and when it is not an
                // object; both cases are logged and dropped.
                val recordObject: JSONObject? = responseJson.optJSONObject("record")
                if (recordObject == null) {
                        SyncLogger.e(TAG, "response record error")
                        return
                }
                // Checking first keeps getString below from throwing on a record that has no type.
                if (!recordObject.has("type")) {
                        SyncLogger.e(TAG, "invalid album type")
                        return
                }
                val albumType: String = recordObject.getString("type")
                val remoteAlbum: RequestPeopleAlbumItem = request as RequestPeopleAlbumItem
                // The values are built from the whole record before the type branch, but only the
                // PEOPLE branch uses them.
                val values: ContentValues = FaceAlbumUtil.getContentValuesForPeopleFace(recordObject)
                if (TextUtils.equals(
                        "PEOPLE",
                        albumType
                    )
                ) {
                        // If the eTag check says local data is newer, the response is dropped and
                        // no local row changes.
                        if (!FaceDataManager.checkPeopleETagByLocalId(recordObject, remoteAlbum)) {
                                SyncLogger.e(
                                    tag,
                                    "response Local data is newer than server data, ignore it."
                                )
                                return
                        }
                        // getLong throws JSONException when eTag is missing or not numeric, and
                        // the exception leaves this method as declared. These puts come after the
                        // record values, so they replace any keys with the same names.
                        values.put("eTag", recordObject.getLong("eTag"))
                        values.put("localFlag", Integer.valueOf(2))
                        // The row to update is chosen by the request item's album id, not by
                        // anything in the response.
                        CloudUtils.updateToLocalDBForSync(
                            GalleryContract.FaceClusterInfo.FACE_CLUSTER_INFO_URI,
                            values,
                            remoteAlbum.getAlbumId()
                        )
                } else if (TextUtils.equals(
                        "PEOPLE_GROUP",
                        albumType
                    )
                ) {
                }
                SyncLogger.d(TAG, "update info success: %s", remoteAlbum.getAlbumName())
                SyncLogger.d(TAG, "update info success: %s", remoteAlbum.getAlbumName())
        }

        public override fun onRequestError(
            errorCode: GallerySyncCode?,
            request: RequestItemBase?,
            responseJson: JSONObject?
        ) {
                // A non-OK code with a null request throws NullPointerException at the !! below.
                if (errorCode != GallerySyncCode.OK) {
                        SyncLogger.e(TAG, "request error: $errorCode")
                        request!!.otherRetryTimes++
                }
        }

        companion object {
                private const val TAG = "UpdatePeopleContentOperation"
        }
}
