/*
 * Drives the progress screen for creating an AI person image, from preparing the chosen photos,
 * through polling the server's training state, to a final success or failure. initData picks one
 * of two paths from the arguments. A fresh creation hands the uploaded files to
 * AiCreatePersonImageHelper. A resume rebuilds the photo list from the database, local files and,
 * if there are too few, the cloud. The helper reports back through refuseUpload and
 * uploadFileSuccess, and success starts queryTrainState, which a 60-second timer repeats until a
 * final status arrives. The UI reads four StateFlows: the photos split into three lines, the
 * progress state, a wait message and a recreate-confirmation flag.
 */
package com.miui.gallery.ai.viewmodel

import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.ai.AiCreatePersonImageHelper
import com.miui.gallery.ai.AiPersonAlbumDataHelper
import com.miui.gallery.ai.bean.AiUploadBaseImageInfo
import com.miui.gallery.ai.bean.PersonImage
import com.miui.gallery.ai.bean.TrainState
import com.miui.gallery.ai.bean.UploadMeta
import com.miui.gallery.ai.ext.launch
import com.miui.gallery.ai.utils.AiImageDBHelper
import com.miui.gallery.ai.utils.AiPreWorkUtils
import com.miui.gallery.ai.utils.RefreshDataCountDownTimer
import com.miui.gallery.ai.utils.RequestUtils
import com.miui.gallery.ai.utils.TimeUtils
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.arch.viewmodel.BaseViewModel
import com.miui.gallery.share.AsyncResult
import com.miui.gallery.util.FileUtils
import com.miui.gallery.util.logger.DefaultLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext

/**
 * Also a lifecycle observer, so the polling timer can be attached to the owner that registers this
 * ViewModel.
 */
class AiImageProgressViewModel : BaseViewModel(), DefaultLifecycleObserver {
    companion object {
        private const val TAG = "AiImageProgressViewModel"
    }

    /**
     * Photos split for display under the keys line1, line2 and line3, in that order; null until
     * the first list is built.
     */
    private val _lineData = MutableStateFlow<Map<String, List<AiUploadBaseImageInfo>>?>(null)
    val lineData: StateFlow<Map<String, List<AiUploadBaseImageInfo>>?>
        get() = _lineData

    private val _imageProgress = MutableStateFlow(ImageProgressState.NONE)
    val imageProgress: StateFlow<ImageProgressState>
        get() = _imageProgress

    private val _waitMsg = MutableStateFlow("")
    val waitMsg: StateFlow<String>
        get() = _waitMsg

    /**
     * Set true only when a resumed image needs recreating and the arguments did not ask for it
     * directly; confirmRecreate then does the recreation.
     */
    private val _confirmReCreateImage = MutableStateFlow(false)
    val confirmReCreateImage: StateFlow<Boolean>
        get() = _confirmReCreateImage

    /**
     * The current photo set, replaced by initData or readyToCreatePersonImage and reused by
     * confirmRecreate.
     */
    private val mUploadFileList = ArrayList<AiUploadBaseImageInfo>()
    /**
     * True when enter_source equals the page value checked in initData; decides whether
     * reSelectPhoto closes the activity.
     */
    private var isFromSelectPhotoPage: Boolean = true
    private val mCreateImageHelper = AiCreatePersonImageHelper(this)
    private var mArguments: Bundle = Bundle()
    private var mImageName: String = ""
    private var mPersonImage: PersonImage? = null
    /**
     * Created on first use. When its 60-second countdown ends with a train id it queries the state
     * again, which re-arms the timer, so the two poll once a minute.
     */
    private val mCountDownTime by lazy {
        object : RefreshDataCountDownTimer<String>(60 * 1000L) {
            override fun onFinish(s: String?) {
                if (s != null) {
                    queryTrainState(s)
                }
            }
        }
    }
    private var mTrainId: String = ""
    fun getImageName(): String {
        return mImageName
    }

    fun getTrainId(): String {
        return mTrainId
    }

