/*
 * Builds the AI image list by running a NetworkBoundResource that always queries the cloud source,
 * merges each cloud response with the records in the local source, and hands results to the local
 * source through saveCallResult. The merge puts every image into one case: plain cloud image,
 * local re-create in progress, cloud-side re-create, local creation failure, finished or failed
 * re-create, or a locally created image whose cloud copy is still pending. The merged list then
 * takes the cloud list's order. mergeImages also makes a cloud call for each failed local creation
 * and writes re-create results to the database, so it does more than compute a list.
 */
package com.miui.gallery.ai.data

import androidx.lifecycle.LiveData
import com.miui.gallery.ai.arch.NetworkBoundResource
import com.miui.gallery.ai.arch.Resource
import com.miui.gallery.ai.utils.AiImageDBHelper
import com.miui.gallery.ai.utils.AiImageStatusUtils
import com.miui.gallery.ai.viewmodel.AiImage
import com.miui.gallery.util.logger.DefaultLogger
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the local and cloud sources plus the coroutine scope that the NetworkBoundResource in
 * queryImages runs in.
 */
class ImageRepositoryImp(
    val local: ImageLocalDataSource,
    val cloud: ImageCloudDataSource,
    val scope: CoroutineScope
) {
    companion object {
        private const val TAG = "ImageRepositoryImp"
    }

    /**
     * Each call builds a new resource; processResponse reads the local list again with loadFromDb,
     * so the merge uses the latest local state rather than a snapshot.
     */
    fun queryImages(): LiveData<Resource<List<AiImage>>> {
        return object : NetworkBoundResource<List<AiImage>>(scope) {
            override fun processResponse(response: List<AiImage>): List<AiImage> {
                return mergeImages(
                    localImages = loadFromDb(),
                    cloudImages = response
                )
            }

            override fun shouldFetch(data: List<AiImage>?): Boolean {
                // Fetching never depends on cached data: the cloud is queried every time.
                return true
            }

            override fun isResponseValid(response: List<AiImage>?): Boolean {
                // An empty cloud list counts the same as null, so an empty cloud answer is never
                // treated as a valid result.
                return !response.isNullOrEmpty()
            }

            override fun saveCallResult(item: List<AiImage>) {
                local.save(item)
            }

            override fun loadFromDb(): List<AiImage> {
                return local.queryImages()
            }

            override fun loadFromCloud(): List<AiImage> {
                return cloud.queryImages()
            }
        }.asLiveData()
    }

    // 本地数据和云端数据不会完全一致，需要合并后按云端顺序展示
    fun mergeImages(
        localImages: List<AiImage>,
        cloudImages: List<AiImage>
    ): List<AiImage> {
        // Collected in category order here; the sort at the end fixes the final order.
        val mergeResult = mutableListOf<AiImage>()

        val cloudOriginalList = cloudImages.map { it.aiImageToken }
        val localOriginalList = localImages.map { it.aiImageToken }
        DefaultLogger.d(TAG, "merge start ==> cloud original list $cloudOriginalList")
        DefaultLogger.d(TAG, "merge start ==> local original list $localOriginalList")
        // 本地处于重摇中的图片，直接保留本地数据
        val recreateButNoUploadFile =
            localImages.filter { AiImageStatusUtils.isInLocalReCreate(it.status) }
        // 本地创作失败且云端没有 --> 查询云端训练状态
        val createFailImages =
            localImages.filter {
                // Only local failures that the cloud does not know about are kept; failures the
                // cloud does know about go through the cloud-side filters instead.
                !cloudOriginalList.contains(it.aiImageToken) && AiImageStatusUtils.isInLocalCreatingFail(
                    it.status
                )
            }.map {
                // Makes one cloud call per failed image, inside the merge.
                val trainState = cloud.queryTrainState(it.aiImageToken)
                it.copy(trainState = trainState)
            }
        // 本地云端都有，云端待审核/待上传且不是重摇结果 --> 使用本地图片url
        val createInLocalButNoReviewImages =
            cloudImages.filter {
                localOriginalList.contains(it.aiImageToken) && AiImageStatusUtils.isInCloudReviewOrWaitUpload(
                    it.status
                ) && it.preImageToken.isEmpty()
            }.map { cloudImage ->
                val localData = localImages.first { cloudImage.aiImageToken == it.aiImageToken }
                cloudImage.copy(
                    imageUrl = localData.imageUrl,
                )
            }
        // 本地云端都有，云端正由个人形象首次创作 --> 使用本地图片url
        val createFromPersonAlbumImages =
            cloudImages.filter {
                isFirstCreateFromPersonAlbum(it, localOriginalList)
            }.map { cloudImage ->
                val localData = localImages.first { cloudImage.aiImageToken == it.aiImageToken }
                cloudImage.copy(
                    imageUrl = localData.imageUrl,
                )
            }
        // 预TOKEN以及对应被重摇的TOKEN
        val preToAfterCloudImage = cloudImages.filter { it.preImageToken.isNotEmpty() }.associate { it.preImageToken to it.aiImageToken }
        // 云端被重摇的原TOKEN --> 标记为重摇，记录重摇后的TOKEN
        val reCreateInCloudImages =
            cloudImages.filter { preToAfterCloudImage.keys.contains(it.aiImageToken) }.map { cloudImage ->
                cloudImage.copy(
                    isRecreated = true,
                    afterImageToken = preToAfterCloudImage[cloudImage.aiImageToken]?:""
                )
            }
        // 本地重摇成功且重摇后的图片有效 --> 替换为重摇后的TOKEN
        val reCreateFinishImages =
            localImages.filter { it.afterImageToken.isNotEmpty() && preToAfterCloudImage[it.aiImageToken] == it.afterImageToken && isReCreateValid(cloudImages, it) }.map { cloudImage ->
                cloudImage.copy(
                    aiImageToken = cloudImage.afterImageToken,
                    isRecreated = false,
                    afterImageToken = ""
                )
            }
        // 本地有重摇记录但云端没有对应的重摇 --> 清空重摇后的TOKEN
        val reCreateFailImages =
            localImages.filter { it.afterImageToken.isNotEmpty() && !preToAfterCloudImage.keys.contains(it.aiImageToken) }.map { cloudImage ->
                cloudImage.copy(
                    isRecreated = false,
                    afterImageToken = ""
                )
            }
        // 重摇成功后的token
        val successAfterCloudImage = reCreateFinishImages.map { it.aiImageToken }
        // 云端重摇中的原TOKEN以及对应重摇后的TOKEN
        val reCreateInCloudTokens = reCreateInCloudImages.associate { it.aiImageToken to it.afterImageToken }
        // 其余正常数据，重摇标记置为false
        val normalListImages =
            cloudImages.filter { !successAfterCloudImage.contains(it.aiImageToken) &&
                    !reCreateInCloudTokens.keys.contains(it.aiImageToken) &&
                    !reCreateInCloudTokens.values.contains(it.aiImageToken) &&
                    !(localOriginalList.contains(it.aiImageToken) && AiImageStatusUtils.isInCloudReviewOrWaitUpload(it.status) && it.preImageToken.isEmpty()) &&
                    !isFirstCreateFromPersonAlbum(it, localOriginalList)
            }.map { cloudImage ->
                cloudImage.copy(
                    isRecreated = false,
                    afterImageToken = ""
                )
            }
        // The filter leaves out every token that another category outputs from the cloud side, so
        // those cloud images are not added twice.
        if (normalListImages.isNotEmpty()) {
            mergeResult.addAll(
                normalListImages
            )
            DefaultLogger.d(TAG, "normal list ${normalListImages.map { it.aiImageToken }}")
        }
        if (recreateButNoUploadFile.isNotEmpty()) {
            mergeResult.addAll(recreateButNoUploadFile)
            DefaultLogger.d(TAG, "recreateButNoUploadFile list $recreateButNoUploadFile")
        }
        if (reCreateInCloudImages.isNotEmpty()) {
            mergeResult.addAll(reCreateInCloudImages)
            DefaultLogger.d(TAG, "reCreateInCloud list $reCreateInCloudImages")
        }
        if (createFailImages.isNotEmpty()) {
            mergeResult.addAll(createFailImages)
            DefaultLogger.d(TAG, "createFail list $createFailImages")
        }
        if (reCreateFinishImages.isNotEmpty()) {
            mergeResult.addAll(reCreateFinishImages)
            DefaultLogger.d(TAG, "reCreateFinish list $reCreateFinishImages")
            // 用重摇后的token更新本地数据库记录
            reCreateFinishImages.forEach {
                // The key always exists, since reCreateFinishImages kept only images whose new
                // token is the map's value for their old token. The record is looked up by the old
                // token and given the new one.
                AiImageDBHelper.updateRecordByImage(
                    findKeyByValue(preToAfterCloudImage, it.aiImageToken)!!,
                    it.aiImageToken
                )
            }
        }
        if (reCreateFailImages.isNotEmpty()) {
            mergeResult.addAll(reCreateFailImages)
            DefaultLogger.d(TAG, "reCreateFail list $reCreateFailImages")
        }
        if (createInLocalButNoReviewImages.isNotEmpty()) {
            mergeResult.addAll(createInLocalButNoReviewImages)
            DefaultLogger.d(TAG, "createInLocalButNoReview list $createInLocalButNoReviewImages")
        }
        if (createFromPersonAlbumImages.isNotEmpty()) {
            mergeResult.addAll(createFromPersonAlbumImages)
            DefaultLogger.d(TAG, "createFromPersonALbum list $createFromPersonAlbumImages")
        }
        val originIndexMap = cloudOriginalList.withIndex().associate { it.value to it.index }
        // Tokens absent from the cloud list map to null, and sortBy puts nulls first and keeps
        // their relative order. Example: cloud [C, D] plus a local-only X gives [X, C, D]. A
        // finished re-create takes the position of its new token.
        mergeResult.sortBy { originIndexMap[it.aiImageToken] }
        DefaultLogger.d(TAG, "merge end ==> merge result ${mergeResult.map { it.aiImageToken }}")
        return mergeResult
    }

    /**
     * True only for a cloud image that is still creating, also exists locally, belongs to a person
     * (non-empty personId) and is not itself a re-create result.
     */
    fun isFirstCreateFromPersonAlbum(cloudImage: AiImage, localOriginalList: List<String>): Boolean {
        return AiImageStatusUtils.isInCloudCreating(cloudImage.status) &&
                localOriginalList.contains(cloudImage.aiImageToken) &&
                cloudImage.personId.isNotEmpty() &&
                cloudImage.preImageToken.isEmpty()
    }

    /**
     *  重摇后的图片在云端是否可创作
     */
    fun isReCreateValid(cloudImages: List<AiImage>, cloudImage: AiImage): Boolean {
        // The parameter is the local image: this looks up the cloud entry for its afterImageToken.
        // The inner return leaves the function with the creatable status, and false is returned
        // when no such entry exists.
        return cloudImages.find { cloudImage.afterImageToken == it.aiImageToken }?.let {
            return AiImageStatusUtils.isCreatable(it.status)
        }?:false
    }

    /**
     * Linear scan that returns the first key whose value matches, or null if none does.
     */
    fun <K, V> findKeyByValue(map: Map<K, V>, value: V): K? {
        for (entry in map.entries) {
            if (entry.value == value) {
                return entry.key
            }
        }
        return null
    }
}
