/*
 * Loads and manages the photo set of one trained AI image for a management screen, and starts its
 * delete and update flows. initData must run first. It reads the train id, fetches the cloud
 * training set and the local PersonImage record off the main thread, then publishes to
 * useImageList a header item followed by cloud photos, local photos or one placeholder item. The
 * loaded record and the collected sha256 list are shared state that the delete, update and naming
 * methods read later. Deleting goes through a confirm dialog into doDelete, which shows a loading
 * dialog until the request returns.
 */
package com.miui.gallery.ai.viewmodel

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import com.miui.gallery.R
import com.miui.gallery.ai.AiPersonAlbumDataHelper
import com.miui.gallery.ai.bean.AiCloudPhotoItem
import com.miui.gallery.ai.bean.AiSelectHeaderItem
import com.miui.gallery.ai.bean.AiSelectItem
import com.miui.gallery.ai.bean.PersonImage
import com.miui.gallery.ai.bean.TrainingSet
import com.miui.gallery.ai.ext.launch
import com.miui.gallery.ai.utils.AiImageDBHelper
import com.miui.gallery.ai.utils.AiImageStatusUtils
import com.miui.gallery.ai.utils.AiIntentUtils
import com.miui.gallery.ai.utils.AiLoadingDialogManager
import com.miui.gallery.ai.utils.AiThreadManager
import com.miui.gallery.ai.utils.AiToastUtils
import com.miui.gallery.ai.utils.IntentUtils
import com.miui.gallery.ai.utils.RequestUtils
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.arch.viewmodel.BaseViewModel
import com.miui.gallery.util.logger.DefaultLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import miuix.appcompat.app.AlertDialog
import miuix.appcompat.app.ProgressDialog

class AiImageManagerViewModel : BaseViewModel() {
    /**
     * Stays null until initData publishes; after that the list always starts with the header item,
     * followed by photos or one placeholder item.
     */
    private val _useImageList = MutableStateFlow<ArrayList<AiSelectItem>?>(null)
    val useImageList: StateFlow<ArrayList<AiSelectItem>?>
        get() = _useImageList

    /**
     * Set by initData once the database lookup returns; the methods that assert it non-null depend
     * on that having happened.
     */
    private var mPersonImage: PersonImage? = null
    private var mTrainId: String = ""
    /**
     * Filled only on the cloud path of initData, so it stays empty when photos come from local
     * media; it is passed on to the update page.
     */
    private val mMediaSha256 = mutableListOf<String>()

    fun initData(arguments: Bundle) {
        // A missing key gives an empty train id, which is still used for both the cloud request
        // and the database query.
        mTrainId = arguments.getString("trainId", "")
        DefaultLogger.d(TAG, "initData:train id is $mTrainId")
        launch({
            var isNoNetwork = false
            // Each async is awaited at once, so the cloud request, the database lookup and the
            // photo query run one after another, off the main thread.
            val dataInCloud: TrainingSet? = async(Dispatchers.IO) {
                val result = RequestUtils.getModelImages(mTrainId)
                val data = result.mData
                if (result.mError == 0 && data != null) {
                    data as TrainingSet
                } else {
                    // Any non-zero error or missing payload sets this flag, which later decides
                    // which placeholder item is shown.
                    isNoNetwork = true
                    null
                }
            }.await()
            val list = ArrayList<AiSelectItem>()
            val image = async(Dispatchers.IO) {
                AiImageDBHelper.queryByTrainId(mTrainId)
            }.await()
            mPersonImage = image

            TrackController.trackView(
                hashMapOf<String, Any>(
                    "tip" to "403.112.0.1.31409",
                    "ai_image_name" to getAiImageName()
                )
            )

            // The header goes first so consumers get the person name and avatar even when no
            // photos are found.
            list.add(AiSelectHeaderItem(image.imagePeopleName, image.avatarName))
            // Prefer the cloud training images when the training set is effective, otherwise fall back to local media
            val isEffective = dataInCloud?.status?.let { AiImageStatusUtils.isEffective(it.toInt()) } ?: false
            // If the set is effective but converts to no items, control falls through to the local
            // media query instead of returning.
            if (isEffective && dataInCloud != null) {
                val trainData = async(Dispatchers.IO) {
                    cloudToPhoto(dataInCloud)
                }.await()
                if (trainData.isNotEmpty()) {
                    list.addAll(trainData)
                    _useImageList.value = list
                    mMediaSha256.addAll(trainData.map { it.sha256 })
                    // Returning here skips the local fallback below, leaving mMediaSha256 filled
                    // from the cloud items.
                    return@launch
                }
            }

            // A null id string is replaced with an empty one before querying.
            val mediaIds = image.mediaIds ?: ""
            val data = async(Dispatchers.IO) {
                AiPersonAlbumDataHelper.queryPhotoByIds(mediaIds)
            }.await()

            if (data.isNotEmpty()) {
                list.addAll(data)
                _useImageList.value = list
            } else {
                // The placeholder item type depends only on whether the cloud request failed, not
                // on the local query.
                if (isNoNetwork) {
                    list.add(AiSelectItem(5))
                } else {
                    list.add(AiSelectItem(6))
                }
                _useImageList.value = list
                Log.i(TAG, "initData: image list size is ${list.size}")
            }
        })
    }

    /**
     * Reverses the cloud images and numbers them from zero, so images [a, b, c] become items (0,
     * c), (1, b), (2, a), each tagged with the current train id.
     */
    fun cloudToPhoto(cloudData: TrainingSet): List<AiCloudPhotoItem> {
        val list = ArrayList<AiCloudPhotoItem>()
        cloudData.images.reversed().forEachIndexed { index, trainImage ->
            list.add(
                AiCloudPhotoItem(
                    index,
                    trainImage.hash,
                    mTrainId,
                    1
                )
            )
        }
        return list
    }

