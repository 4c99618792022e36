/*
 * Fetches pre-generated creations for person images through a remote request and saves them as
 * local records. handleNoPreWork picks the images and calls obtainPreWork with each image token.
 * obtainPreWork hands a successful PreWork to preWorkToCreation. For each non-null list,
 * handleNoPreWork writes state 95 on the PersonImage row, then updates or inserts one
 * CreationRecord per creation, with its images stored as JSON from listToJson.
 * cleanImageStatusForDebug moves rows whose status maps to 95 back to 90.
 */
package com.miui.gallery.ai.utils

import android.content.ContentValues

import com.miui.gallery.ai.bean.CreationRecord
import com.miui.gallery.ai.bean.PersonImage
import com.miui.gallery.ai.bean.PreWork
import com.miui.gallery.ai.viewmodel.AiCreationList
import com.miui.gallery.ai.viewmodel.AiCreationResult
import com.miui.gallery.ai.viewmodel.AiImage
import com.miui.gallery.ai.viewmodel.Creation
import com.miui.gallery.ai.viewmodel.Theme
import com.miui.gallery.cloud.GalleryMiCloudServerException
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.util.GsonUtils
import com.miui.gallery.util.logger.DefaultLogger

import java.io.IOException

import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException

import org.json.JSONException

object AiPreWorkUtils {

