/*
 * Classifies image training status codes: each predicate first maps the raw status through
 * dealTrainState, then checks whether the result is in one of the fixed code arrays. Callers
 * therefore pass raw statuses. The one exception is isInCloudReviewOrWaitUpload, which tests the
 * raw value directly. isTrainIdOverTime works separately, comparing a timestamp read from the
 * image extras with the current time.
 */
package com.miui.gallery.ai.utils

import com.miui.gallery.ai.bean.PersonImage
import com.miui.gallery.ai.viewmodel.AiImage
import com.miui.gallery.util.logger.DefaultLogger

/**
 * banner区域的状态
 * 包含91、93、94、101状态
 *
 * picker页面的状态
 * 包含90、95、92状态
 *
 * 可以创建状态
 * 包含90、95状态
 */
public class AiImageStatusUtils {
    companion object {
        val BANNER_TYPE = arrayOf(91, 93, 94, 101)

        val PICKER_TYPE = arrayOf(90, 95, 92)

        val CREATE_TYPE = arrayOf(90, 95)

        val EFFECTIVE_TYPE = arrayOf(90, 95, 91)

        val FAILED_TYPE = arrayOf(93, 94)

        val LOCAL_FAILED_TYPE = arrayOf(93, 94, 91)

        fun isInBanner(status: Int): Boolean {
            // Example: raw 13 maps to 93, which is in BANNER_TYPE, so this returns true.
            return BANNER_TYPE.contains(dealTrainState(status))
        }

        fun isInPickerView(status: Int): Boolean {
            return PICKER_TYPE.contains(dealTrainState(status))
        }

        fun isInCloudRecreate(image: AiImage): Boolean {
            // All three must hold: a picker-view status, the update flag set, and a non-empty
            // after-image token.
            return isInPickerView(image.status) && image.isUpdate && image.afterImageToken.isNotEmpty()
        }

        fun isInLocalReCreate(status: Int): Boolean {
            return 101 == dealTrainState(status)
        }

        /**
         * 图片是否处于本地创作失败状态
         */
        fun isInLocalCreatingFail(status: Int): Boolean {
            return LOCAL_FAILED_TYPE.contains(dealTrainState(status))
        }

        /**
         * 图片是否在送审中或待上传云端
         */
        fun isInCloudReviewOrWaitUpload(status: Int): Boolean {
            // Tests the raw status because 0 and 1 both map to 91, so they cannot be told apart
            // after normalizing.
            return listOf(0, 1).contains(status)
        }

        /**
         * 图片是否是云端创作中
         */
        fun isInCloudCreating(status: Int): Boolean {
            // Raw 2 maps to 91 and is neither 0 nor 1, so it returns true; raw 0 also maps to 91
            // but returns false.
            return dealTrainState(status) == 91 && !isInCloudReviewOrWaitUpload(status)
        }

        fun isCreatable(status: Int): Boolean {
            return CREATE_TYPE.contains(dealTrainState(status))
        }

        fun isEffective(status: Int): Boolean {
            return EFFECTIVE_TYPE.contains(dealTrainState(status))
        }

        fun isFailed(status: Int): Boolean {
            return FAILED_TYPE.contains(dealTrainState(status))
        }

        fun isTrainIdOverTime(personImage: PersonImage): Boolean {
            val timeMillis = AiImageDataWrapUtils.getTimeStampFromExtra(personImage.extras)
            // The threshold is 3,600,000 ms, and an elapsed time exactly equal to it already
            // counts as over time.
            val overTime = System.currentTimeMillis() - timeMillis >= 60 * 60 * 1000L
            if (overTime) {
                DefaultLogger.w("AiImageStatusUtils", "image is time out,train id is ${personImage.imageToken}")
            }
            return overTime
        }

        /**
         * 将原始训练状态映射为内部状态
         */
        fun dealTrainState(status: Int): Int {
            // Only 90, 95 and 101 pass through unchanged; any other unlisted code, including raw
            // 91, 93 or 94, becomes 92.
            return when (status) {
                in listOf(0, 1, 2, 3, 4, -1) -> 91
                5 -> 90
                90, 95, 101 -> status
                111 -> 91
                12 -> 94
                in listOf(13, 14, 15) -> 93
                else -> 92
            }
        }
    }

}