    /**
     * When show_image_progress is set, resumes an existing image by train id. Otherwise it starts
     * a new creation from the upload lists in the arguments. The arguments are kept for later use
     * by confirmRecreate and cancelUpload.
     */
    fun initData(arguments: Bundle) {
        val isJump2CreatingImage = arguments.getBoolean("show_image_progress", false)
        isFromSelectPhotoPage = TextUtils.equals("精选页", arguments.getString("enter_source", ""))
        mArguments = arguments
        if (isJump2CreatingImage) {
            _imageProgress.value = ImageProgressState.CREATING_IMAGE
            mTrainId = arguments.getString("trainId", "")
            launch({
                // Prefers the record for this train id, but a record with status 92 is discarded
                // and the lookup falls back to queryByAfterTrainId.
                var personImage = async(Dispatchers.IO) {
                    var image: PersonImage? = AiImageDBHelper.queryByTrainId(mTrainId)
                    if (image?.status == 92) {
                        image = null
                    }
                    image ?: AiImageDBHelper.queryByAfterTrainId(mTrainId)
                }.await()
                mPersonImage = personImage
                mImageName = personImage.imagePeopleName
                val params = HashMap<String, Any>()
                params["tip"] = "403.109.0.1.31405"
                params["ai_image_name"] = personImage.imagePeopleName
                params["enter_source"] = arguments.getString("enter_source", "")
                TrackController.trackView(params)
                val photoItems = async(Dispatchers.IO) {
                    AiPersonAlbumDataHelper.queryPhotoByIds(personImage.mediaIds)
                }.await()

                // Only photos with a positive id are kept, each with its SHA-256 computed on the
                // IO dispatcher.
                val list = ArrayList<AiUploadBaseImageInfo>()
                async(Dispatchers.IO) {
                    photoItems.forEach {
                        if (it.id > 0) {
                            list.add(AiUploadBaseImageInfo(it.localPath, it.size ?: 0, FileUtils.getSha256(it.localPath), 0, it.cloudId, 0))
                        }
                    }
                }.await()
                // With fewer than 25 local photos, the cloud training images are appended. These
                // carry only a hash, with an empty path, size 0 and 1 as the last argument where
                // local ones use 0. If the request reports an error, nothing is added.
                if (list.isEmpty() || list.size < 25) {
                    DefaultLogger.d(TAG, "no local data with size ${list.size}, try cloud ")
                    val cloudTrainData = async(Dispatchers.IO) {
                        val modelImages = RequestUtils.getModelImages(mTrainId)
                        if (modelImages.mError == 0) modelImages.mData?.images else null
                    }.await()
                    cloudTrainData?.forEach {
                        list.add(AiUploadBaseImageInfo("", 0, it.hash, 0, 0, 1))
                    }
                    DefaultLogger.d(TAG, "cloud data ${list.size}")
                }
                mUploadFileList.clear()
                mUploadFileList.addAll(list)
                notifyUpdateUI(list)
                // Status 101 routes to recreation; any other status resumes polling the train
                // state.
                if (personImage.status == 101) {
                    ensureRecreateImage(arguments, personImage, list)
                } else {
                    _waitMsg.value = GalleryApp.sGetAndroidContext().getString(R.string.ai_deal_tile_text)
                    _imageProgress.value = ImageProgressState.CREATING_IMAGE
                    queryTrainState(mTrainId)
                }
            })
        } else {
            _waitMsg.value = GalleryApp.sGetAndroidContext().getString(R.string.ai_deal_tile_text)
            _imageProgress.value = ImageProgressState.DEAL_FILE
            readyToCreatePersonImage(arguments)
        }
    }

    /**
     * With recreate_image_direct set, recreation starts at once with the rebuilt list. Otherwise
     * the image token is stored as the helper's currentTrainId, which confirmRecreate can fall
     * back to, and the confirmation flag is raised.
     */
    private fun ensureRecreateImage(arguments: Bundle, personImage: PersonImage, list: java.util.ArrayList<AiUploadBaseImageInfo>) {
        _imageProgress.value = ImageProgressState.DEAL_FILE
        _waitMsg.value = GalleryApp.sGetAndroidContext().getString(R.string.ai_deal_tile_text)
        val needDirectRecreate = arguments.getBoolean("recreate_image_direct", false)
        if (needDirectRecreate) {
            mCreateImageHelper.reCreateImage(personImage, list, viewModelScope)
        } else {
            mCreateImageHelper.currentTrainId = personImage.imageToken
            _confirmReCreateImage.value = true
        }
    }

    /**
     * perLineCount is a third of the size, rounded down. The second line stops one index early, so
     * the third takes the rest. For 9 items, perLineCount is 3: indices 0 to 2 go to line1, 3 and
     * 4 to line2, and 5 to 8 to line3.
     */
    private fun notifyUpdateUI(list: ArrayList<AiUploadBaseImageInfo>) {
        val perLineCount = list.size / 3
        val lineOne = ArrayList<AiUploadBaseImageInfo>()
        val lineTwo = ArrayList<AiUploadBaseImageInfo>()
        val lineThree = ArrayList<AiUploadBaseImageInfo>()
        list.forEachIndexed { index, item ->
            when {
                index < perLineCount -> {
                    lineOne.add(item)
                }
                index < perLineCount * 2 - 1 -> {
                    lineTwo.add(item)
                }
                else -> {
                    lineThree.add(item)
                }
            }
        }
        _lineData.value = linkedMapOf("line1" to lineOne, "line2" to lineTwo, "line3" to lineThree)
    }

