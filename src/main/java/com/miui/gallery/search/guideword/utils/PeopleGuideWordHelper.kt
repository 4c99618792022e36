/*
 * Finds named people and caches, for each face name, the media ids of that person's faces.
 * getAllAvailablePeople reads face clusters, skips blank names, queries FaceInfo rows by cluster
 * group id and caches ids for each name with faces. getMediaListByPeopleName serves from the
 * cache. On a miss it calls queryOnePeopleInfo, which asks FaceDataManager by name and caches any
 * non-empty result.
 */
package com.miui.gallery.search.guideword.utils

import android.text.TextUtils
import com.miui.gallery.GalleryApp
import com.miui.gallery.assistant.model.FaceInfo
import com.miui.gallery.card.ui.mediaCollection.PeopleDBUtils
import com.miui.gallery.cloud.peopleface.FaceDataManager
import com.miui.gallery.dao.GalleryEntityManager

class PeopleGuideWordHelper {
    companion object {
        /**
         * key：人脸名称
         * value：人脸名称对应的所有媒体id列表
         */
        private val peopleMediaListCache = mutableMapOf<String, ArrayList<String>>()

        fun getMediaListByPeopleName(peopleName: String): ArrayList<String>? {
            var mediaIds = peopleMediaListCache[peopleName]
            // An empty cached list counts as a miss and triggers a new query.
            if(mediaIds != null && !mediaIds.isEmpty()){
                return mediaIds
            }
            mediaIds = queryOnePeopleInfo(peopleName)
            return mediaIds
        }

        fun queryOnePeopleInfo(peopleName: String): ArrayList<String>{
            val result = arrayListOf<String>()
            val faceInfoListByName = FaceDataManager.getFaceInfoListByName(peopleName)
            // An empty lookup returns before caching, so it is retried on every call.
            if(faceInfoListByName.isNullOrEmpty()){
                return result
            }
            faceInfoListByName.forEach {
                result.add(it.mediaId.toString())
            }
            peopleMediaListCache[peopleName] = result
            return result
        }

        fun getAllAvailablePeople(): List<String>{
            val result: MutableList<String> = mutableListOf()
            val context = GalleryApp.sGetAndroidContext()

            val queryFaceClusterInfo = PeopleDBUtils.queryFaceClusterFromSearch(context)
            val peopleInfoList = queryFaceClusterInfo
                    .filter{ !TextUtils.isEmpty(it.faceName) && it.faceName.trim().isNotEmpty() }
            if(peopleInfoList.isEmpty()) return result

            peopleInfoList.forEach{
                val faceInfoList = GalleryEntityManager.getInstance().query(
                    FaceInfo::class.java,
                    "groupId=${it.clusterId}", null
                )
                // Clusters that share a face name overwrite each other in the cache, so the last
                // cluster's ids win, and the name is added to the result once per cluster.
                if(faceInfoList!!.isNotEmpty()){
                    result.add(it.faceName)
                    val idList = arrayListOf<String>()
                    faceInfoList.forEach { faceInfo ->
                        idList.add(faceInfo.mediaId.toString())
                    }
                    peopleMediaListCache[it.faceName] = idList
                }
            }

            return result
        }
    }
}