    fun readyToDeleteImage(context: Context) {
        // Requires initData to have set mPersonImage; if it is called earlier, the non-null
        // assertion throws.
        val image = AiImageDBHelper.imageDoTOVo(mPersonImage!!, 0)
        // An image that is being updated cannot be deleted
        if (!image.isUpdate && image.afterImageToken.isEmpty()) {
            TrackController.trackClick(
                hashMapOf<String, Any>(
                    "tip" to "403.112.2.1.31411",
                    "element_name" to "\u56de\u6536\u7ad9",
                    "ai_image_name" to getAiImageName()
                )
            )
            AlertDialog.Builder(context, R.style.AIDialog)
                .setTitle(R.string.ai_confirm_delete_image_title)
                .setMessage(R.string.ai_confirm_delete_image_message)
                .setPositiveButton(R.string.ai_confirm) { _, _ ->
                    TrackController.trackClick(
                        hashMapOf<String, Any>(
                            "tip" to "403.112.3.1.31484",
                            "ai_image_name" to getAiImageName(),
                            "element_name" to "\u5220\u9664\u786e\u8ba4\u5f39\u7a97-\u5220\u9664"
                        )
                    )
                    // The delete request runs only from the positive button; cancel only records a
                    // click.
                    doDelete(context)
                }
                .setNegativeButton(R.string.ai_cancel) { _, _ ->
                    TrackController.trackClick(
                        hashMapOf<String, Any>(
                            "tip" to "403.112.3.1.31484",
                            "ai_image_name" to getAiImageName(),
                            "element_name" to "\u5220\u9664\u786e\u8ba4\u5f39\u7a97-\u53d6\u6d88"
                        )
                    )
                }
                .setOnShowListener {
                    TrackController.trackExpose(
                        hashMapOf<String, Any>(
                            "tip" to "403.112.3.1.31483",
                            "ai_image_name" to getAiImageName()
                        )
                    )
                }
                .show()
            return
        }
        // Reached when the image is updating or already has an after-image token; the toast names
        // the image instead of opening the dialog.
        val message = context.resources.getString(R.string.ai_image_invalid_in_update, image.name)
        AiToastUtils.makeText(context, message)
    }

    /**
     * Shows the loading dialog before the request starts and dismisses it on the main thread as
     * soon as the response arrives, before any result handling.
     */
    fun doDelete(context: Context) {
        val loadingDialog: ProgressDialog = AiLoadingDialogManager.getLoadingDialog(
            context,
            context.getString(R.string.ai_delete_image_progress_message)
        )
        loadingDialog.show()
        launch({
            val deleteImage = async(Dispatchers.Default) {
                val result = RequestUtils.deleteImage(mTrainId)
                withContext(Dispatchers.Main) {
                    loadingDialog.dismiss()
                }
                result
            }.await()
            // Code 0 tracks success and closes the screen; 10402 shows the invalid-image message
            // and records no result; any other code is tracked as a failure, with that code as the
            // reason.
            when (deleteImage.code) {
                0 -> {
                    trackDeleteResult(true, 0)
                    AiToastUtils.makeText(context, R.string.ai_delete_image_success)
                    // Finishing is posted through the main handler so the activity is closed on
                    // the main thread.
                    AiThreadManager.mainHandler.post {
                        AiIntentUtils.finishActivity(context)
                    }
                }
                10402 -> {
                    val message = String.format(
                        context.getString(R.string.ai_image_invalid),
                        mPersonImage?.imagePeopleName
                    )
                    AiToastUtils.makeText(context, message)
                }
                else -> {
                    trackDeleteResult(false, deleteImage.code)
                    AiToastUtils.makeText(context, R.string.ai_delete_image_fail)
                }
            }
        })
    }

    /**
     * The reason is the server code, which is 0 on success.
     */
    fun trackDeleteResult(isSuccess: Boolean, reason: Int) {
        TrackController.trackExpose(
            hashMapOf<String, Any>(
                "tip" to "403.126.0.1.31487",
                "status" to if (isSuccess) "\u6210\u529f" else "\u5931\u8d25",
                "reason" to reason,
                "ai_image_name" to getAiImageName()
            )
        )
    }

    fun readyUpdateAiImage(activity: FragmentActivity, isFromOldVersion: Boolean) {
        // Unlike the delete path, this returns silently when the record is not loaded yet.
        if (mPersonImage == null) {
            return
        }
        val image = AiImageDBHelper.imageDoTOVo(mPersonImage!!, 0)
        // An image that is already being updated cannot be updated again
        if (!image.isUpdate && image.afterImageToken.isEmpty()) {
            // The jump runs inside the ensureJumpToCreateImage callback and passes the loaded
            // record, the train id and the sha256 list, which is empty if the photos came from
            // local media.
            AiIntentUtils.ensureJumpToCreateImage(activity, viewModelScope, isUpdate = true) {
                IntentUtils.jumpToUpdateImagePage(
                    activity,
                    mPersonImage!!,
                    mTrainId,
                    mMediaSha256,
                    isFromOldVersion
                )
            }
            return
        }
        val message = activity.resources.getString(R.string.ai_image_invalid_in_update, image.name)
        AiToastUtils.makeText(activity, message)
    }

    fun getAiImageName(): String {
        // Empty when no record is loaded, so tracking sent in that state carries an empty name.
        return mPersonImage?.imagePeopleName ?: ""
    }

    companion object {
        private const val TAG = "AiImageManagerViewModel"
    }
}