    /**
     * Requires both serializable upload lists in the arguments, because a missing one makes the
     * cast throw. Starts creation through the helper in viewModelScope and logs a view event.
     */
    private fun readyToCreatePersonImage(arguments: Bundle) {
        val uploadBitmapCacheFile = arguments.getSerializable("uploadPhotoFileInfo") as ArrayList<String>
        val uploadMetaDataInfo = arguments.getSerializable("uploadPhotoMetaDataInfo") as ArrayList<AiUploadBaseImageInfo>
        val ownerId = arguments.getString("uploadFileName", "")
        val name = arguments.getString("album_name", "")
        mTrainId = arguments.getString("trainId", "")
        val cover = arguments.getString("face_album_cover", "")
        mImageName = name
        val id = arguments.getString("album_id", "")

        DefaultLogger.d(TAG, "initData:image name is $name,upload list size ${uploadMetaDataInfo.size}")
        mUploadFileList.clear()
        mUploadFileList.addAll(uploadMetaDataInfo)
        notifyUpdateUI(uploadMetaDataInfo)
        mCreateImageHelper.createPersonImage(name, id, cover, uploadMetaDataInfo, uploadBitmapCacheFile, mTrainId, ownerId, viewModelScope)
        val params = HashMap<String, Any>()
        params["tip"] = "403.109.0.1.31405"
        params["ai_image_name"] = mImageName
        params["enter_source"] = arguments.getString("enter_source", "")
        TrackController.trackView(params)
    }


    /**
     * Runs on IO. Without a cached image, it loads one by the argument train id or, failing that,
     * the helper's currentTrainId. An image with no token is created afresh from the saved
     * arguments; otherwise it is recreated from mUploadFileList.
     */
    fun confirmRecreate() {
        _waitMsg.value = GalleryApp.sGetAndroidContext().getString(R.string.ai_deal_tile_text)
        _imageProgress.value = ImageProgressState.DEAL_FILE
        launch({
            if (mPersonImage == null) {
                val trainId = mArguments.getString("trainId", null)
                mPersonImage = AiImageDBHelper.queryByTrainId(trainId ?: mCreateImageHelper.currentTrainId)
            }
            val imageToken = mPersonImage?.imageToken
            if (imageToken.isNullOrEmpty()) {
                readyToCreatePersonImage(mArguments)
            } else {
                mPersonImage?.let { mCreateImageHelper.reCreateImage(it, mUploadFileList, viewModelScope) }
            }
        }, Dispatchers.IO)

    }

    /**
     * Ignored after cancelUpload, since a manual cancel is not reported as an upload failure.
     */
    fun refuseUpload(uploadMeta: AsyncResult<UploadMeta>) {
        DefaultLogger.w(TAG, "refuseUpload: is cancel by manual $isManualCancel")
        if (isManualCancel) {
            return
        }
        _imageProgress.value = ImageProgressState.FINISH_UPLOAD_FILE_FAIL
    }

    /**
     * Set only by cancelUpload and never cleared here, so later refusals stay silent for this
     * ViewModel's lifetime.
     */
    private var isManualCancel: Boolean = false
    fun cancelUpload() {
        DefaultLogger.w(TAG, "cancelUpload: cancel upload file and create image!")
        isManualCancel = true
        // An empty train id is passed when the arguments carry none.
        val trainId = mArguments.getString("trainId", null)
        mCreateImageHelper.cancelUpload(trainId ?: "")
    }

    /**
     * Entry point after the helper's upload succeeds; moves the UI to CREATING_IMAGE and begins
     * polling with the id from the upload result.
     */
    fun uploadFileSuccess(uploadMeta: UploadMeta) {
        DefaultLogger.w(TAG, "uploadFileSuccess:trainId is ${uploadMeta.trainId}")
        _imageProgress.value = ImageProgressState.CREATING_IMAGE
        queryTrainState(uploadMeta.trainId)
    }

