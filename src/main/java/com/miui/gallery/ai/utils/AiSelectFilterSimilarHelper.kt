/*
 * Decides whether a photo belongs to a similarity cluster already seen, using similarClusterList
 * as memory. The first photo of each cluster counts as new and later ones count as similar;
 * removeItem forgets a photo's cluster.
 */
package com.miui.gallery.ai.utils

import com.miui.gallery.assistant.cache.MediaFeatureCacheManager
import com.miui.gallery.assistant.manager.MediaFeatureManager
import com.miui.gallery.assistant.model.MediaFeature
import com.miui.gallery.dao.GalleryEntityManager

class AiSelectFilterSimilarHelper {

    @JvmField
    val similarClusterList = arrayListOf<Long>()

    /**
     * Returns false when feature calculation is off or the cluster id is -1 or 0. For example, two
     * photos in cluster 7 return false, then true.
     */
    fun hasSimilarPhoto(mediaId: Long): Boolean {
        if (!MediaFeatureManager.isImageFeatureCalculationEnable()) {
            return false
        }
        val groupId = getClusterId(mediaId)
        if (groupId == -1L || groupId == 0L) {
            return false
        }
        if (!similarClusterList.contains(groupId)) {
            similarClusterList.add(groupId)
        } else {
            return true
        }
        return false
    }

    /**
     * Uses the cached feature when the cache is initialized, otherwise the first queried
     * MediaFeature row; no feature gives -1.
     */
    fun getClusterId(mediaId: Long): Long {
        val cacheManager = MediaFeatureCacheManager.getInstance()
        if(cacheManager.isInitialized) {
            val mediaFeature = cacheManager.getImageFeature(mediaId)
            return mediaFeature?.clusterGroupId ?: -1
        } else {
            val features = GalleryEntityManager.getInstance().query(
                MediaFeature::class.java,
                "mediaId=$mediaId",
                null
            )
            if (features != null && features.size > 0) {
                return features[0].clusterGroupId
            } else {
                return -1
            }
        }
    }

    fun removeItem(mediaId: Long) {
        similarClusterList.remove(getClusterId(mediaId))
    }

}
