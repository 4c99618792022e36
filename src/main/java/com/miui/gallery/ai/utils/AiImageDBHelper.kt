/*
 * Wraps GalleryEntityManager reads and writes for PersonImage rows and their CreationRecord rows,
 * matching a train id against the image_token column. Single-row lookups that find nothing return
 * a fresh unsaved PersonImage instead of null. Cancelling an image runs on
 * AiThreadManager.requestPool and either resets the row or deletes it along with its creation
 * records, and deleting each record also removes files by that record's image URLs. imageVoTODo
 * and imageDoTOVo convert between the stored PersonImage and the AiImage view model, carrying the
 * update flag and after-train id in the extras JSON built by AiImageDataWrapUtils.
 */
package com.miui.gallery.ai.utils

import android.content.ContentValues
import android.text.TextUtils
import com.miui.account.AccountHelper
import com.miui.gallery.GalleryApp
import com.miui.gallery.ai.bean.CreationRecord
import com.miui.gallery.ai.bean.PersonImage
import com.miui.gallery.ai.viewmodel.AiImage
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.util.logger.DefaultLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AiImageDBHelper {
    private const val TAG = "AiImageDBHelper"

    fun insertPersonImage(personImage: PersonImage): Long {
        return GalleryEntityManager.getInstance().insert(personImage)
    }

    fun updatePersonImage(personImage: PersonImage): Int {
        return GalleryEntityManager.getInstance().update(personImage)
    }

    /**
     * Runs the write on Dispatchers.IO so callers may suspend from the main thread; the count of
     * updated rows is discarded.
     */
    suspend fun updateImageLoadingState(state: Int, trainId: String) {
        withContext(Dispatchers.IO) {
            GalleryEntityManager.getInstance().update(
                PersonImage::class.java, ContentValues().apply {
                    put("state", state)
                }, "image_token =?", arrayOf(trainId)
            )
        }
    }

    /**
     * On a null or empty result it returns an unsaved PersonImage with this token and status 92,
     * so callers never get null but cannot assume the row exists.
     */
    fun queryByTrainId(trainId: String): PersonImage {
        val peopleImageList = GalleryEntityManager.getInstance().query(
            PersonImage::class.java, "image_token =?", arrayOf(trainId)
        )
        return peopleImageList?.takeIf { it.isNotEmpty() }?.get(0) ?: PersonImage().apply {
            imageToken = trainId
            status = 92
        }
    }

    /**
     * The returned flag covers only the image delete, since deleteRecordByImageId always returns
     * true.
     */
    fun deleteByTrainId(trainId: String): Boolean {
        val delete = GalleryEntityManager.getInstance().delete(
            PersonImage::class.java, "image_token =?", arrayOf(trainId)
        )
        deleteRecordByImageId(trainId)
        DefaultLogger.w(TAG, "deleteByTrainId: $delete")
        return delete
    }

    fun queryPeopleImageList(): List<PersonImage> {
        return GalleryEntityManager.getInstance().query(PersonImage::class.java, null, null)
    }

    fun queryUploadFileFailImage(): List<PersonImage> {
        return GalleryEntityManager.getInstance().query(
            PersonImage::class.java,
            "state =?",
            arrayOf("101")
        )
    }

    /**
     * Clears the table only when the account lookup yields no account name; otherwise nothing is
     * deleted and false is returned.
     */
    fun deleteAllAiImage() : Boolean {
        if (AccountHelper.getXiaomiAccount(GalleryApp.sGetAndroidContext())?.name == null) {
            return GalleryEntityManager.getInstance().deleteAll(PersonImage::class.java)
        }
        DefaultLogger.w(TAG, "deleteAllAiImage： has account don't delete ai images")
        return false
    }

    fun deleteAllCreationRecord() : Boolean {
        if (AccountHelper.getXiaomiAccount(GalleryApp.sGetAndroidContext())?.name == null) {
            return GalleryEntityManager.getInstance().deleteAll(CreationRecord::class.java)
        }
        DefaultLogger.w(TAG, "deleteAllCreationRecord： has account don't delete creation record")
        return false
    }

    /**
     * Null extras become an empty string before the work is submitted; the rest runs later on
     * requestPool, so this returns before the row changes.
     */
    fun cancelCurrentImage(personImage: PersonImage) {
        val extras = personImage.extras ?: ""
        AiThreadManager.requestPool.submit {
            // A trainId in extras wins; an empty result from a missing key, bad JSON or empty
            // extras falls back to the image token.
            val trainId = AiImageDataWrapUtils.getTrainIdFromExtra(extras).ifEmpty {
                personImage.imageToken
            }
            val isCanCancelByLocal = AiImageDataWrapUtils.isUpdateImage(extras) ||
                !queryCreationFromDb(trainId).isNullOrEmpty()
            DefaultLogger.w(TAG, "cancelCurrentImage: is cancel update image $isCanCancelByLocal")
            // Updated images or images with creations are kept and reset; others are deleted
            if (isCanCancelByLocal) {
                personImage.status = 90
                personImage.mediaIds = ""
                updatePersonImage(personImage)
            } else {
                deleteByTrainId(trainId)
            }
            // Both branches then notify listeners and request the server-side cancel with the
            // resolved id.
            AiGlobalHelper.notifyCancelImageSuccess(personImage)
            RequestUtils.cancelImage(trainId)
        }
    }

    /**
     * The upload file is deleted right after submitting, possibly before the asynchronous cancel
     * has run.
     */
    fun cancelCurrentImage(trainId: String) {
        if (TextUtils.isEmpty(trainId)) {
            return
        }
        val personImage = queryByTrainId(trainId)
        cancelCurrentImage(personImage)
        ZipUtils.deleteUploadFileByTrainId(trainId)
    }

    fun deleteRecordByCreationId(creationId: String): Boolean {
        return GalleryEntityManager.getInstance().delete(
            CreationRecord::class.java,
            "creation_id = ?", arrayOf(creationId)
        )
    }

    /**
     * Each record is converted on its own to read its image URLs; files are deleted only when the
     * row delete succeeded and a URL list exists. Always returns true.
     */
    fun deleteRecordByImageId(trainId: String?): Boolean {
        queryCreationFromDb(trainId)?.forEach { record ->
            val aiCreation =
                AiCreateQueryManager.convertToAiCreationList(mutableListOf(record))
            val shaList = aiCreation?.imageInfo?.map { it.imageUrl }
            val deleteWhere = "creation_id = ?"
            val ret =
                GalleryEntityManager.getInstance()
                    .delete(CreationRecord::class.java, deleteWhere, arrayOf(record.creationId.toString()))
            if (ret && shaList != null) {
                AiGalleryUtil.deleteFileWithSha1(shaList)
            }
        }
        return true
    }

    /**
     * A null trainId becomes the text null through toString, so it matches only rows whose token
     * is that text; results come newest _id first.
     */
    fun queryCreationFromDb(trainId: String?): List<CreationRecord>? {
        return GalleryEntityManager.getInstance().query(
            CreationRecord::class.java,
            "image_token = ?",
            arrayOf(trainId.toString()),
            "_id DESC",
            null
        )
    }

    fun updateRecordByImage(oldImageToken: String, newImageToken: String): Int {
        return GalleryEntityManager.getInstance().update(
            CreationRecord::class.java,
            ContentValues().apply {
                put("image_token", newImageToken)
            },
            "image_token =?",
            arrayOf(oldImageToken)
        )
    }

    /**
     * Rows are found by the local token, which is never rewritten here; true means at least one
     * row changed.
     */
    fun updateImage(newItem: AiImage, localItem: AiImage): Boolean {
        return GalleryEntityManager.getInstance().update(
            PersonImage::class.java, ContentValues().apply {
                put("state", newItem.status)
                put("avatar", newItem.imageUrl)
                put("image_people_name", newItem.name)
                put("people_id", newItem.personId)
                // Media ids survive only while the new status is in cloud review or waiting for
                // upload, or the item is recreating in the cloud.
                if (!(AiImageStatusUtils.isInCloudReviewOrWaitUpload(newItem.status) ||
                        AiImageStatusUtils.isInCloudRecreate(newItem))) {
                    put("media_ids", "")
                }
                put(
                    "extras",
                    AiImageDataWrapUtils.wrapImageExtraForCloudUpdate(newItem)
                )
            }, "image_token =?", arrayOf(localItem.aiImageToken)
        ) > 0
    }

    fun insertNewImage(newItem: AiImage): Boolean {
        return insertPersonImage(imageVoTODo(newItem)) > 0
    }

    fun imageVoTODo(newItem: AiImage): PersonImage {
        return PersonImage().apply {
            imageToken = newItem.aiImageToken
            peopleId = newItem.personId
            setAvatarLists("")
            avatarName = newItem.imageUrl
            imagePeopleName = newItem.name
            mediaIds = ""
            status = newItem.status
            extras = AiImageDataWrapUtils.wrapImageExtraForCloudUpdate(newItem)
        }
    }

    /**
     * Null extras are read as empty, giving isUpdate false and an empty afterImageToken.
     */
    fun imageDoTOVo(
        personImage: PersonImage,
        index: Int
    ): AiImage {
        return AiImage(
            index,
            personImage.imagePeopleName,
            imageUrl = personImage.avatarName,
            status = personImage.status,
            aiImageToken = personImage.imageToken,
            isUpdate = AiImageDataWrapUtils.isCloudUpdateImage(personImage.extras
                ?: ""),
            afterImageToken = AiImageDataWrapUtils.getAfterTrainIdFromExtra(personImage.extras
                ?: "")
        )
    }

    /**
     * LIKE with % on both sides matches trainId anywhere in the raw extras JSON, under any key,
     * and takes the first row; with no match it returns an unsaved row whose token is trainId.
     */
    fun queryByAfterTrainId(trainId: String): PersonImage {
        val peopleImageList = GalleryEntityManager.getInstance().query(
            PersonImage::class.java, "extras LIKE ?", arrayOf("%$trainId%")
        )
        return peopleImageList?.takeIf { it.isNotEmpty() }?.get(0) ?: PersonImage().apply {
            imageToken = trainId
            imagePeopleName = ""
            mediaIds = "" }
    }
}