    /**
     * Each query resets the timer. Unless the reply has status 5, 12, 13, 14 or 15, it restarts
     * the timer, so an error reply, whose status is taken as null, is retried after 60 seconds.
     * Statuses 5, 12, 13, 14 and 15 end the polling.
     */
    private fun queryTrainState(trainId: String) {
        launch({
            withContext(Dispatchers.Default) {
                val trainState = async {
                    // The timer is reset after every query and restarted unless the response
                    // reports a final state.
                    RequestUtils.queryTrainState(trainId).also {
                        mCountDownTime.reset()
                        val status = if (it.mError == 0) it.mData?.status else null
                        if (status != 5 && status != 12 && status != 13 && status != 14 && status != 15) {
                            mCountDownTime.readyStart(trainId)
                        }
                    }
                }.await()
                // Error or empty replies change no UI state; the timer armed above retries them.
                if (trainState.mError == 0 && trainState.mData != null) {
                    trainState.mData?.let { dealTrainState(it, trainId) }
                }
            }
        })
    }

    private fun dealTrainState(trainState: TrainState, trainId: String) {
        DefaultLogger.w(TAG, "queryTrainState:trainStatus is ${trainState.status}")
        // Cleared first so that a status not handled below leaves no stale message.
        _waitMsg.value = ""
        when (trainState.status) {
            0, 1, 2 -> {
                // Statuses 0 to 2 show the queue position plus time left; statuses 3 and 4 show
                // only the time left.
                _waitMsg.value = getQueueTime(trainState.queueCount, trainState.remainedTime)
            }
            3, 4 -> {
                _waitMsg.value = getRemainTimeStr(trainState.remainedTime)
            }
            13, 14, 15 -> {
                //失败
                _imageProgress.value = ImageProgressState.FINISH_FAIL
            }
            12 -> {
                //failure_illegal_photo
                _imageProgress.value = ImageProgressState.FINISH_FAIL_ILLEGAL_PHOTO
            }
            5 -> {
                //成功
                launch({
                    AiImageDBHelper.updateImageLoadingState(5, trainId)
                    AiPreWorkUtils.handleNoPreWork(trainId)
                    _imageProgress.value = ImageProgressState.FINISH_SUCCESS
                }, Dispatchers.IO)
            }
        }
    }

    /**
     * Returns an empty string if either value is missing. A queue count of 0 gives only the
     * remaining time. Otherwise, for example with 3 ahead, the plural queue text for 3 is combined
     * with the formatted remaining time into one message.
     */
    private fun getQueueTime(queueCount: Int?, remainedTime: Int?): String {
        if (queueCount == null || remainedTime == null) {
            return ""
        }
        if (queueCount == 0) {
            return getRemainTimeStr(remainedTime)
        }
        val resource = GalleryApp.sGetAndroidContext().resources
        val queueCountStr =
            resource.getQuantityString(R.plurals.ai_create_image_queue, queueCount, queueCount)
        return resource.getString(R.string.ai_create_image_queue_time, queueCountStr, getRemainTimeStr(remainedTime))
    }

    /**
     * Formatting of the seconds or minutes is left to TimeUtils; null yields an empty string.
     */
    private fun getRemainTimeStr(remainedTime: Int?): String {
        if (remainedTime == null) {
            return ""
        }
        return TimeUtils.getProgressRemainTime(remainedTime)
    }

    /**
     * Attaches the countdown timer to the same owner whose lifecycle this ViewModel observes.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        owner.lifecycle.addObserver(mCountDownTime)
    }

    /**
     * Unregisters this ViewModel from the owner; the timer observer added in onCreate is not
     * removed here.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        owner.lifecycle.removeObserver(this)
    }

    /**
     * Used to tell whether files are still being prepared, as opposed to creating or finished.
     */
    fun isDealingFile(): Boolean {
        return _imageProgress.value == ImageProgressState.DEAL_FILE
    }

    /**
     * Lets the caller supply the image that confirmRecreate will use instead of loading one from
     * the database.
     */
    fun uploadPersonImage(personImage: PersonImage) {
        mPersonImage = personImage
    }

    /**
     * Coming from the page matched in initData, closing the activity returns to photo selection;
     * from elsewhere the helper opens the selection flow.
     */
    fun reSelectPhoto(activity: FragmentActivity) {
        if (isFromSelectPhotoPage) {
            activity.finish()
        } else {
            mCreateImageHelper.readyToSelectPhoto(activity)
        }
    }

    /**
     * NONE is the initial value; the FINISH states are set on terminal server statuses or on an
     * upload refusal.
     */
    enum class ImageProgressState {
        NONE,
        DEAL_FILE,
        CREATING_IMAGE,
        FINISH_SUCCESS,
        FINISH_FAIL,
        FINISH_FAIL_ILLEGAL_PHOTO,
        FINISH_UPLOAD_FILE_FAIL
    }
}
