/*
 * Fetches the AI image models from the server through RequestUtils and turns them into AiImage
 * objects; it also queries the training state for one train id. A request error or empty data
 * gives an empty list, and the state query falls back to status 93. Each model's update flag
 * depends on whether its previous model id also appears in the same response.
 */
package com.miui.gallery.ai.data

import com.miui.gallery.ai.bean.AiImageModel
import com.miui.gallery.ai.bean.TrainState
import com.miui.gallery.ai.utils.AiImageStatusUtils
import com.miui.gallery.ai.utils.RequestUtils
import com.miui.gallery.ai.viewmodel.AiImage

class ImageCloudDataSource {

    fun queryImages(): List<AiImage> {
        return queryImages(null)
    }

    fun queryImages(count: Int?): List<AiImage> {
        val queryModels = RequestUtils.queryModels(count)

        val list = mutableListOf<AiImage>()

        if (0 == queryModels.mError) {
            if (!queryModels.mData.isNullOrEmpty()) {

                val resultList = mutableListOf<AiImageModel>()
                resultList.addAll(queryModels.mData as Collection<AiImageModel>)
                // Ids are taken before the list is reversed, so update checks look at every model
                // in the response.
                val preModelIds = resultList.map {
                    it.modelId
                }
                //倒序处理服务端返回的列表
                resultList.reversed().forEachIndexed { index, aiImageModel ->
                    val aiImage = AiImage(
                        index,
                        aiImageModel.modelName,
                        aiImageModel.image ?: "",
                        aiImageModel.status,
                        aiImageModel.modelId,
                        isInUpdate(aiImageModel, preModelIds),
                        preImageToken = aiImageModel.preModelId ?: "",
                        personId = aiImageModel.personId ?: ""
                    )
                    list.add(aiImage)
                }

            }
        }

        return list
    }


    fun queryTrainState(trainId: String): Int {
        val queryTrainState = RequestUtils.queryTrainState(trainId)
        if (0 == queryTrainState.mError && queryTrainState.mData != null) {
            val trainStateBean = queryTrainState.mData as TrainState
            //接口请求成功时直接返回服务端状态
            return trainStateBean.status
        }
        // Returned when the request fails or carries no data, so callers cannot tell this from a
        // real server status of 93.
        return 93
    }

    /**
     * 状态为更新且preModelId存在于列表中时，视为更新中
     */
    fun isInUpdate(aiImageModel: AiImageModel, preModelIds: List<String?>): Boolean {
        val dealTrainState = AiImageStatusUtils.dealTrainState(aiImageModel.status)
        // Only a status that maps to 91 can count as updating; for example, a mapped 91 with
        // preModelId "a" listed in preModelIds gives true.
        if (91 == dealTrainState) {
            if (!aiImageModel.preModelId.isNullOrEmpty()) {
                return preModelIds.contains(aiImageModel.preModelId)
            }
            return false
        }
        return false
    }

}