    fun handleNoPreWork(modelId: String?) {
        try {
            // A non-null modelId always uses queryImage's list, even an empty one, because the
            // elvis fallback runs only when modelId is null. The fallback filters every entry of
            // queryAvailableImage, including its appended status-92 placeholder, by dealTrainState
            // equal to 90.
            val modelList =
                modelId?.let { queryImage(modelId) } ?: queryAvailableImage().filter {
                    val dealTrainState = AiImageStatusUtils.dealTrainState(it.status)
                    dealTrainState == 90
                }
            // When obtainPreWork returns null, the image keeps its state and gets no records. A
            // ready PreWork with no results still gives an empty list, so that image moves to 95
            // with nothing saved.
            modelList.forEach { item ->
                obtainPreWork(item.aiImageToken, item)?.let { creationList ->
                    GalleryEntityManager.getInstance().update(
                        PersonImage::class.java,
                        ContentValues().apply {
                            // The state is written before the records, so an exception while
                            // saving records leaves this image at 95, and the outer catch skips
                            // every image after it.
                            put("state", 95)
                        },
                        "image_token =?",
                        arrayOf(item.aiImageToken)
                    )
                    // Each creation is matched on creation_id. The update writes no image token,
                    // so an existing row keeps its own token, while an insert takes this image's
                    // token.
                    creationList.forEach { creation ->
                        val effectNum = GalleryEntityManager.getInstance().update(
                            CreationRecord::class.java,
                            ContentValues().apply {
                                put(
                                    "creation_id",
                                    creation.creationId
                                )
                                put(
                                    "theme_info",
                                    creation.theme.themeName
                                )
                                put(
                                    "theme_tag",
                                    creation.theme.sceneName
                                )
                                put("type", 0)
                                put(
                                    "extra",
                                    AiPreWorkUtils.listToJson(creation.creationImageList)
                                )
                                put(
                                    "theme_id",
                                    creation.theme.id
                                )
                            },
                            "creation_id =?",
                            arrayOf(creation.creationId)
                        )
                        // No existing record was updated, so insert a new one
                        if (effectNum == 0) {
                            GalleryEntityManager.getInstance().insert(
                                CreationRecord(
                                    creation.creationId,
                                    item.aiImageToken,
                                    creation.theme.sceneName,
                                    creation.theme.themeName,
                                    0,
                                    AiPreWorkUtils.listToJson(creation.creationImageList),
                                    creation.theme.id,
                                    1
                                )
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Every exception, including the checked ones obtainPreWork declares, is logged and
            // swallowed, so callers get no sign of failure.
            DefaultLogger.e("AiPhotoPageViewModel", "handleNoPreWork error $e${e.stackTraceToString()}")
        }
    }

    /**
     * Returns null when the request reports a nonzero mError or carries no mData; otherwise it
     * returns whatever preWorkToCreation gives, which may also be null.
     */
    @Throws(
        GalleryMiCloudServerException::class,
        IOException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        JSONException::class
    )
    fun obtainPreWork(requestId: String, image: AiImage): List<Creation>? {
        val asyncResult = RequestUtils.obtainPreWork(requestId)
        if (asyncResult.mError == 0) {
            return asyncResult.mData?.let {
                preWorkToCreation(it, image)
            }
        }
        return null
    }

    /**
     * Only status "ready" yields a list; every other status gives null. Entries with themeType 3
     * are dropped but still advance the index, so three results whose middle one has themeType 3
     * become creations with indexes 0 and 2. A null from imageBase64ToCreationResult becomes an
     * empty image list.
     */
    fun preWorkToCreation(work: PreWork, image: AiImage): List<Creation>? {
        return when (work.status) {
            "ready" -> {
                val creationList = mutableListOf<Creation>()
                work.result.forEachIndexed { index, it ->
                    if (it.themeType != 3) {
                        creationList.add(
                            Creation(
                                index,
                                it.requestId,
                                image,
                                Theme("", it.title, it.themeContent, ""),
                                0,
                                AiGalleryUtil.imageBase64ToCreationResult(it.imageData) ?: mutableListOf()
                            )
                        )
                    }
                }
                creationList
            }

            "creating", "finished" -> {
                null
            }

            else -> null
        }
    }

    /**
     * Maps every PersonImage row, newest _id first, to an AiImage whose index is its position,
     * with a null avatar turned into an empty string.
     */
    fun queryAvailableImage(): List<AiImage> {
        val list = GalleryEntityManager.getInstance().query(
            PersonImage::class.java,
            null,
            null,
            "_id DESC",
            null
        )

        val modelList = mutableListOf<AiImage>()
        for (index in list.indices) {
            modelList.add(
                AiImage(
                    index,
                    list[index].imagePeopleName,
                    list[index].avatarName ?: "",
                    list[index].status,
                    list[index].imageToken,
                    AiImageDataWrapUtils.isUpdateImage(list[index].extras ?: "")
                )
            )
        }

        // An extra entry with empty strings and status 92 is always appended at index list.size,
        // so an empty table still returns one item.
        modelList.add(AiImage(list.size, "", "", 92, ""))

        return modelList
    }

    /**
     * Returns at most one AiImage, built with index 1 from the first row matching the token.
     * Unlike queryAvailableImage, it passes avatarName through without a default and appends no
     * extra entry.
     */
    fun queryImage(modelId: String): List<AiImage> {
        val list = GalleryEntityManager.getInstance().query(
                PersonImage::class.java,
                "image_token =?",
                arrayOf(modelId)
        )
        val modelList = mutableListOf<AiImage>()
        if (list.isNotEmpty()) {
            modelList.add(
                    AiImage(
                            1,
                            list[0].imagePeopleName,
                            list[0].avatarName,
                            list[0].status,
                            list[0].imageToken,
                            AiImageDataWrapUtils.isUpdateImage(list[0].extras ?: "")
                    )
            )
        }
        return modelList
    }

    /**
     * Both the update and the insert in handleNoPreWork store this same string in the extra
     * column.
     */
    fun listToJson(list: List<AiCreationResult>): String {
        return GsonUtils.toJson(AiCreationList(list))
    }

    /**
     * Returns false on any exception, and rows already updated stay changed; otherwise returns
     * true.
     */
    fun cleanImageStatusForDebug(): Boolean {
        try {
            val list = queryAvailableImage().filter {
                AiImageStatusUtils.dealTrainState(it.status) == 95
            }
            list.forEach {
                GalleryEntityManager.getInstance().update(
                    PersonImage::class.java,
                    ContentValues().apply {
                        put("state", 90)
                    },
                    "image_token =?",
                    arrayOf(it.aiImageToken)
                )
            }
        } catch (e: Exception) {
            return false
        }
        return true
    }

}
