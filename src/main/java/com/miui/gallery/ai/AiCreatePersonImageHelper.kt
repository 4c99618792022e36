/*
 * Runs the upload of a person-image training job. Selected images are compressed and split into
 * blocks, upload metadata is fetched from the server, a local PersonImage row is recorded, and the
 * blocks are uploaded before the row's status is updated. createPersonImage and reCreateImage both
 * work on the caller's scope on the IO dispatcher and meet in readyUploadFile. Fields shared
 * across calls are startTime, the current train id, the recreate flag and the list of upload
 * futures; both uploadFail and cancelUpload cancel those futures. Results reach the view model
 * through a weak reference, so they are dropped once it is collected.
 */
package com.miui.gallery.ai

import android.content.Intent
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.miui.gallery.ai.activity.AiPersonAlbumActivity
import com.miui.gallery.ai.bean.AiUploadBaseImageInfo
import com.miui.gallery.ai.bean.AiUploadFile
import com.miui.gallery.ai.bean.PersonImage
import com.miui.gallery.ai.bean.UploadMeta
import com.miui.gallery.ai.utils.AiGalleryUtil
import com.miui.gallery.ai.utils.AiGlobalHelper
import com.miui.gallery.ai.utils.AiImageDBHelper
import com.miui.gallery.ai.utils.AiImageDataWrapUtils
import com.miui.gallery.ai.utils.AiImageStatusUtils
import com.miui.gallery.ai.utils.AiJumpGuideHelper
import com.miui.gallery.ai.utils.AiThreadManager
import com.miui.gallery.ai.utils.AiTrackUtils
import com.miui.gallery.ai.utils.AiUploadFileUtil
import com.miui.gallery.ai.utils.IntentUtils
import com.miui.gallery.ai.utils.RequestUtils
import com.miui.gallery.ai.utils.ZipUtils
import com.miui.gallery.ai.viewmodel.AiImageProgressViewModel
import com.miui.gallery.share.AsyncResult
import com.miui.gallery.util.logger.DefaultLogger
import java.lang.ref.WeakReference
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AiCreatePersonImageHelper {
    /**
     * Held weakly: every callback uses get()?, so calls become no-ops after the view model is
     * collected.
     */
    private val mViewModel: WeakReference<AiImageProgressViewModel>
    /**
     * AiUploadFileUtil.readyUploadFile adds the block upload futures here; cancelUploadFileTask
     * cancels any that are not done.
     */
    private val uploadFileFutureList = ArrayList<Future<*>>()
    /**
     * Reset at the start of each create or recreate; uploadFileFinish logs the time elapsed since
     * then.
     */
    private var startTime = 0L
    /**
     * Set from the upload meta in readyUploadFile; cancelUpload falls back to it when given an
     * empty id.
     */
    private var mCurrentImageTrainId: String? = null
    /**
     * While true, readyUploadFile skips uploadMetaFinish, so no row is written for reused meta;
     * getRecreateImageUploadMeta clears it when it has to request fresh meta.
     */
    private var isRecreateImage: Boolean = false

    /**
     * Reads as "" until upload meta has supplied a train id.
     */
    var currentTrainId: String
        get() = mCurrentImageTrainId ?: ""
        set(value) {
            mCurrentImageTrainId = value
        }

    constructor(viewModel: AiImageProgressViewModel) {
        mViewModel = WeakReference(viewModel)
    }

    /**
     * Retries an existing PersonImage: the upload file name comes from its extras, and no extra
     * file list is passed to compressAndSplit.
     */
    fun reCreateImage(
        personImage: PersonImage,
        aiUploadFileList: ArrayList<AiUploadBaseImageInfo>,
        viewModelScope: CoroutineScope
    ) {
        DefaultLogger.w(TAG, "reCreateImage: ready to reCreateImage!!!")
        isRecreateImage = true
        startTime = System.currentTimeMillis();

        viewModelScope.launch(Dispatchers.IO) {
            val extra = personImage.extras ?: ""
            val uploadFileName = AiImageDataWrapUtils.getUploadFileNameFromExtra(extra)
            val aiUploadFile = ZipUtils.compressAndSplit(
                aiUploadFileList,
                ArrayList(),
                personImage.imagePeopleName,
                uploadFileName
            )
            // An empty block list always counts as failure here, while createPersonImage accepts
            // it when its uploadFileInfoList is empty.
            if (aiUploadFile == null || aiUploadFile.blockInfo.isNullOrEmpty()) {
                DefaultLogger.w(
                    TAG,
                    "reCreateImage: compress or split file fail!!!"
                )
                // Error code -1 reports a local compress failure to the view model through
                // refuseUpload.
                val aiImgResult: AsyncResult<UploadMeta> =
                    AsyncResult.create(-1)
                uploadFail(aiImgResult)
                return@launch
            }

            val aiImgResult: AsyncResult<UploadMeta> =
                getRecreateImageUploadMeta(personImage, aiUploadFile, personImage.imageToken)
            if (aiImgResult.mError != 0 || aiImgResult.mData == null) {
                uploadFail(aiImgResult)
                return@launch
            }
            // The origin train id is passed only when the extras mark an update; "" makes both
            // finish steps take the first-upload path.
            readyUploadFile(
                aiImgResult,
                aiUploadFile,
                personImage.imagePeopleName,
                if (AiImageDataWrapUtils.isUpdateImage(extra)) personImage.imageToken else "",
                personImage.peopleId,
                AiImageDataWrapUtils.getRealDefaultAvatar(personImage.avatarName),
                uploadFileName,
                viewModelScope
            )
        }
    }

    /**
     * Tries three sources in order. Stored meta is reused if the train id is not over time.
     * Otherwise the server train state is queried, and stored meta is still reused if that query
     * succeeds with a non-failed state. Failing both, the current row is cancelled and fresh meta
     * is requested.
     */
    private fun getRecreateImageUploadMeta(
        personImage: PersonImage,
        aiUploadFile: AiUploadFile,
        imageToken: String?
    ): AsyncResult<UploadMeta> {
        val uploadMetaFromExtra =
            AiImageDataWrapUtils.getUploadMetaFromExtra(personImage.extras)
        if (!AiImageStatusUtils.isTrainIdOverTime(personImage) && uploadMetaFromExtra != null) {
            return AsyncResult.create(
                0,
                uploadMetaFromExtra
            )
        }
        val extras = personImage.extras
        val aiImgResult = RequestUtils.queryTrainState(
            AiImageDataWrapUtils.getTrainIdFromExtra(
                extras ?: ""
            )
        )

        if (aiImgResult.mError == 0 && aiImgResult.mData != null &&
            !AiImageStatusUtils.isFailed(AiImageStatusUtils.dealTrainState(aiImgResult.mData.status))
            && uploadMetaFromExtra != null
        ) {
            return AsyncResult.create(
                0,
                AiImageDataWrapUtils.getUploadMetaFromExtra(personImage.extras)
            )
        }
        // The existing row is cancelled before new meta is requested, so the old training is not
        // left active.
        AiImageDBHelper.cancelCurrentImage(personImage)

        val result = RequestUtils.uploadMeta(
            aiUploadFile,
            personImage.imagePeopleName,
            imageToken,
            personImage.peopleId
        )
        // Clearing the flag makes readyUploadFile call uploadMetaFinish, which records a row for
        // the new train id.
        if (result.mError == 0 && result.mData != null) {
            isRecreateImage = false
        }
        return result
    }

    /**
     * A non-empty trainId is the origin train id and marks this as an update of an existing image;
     * null or empty means a new image.
     */
    fun createPersonImage(
        albumName: String,
        peopleId: String,
        avatarPath: String,
        uploadMateDataInfoList: ArrayList<AiUploadBaseImageInfo>,
        uploadFileInfoList: ArrayList<String>,
        trainId: String?,
        uploadFileName: String,
        viewModelScope: CoroutineScope
    ) {
        DefaultLogger.w(TAG, "createPersonImage: start")
        isRecreateImage = false
        startTime = System.currentTimeMillis();
        viewModelScope.launch(Dispatchers.IO) {
            val aiUploadFile = ZipUtils.compressAndSplit(
                uploadMateDataInfoList,
                uploadFileInfoList,
                albumName,
                uploadFileName
            )
            // Fails when no file was produced, or when extra files were given but nothing was
            // split; with no extra files an empty block list is allowed.
            if (aiUploadFile == null
                || (uploadFileInfoList.isNotEmpty() && aiUploadFile.blockInfo.isNullOrEmpty())
            ) {
                DefaultLogger.w(
                    TAG,
                    "createPersonImage: compress or split file fail!!!"
                )
                val aiImgResult: AsyncResult<UploadMeta> =
                    AsyncResult.create(-1)
                uploadFail(aiImgResult)
                return@launch
            }
            // The meta request runs on the Default dispatcher while this coroutine suspends until
            // it returns.
            val aiImgResult: AsyncResult<UploadMeta> =
                async(Dispatchers.Default) {
                    return@async RequestUtils.uploadMeta(
                        aiUploadFile,
                        albumName,
                        trainId,
                        peopleId
                    )
                }.await()

            readyUploadFile(
                aiImgResult,
                aiUploadFile,
                albumName,
                trainId,
                peopleId,
                avatarPath,
                uploadFileName,
                viewModelScope
            )
        }
    }

    /**
     * Records the meta, then starts block uploads. The callback gets each block result: null is
     * ignored, -1 fails the whole upload, and other values count toward completion. Every path
     * returns true.
     */
    private suspend fun readyUploadFile(
        aiImgResult: AsyncResult<UploadMeta>,
        aiUploadFile: AiUploadFile,
        albumName: String,
        originTrainId: String?,
        peopleId: String,
        avatarName: String,
        uploadFileName: String,
        viewModelScope: CoroutineScope
    ) {
        // Counts block results; finish runs when the count equals the block count. The counter is
        // atomic so concurrent callbacks each count once.
        val uploadCount = AtomicInteger(0)

        if (aiImgResult.mError != 0 || aiImgResult.mData == null) {
            uploadFail(aiImgResult, uploadFileName)
            DefaultLogger.w(
                TAG,
                "createPersonImage: upload meta is refused, " + aiImgResult.mError
            )
            return
        }
        DefaultLogger.w(
            TAG,
            "createPersonImage: ready upload file ,blockSize is " + aiUploadFile.blockInfo.size
        )
        // Stored before the row is written so cancelUpload can target this train while blocks
        // upload.
        mCurrentImageTrainId = aiImgResult.mData.trainId
        // On a recreate with reused meta the row already exists, so nothing is written here.
        if (!isRecreateImage) {

            uploadMetaFinish(
                aiImgResult.mData,
                albumName,
                originTrainId,
                peopleId,
                avatarName,
                uploadFileName,
                aiUploadFile
            )
        }
        AiUploadFileUtil.readyUploadFile(
            aiUploadFile,
            aiImgResult.mData,
            uploadFileFutureList
        ) {
            if (it == null) {
                return@readyUploadFile true
            }
            // A -1 result returns before the counter is incremented, so a failed block never
            // counts toward completion.
            if (it == -1) {
                uploadFail(aiImgResult, uploadFileName)
                return@readyUploadFile true
            }
            // With no blocks, a result of 1 finishes directly. Example: size 0, result 1 launches
            // finish; the counter becomes 1, which differs from 0, so the launch below is skipped.
            if (aiUploadFile.blockInfo.isEmpty() && it == 1) {
                viewModelScope.launch {
                    uploadFileFinish(
                        aiImgResult.mData,
                        albumName,
                        peopleId,
                        originTrainId
                    )
                    DefaultLogger.w(
                        TAG,
                        "uploadFinish: deal file result is " + AiGalleryUtil.deleteFile(
                            aiUploadFile.filePath
                        )
                    )
                }
            }
            // Example with 3 blocks: results raise the counter to 1 and 2 and return early; the
            // third makes it 3 and launches finish once.
            if (uploadCount.addAndGet(1) != aiUploadFile.blockInfo.size) {
                return@readyUploadFile true
            }
            viewModelScope.launch {
                uploadFileFinish(
                    aiImgResult.mData,
                    albumName,
                    peopleId,
                    originTrainId
                )
                DefaultLogger.w(
                    TAG,
                    "uploadFinish: deal file result is " + AiGalleryUtil.deleteFile(aiUploadFile.filePath)
                )
            }
            true
        }
    }

    /**
     * Cancels pending block uploads, deletes the split upload files, then reports the error result
     * to the view model.
     */
    private fun uploadFail(aiImgResult: AsyncResult<UploadMeta>, uploadFileName: String? = null) {
        cancelUploadFileTask()
        ZipUtils.deleteUploadFileByTrainId()
        mViewModel.get()?.refuseUpload(aiImgResult)
    }

    /**
     * Writes the row with status 101 before blocks upload. An update rewrites the origin row under
     * its train id, and anything else inserts a new row under the new train id.
     */
    private suspend fun uploadMetaFinish(
        curMeta: UploadMeta,
        albumName: String,
        originTrainId: String?,
        peopleId: String,
        avatarName: String,
        fileName: String,
        aiUploadFile: AiUploadFile
    ) {
        withContext(Dispatchers.IO) {
            val medias = buildMedias(aiUploadFile.imageList)
            var mediaIds = medias
            var updateImage = !originTrainId.isNullOrEmpty()
            // An update keeps the origin's mediaIds in the extras only if the origin row has an
            // imageToken; otherwise it is handled as an insert.
            if (updateImage) {
                //原图有 imageToken 时沿用其 mediaIds 信息；否则按新图处理
                val originImage = AiImageDBHelper.queryByTrainId(originTrainId!!)
                if (!originImage.imageToken.isNullOrEmpty()) {
                    mediaIds = originImage.mediaIds ?: mediaIds
                } else {
                    updateImage = false
                }
            }


            val extra = AiImageDataWrapUtils.wrapImageExtraForLocalUpdate(
                curMeta.trainId, fileName, curMeta, updateImage, mediaIds
            )
            if (updateImage) {
                DefaultLogger.i(TAG, "uploadMetaFinish: original train id is $originTrainId")
                // The row is queried again: its mediaIds take the new medias, while the extras
                // built above may carry the origin's mediaIds.
                val personImage = AiImageDBHelper.queryByTrainId(originTrainId!!)
                personImage.imageToken = originTrainId
                personImage.mediaIds = medias
                personImage.status = 101
                personImage.imagePeopleName = albumName
                personImage.extras = extra
                mViewModel.get()?.uploadPersonImage(personImage)
                DefaultLogger.w(
                    TAG,
                    "uploadMetaFinish:update result is " + AiImageDBHelper.updatePersonImage(
                        personImage
                    ) + ",name is " + albumName
                )

            } else {
                val personImage = PersonImage()
                personImage.imageToken = curMeta.trainId
                personImage.peopleId = peopleId
                // A new row starts with an empty avatar list; the default avatar name is wrapped
                // separately.
                personImage.setAvatarLists("")
                personImage.avatarName = AiImageDataWrapUtils.wrapDefaultAvatar(avatarName)
                personImage.imagePeopleName = albumName
                personImage.mediaIds = medias
                personImage.status = 101
                personImage.extras = extra
                mViewModel.get()?.uploadPersonImage(personImage)
                DefaultLogger.w(
                    TAG,
                    "uploadMetaFinish:insert result is " + AiImageDBHelper.insertPersonImage(personImage) +
                            ",name is " + albumName
                )
            }
        }
    }

    /**
     * Runs once all blocks are done. Updates set status 90 with cloud-update extras on the origin
     * row; first uploads set status 111 on the row found by the new train id. In both cases the
     * view model then gets uploadFileSuccess.
     */
    private suspend fun uploadFileFinish(
        uploadMeta: UploadMeta,
        albumName: String,
        peopleId: String,
        originTrainId: String?
    ) {
        DefaultLogger.w(
            TAG,
            "uploadFileFinish: cost time is " + (System.currentTimeMillis() - startTime)
        )
        AiGlobalHelper.notifyFinish()
        AiGlobalHelper.notifyUploadState(true)

        withContext(Dispatchers.IO) {
            if (!TextUtils.isEmpty(originTrainId)) {
                //本次更新状态
                DefaultLogger.i(TAG, "uploadFileFinish: original train id is $originTrainId")
                val personImage = AiImageDBHelper.queryByTrainId(originTrainId!!)
                personImage.status = 90

                personImage.extras = AiImageDataWrapUtils.wrapImageExtraForCloudUpdate(
                    uploadMeta.trainId
                )
                mViewModel.get()?.uploadPersonImage(personImage)
                DefaultLogger.w(
                    TAG,
                    "uploadFileFinish:update result is " + AiImageDBHelper.updatePersonImage(
                        personImage
                    ) + ",name is " + albumName
                )
            } else {
                //第一次上传状态
                AiGlobalHelper.notifyCreatePersonAlbum(peopleId)
                // This depends on a row already stored under this train id, written by
                // uploadMetaFinish or by an earlier run when meta was reused.
                val personImage = AiImageDBHelper.queryByTrainId(uploadMeta.trainId)
                personImage.status = 111
                mViewModel.get()?.uploadPersonImage(personImage)
                DefaultLogger.w(
                    TAG,
                    "uploadFileFinish:insert result is " + AiImageDBHelper.updatePersonImage(
                        personImage
                    ) + ",name is " + albumName
                )
            }
            mViewModel.get()?.uploadFileSuccess(uploadMeta)
        }
    }

    /**
     * Joins the cloud ids with commas in list order. Ids 4, 7 and 9 give "4,7,9"; an empty list
     * gives "".
     */
    private fun buildMedias(imageList: ArrayList<AiUploadBaseImageInfo>): String {
        val iterator = imageList.iterator()
        if (!iterator.hasNext()) {
            return ""
        }
        val sb = StringBuilder("${iterator.next().imageCloudId}")
        while (iterator.hasNext()) {
            val imageId = iterator.next()
            sb.append(",")
            sb.append("${imageId.imageCloudId}")
        }
        return sb.toString()
    }

    /**
     * 当前训练状态变为删除状态
     */
    fun cancelUpload(originalTrainId: String) {
        // The row update runs on the request pool, while the futures are cancelled right away on
        // the caller's thread without waiting for it. An empty id falls back to the current train
        // id, then to "".
        AiThreadManager.requestPool.submit {
            val trainId =
                if (TextUtils.isEmpty(originalTrainId)) mCurrentImageTrainId else originalTrainId
            AiImageDBHelper.cancelCurrentImage(trainId ?: "")
        }
        cancelUploadFileTask()
    }

    /**
     * cancel(true) interrupts uploads that are already running; any exception thrown while
     * cancelling is swallowed.
     */
    private fun cancelUploadFileTask() {
        try {
            if (uploadFileFutureList.isNotEmpty()) {
                for (future in uploadFileFutureList) {
                    if (!future.isDone) {
                        future.cancel(true)
                    }
                }
            }
        } catch (e: Throwable) {
            //nothing
        }

    }

    /**
     * Opens the person album screen if one exists, otherwise the photo-selection guide; the
     * current activity finishes in both cases.
     */
    fun readyToSelectPhoto(activity: FragmentActivity) {
        if (AiPersonAlbumDataHelper.hasPersonAlbum(activity)) {
            val intent = Intent(activity, AiPersonAlbumActivity::class.java)
            intent.putExtra(
                "enter_source",
                AiTrackUtils.AI_PROGRESS_SOURCE
            )
            IntentUtils.startActivity(activity, intent)
        } else {
            AiJumpGuideHelper.getInstance()
                .jumpToSelectGuidePage(activity, "com.miui.gallery.action.AI_SELECT_PHOTO")
        }
        activity.finish()
    }

    companion object {
        private const val TAG = "AiCreatePersonImageHelper"
    }
}
