/*
 * Chooses a cover face for every face cluster by scoring each face in it and writing the best
 * face's id into the cluster's coverServerId. processInternal reads all cluster rows through
 * getUnProcessedFaceCluster and hands each to calculateImageCoverScore, which queries that
 * cluster's faces, scores them with calculateInternal, sorts them and updates the cluster row. The
 * job needs charging and an idle device, needs no network, and uses micro-size image downloads.
 */
package com.miui.gallery.assistant.process

import android.app.job.JobInfo
import android.content.ContentValues
import android.text.TextUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.provider.GalleryContract.FaceClusterInfo
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.util.SafeDBUtil
import org.json.JSONObject
import kotlin.math.abs

class ExistImageCoverSelectTask(type: Int)
    : BaseImageTask(type) {

    override fun process(task: JSONObject): Boolean {
        processInternal(type, 100);
        return false;
    }

    override fun onGetImageDownloadType(): DownloadType {
        return DownloadType.MICRO
    }

    override fun requireCharging(): Boolean {
        return true
    }

    override fun requireDeviceIdle(): Boolean {
        return true;
    }

    override fun getNetworkType(): Int {
        return JobInfo.NETWORK_TYPE_NONE;
    }

    fun processInternal(type: Int, limit: Int) {
        val clusterItems = getUnProcessedFaceCluster();
        clusterItems.forEach {
            calculateImageCoverScore(it);
        }
    }

    fun getUnProcessedFaceCluster(): List<FaceClusterItem> {
        return SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), FaceClusterInfo.FACE_CLUSTER_INFO_ALL_URI,
                arrayOf("_id", "clusterId", "coverServerId"),
                null, null, null) { it ->
            val clusterList = ArrayList<FaceClusterItem>();
            if (it != null && it.moveToFirst()) {
                do {
                    // A null coverServerId becomes an empty string, so faceCoverId is never null.
                    val faceClusterItem = FaceClusterItem(it.getInt(0), it.getLong(1), it.getString(2) ?: "");
                    clusterList.add(faceClusterItem);
                } while (it.moveToNext());
            }
            clusterList;
        }
    }

    fun calculateImageCoverScore(clusterItem: FaceClusterItem) {
        // Columns are read by index 0 to 5 in this projection's order, and only faces whose
        // groupId equals the cluster's clusterId are returned.
        val faceInfoList = SafeDBUtil.safeQuery(GalleryApp.sGetAndroidContext(), FaceClusterInfo.FACE_SCORE_URI,
                arrayOf("faceId, groupId, temp_face.mediaId, angle, smile, score"),
                "groupId=${clusterItem.clusterId}", null, null) { it ->
            val faceInfoList = ArrayList<FaceInfoItem>();
            if (it != null && it.moveToFirst()) {
                do {
                    val faceInfo = FaceInfoItem(it.getString(0), it.getLong(1), it.getInt(2),
                            it.getString(3) ?: "", it.getInt(4), it.getFloat(5));
                    // Each face is scored while its cursor row is current, so the sort below needs
                    // no further lookups.
                    faceInfo.coverScore = calculateInternal(faceInfo.angle, faceInfo.smile, faceInfo.score);
                    faceInfoList.add(faceInfo);
                } while (it.moveToNext());
            }
            faceInfoList;
        } as ArrayList<FaceInfoItem>;
        if (faceInfoList.size > 1) {
            // The sort is stable, so faces with equal scores keep their query order and the first
            // of them wins.
            faceInfoList.sortByDescending { it.coverScore };
        }
        // A cluster with no faces keeps its existing coverServerId.
        if (faceInfoList.size > 0) {
            clusterItem.faceCoverId = faceInfoList.get(0).faceId;
            val value = ContentValues();
            value.put("coverServerId", clusterItem.faceCoverId);
            SafeDBUtil.safeUpdate(GalleryApp.sGetAndroidContext(), FaceClusterInfo.FACE_CLUSTER_INFO_URI,
                    value, "clusterId = ${clusterItem.clusterId}", null);
        }
    }

    /**
     * With angle "[10,-20,30]", smile 1 and score 50, the result is (80 + 70 + 150) * 1.2 + 50 +
     * 0.8 = 410.8.
     */
    fun calculateInternal(angle: String, smile: Int, score: Float): Float {
        // Angle strings that are empty or two characters or shorter score 0.
        if (!TextUtils.isEmpty(angle) && angle.length > 2) {
            // Drop the enclosing first and last characters, then split the three angle values
            val angleInfo = angle.substring(1, angle.length - 1).split(",")
            return (((90 - abs(angleInfo[0].toFloat())) + (90 - abs(angleInfo[1].toFloat())) +
                            (180 - abs(angleInfo[2].toFloat()))) * 1.2 + 1 * score + smile * 0.8).toFloat();
        }
        return 0f;
    }

    /**
     * faceCoverId is overwritten with the winning faceId before the update.
     */
    data class FaceClusterItem(val id: Int, val clusterId: Long, var faceCoverId: String) {
    }

    /**
     * coverScore defaults to 0 until calculateImageCoverScore fills it in.
     */
    data class FaceInfoItem(val faceId: String, val groupId: Long, val mediaId: Int,
                               val angle: String, val smile: Int, val score: Float, var coverScore: Float = 0f) {
    }
}
