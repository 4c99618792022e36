/*
 * Routes the user into one of several AI person-image screens: a select-photo guide, a person
 * album, a progress page, a creation-record page or a create-failure page. jumpTargetPage loads
 * person images, local first and then cloud. It hands off to jumpByAlbumInfo when there are none
 * or creation is ignored. A single non-update image goes to jumpWhenOneImage, which may fall
 * through to jumpByState and jumpByTrainState after a remote train-state query. A progress dialog
 * is shown on the main thread around these lookups and dismissed at the end. The singleton also
 * holds the guide-visited flag and a tag-keyed map of weakly held result launchers.
 */
package com.miui.gallery.ai.utils

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.miui.gallery.ai.AiPersonAlbumDataHelper
import com.miui.gallery.ai.activity.AiPersonAlbumActivity
import com.miui.gallery.ai.activity.AiSelectPhotoGuideActivity
import com.miui.gallery.ai.bean.PersonImage
import com.miui.gallery.ai.data.ImageCloudDataSource
import com.miui.gallery.ai.data.ImageLocalDataSource
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.util.logger.DefaultLogger
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.LinkedHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import miuix.appcompat.app.ProgressDialog

/**
 * The constructor is private, so the single shared instance is reached through getInstance.
 */
class AiJumpGuideHelper private constructor() {
    /**
     * Launchers are held weakly, so getLauncher can return null once a launcher has been collected
     * even though its tag is still a key.
     */
    private var mLauncher: MutableMap<String, WeakReference<ActivityResultLauncher<Intent>>> =
        LinkedHashMap()
    /**
     * Set to true only after jumpToSelectGuidePage starts the guide, and never reset in this
     * class, so it lasts as long as the process-wide singleton.
     */
    var hasJumpToGuide = false //是否跳转过引导页

    /**
     * The nested object is initialized on first access, which creates the instance lazily and
     * exactly once.
     */
    object SingletonHolder {
        val instance: AiJumpGuideHelper = AiJumpGuideHelper()
    }

    companion object {
        fun getInstance(): AiJumpGuideHelper {
            return SingletonHolder.instance
        }
    }

    /**
     *
     * @param context Context
     * @param targetPageAction String? 选图完成后目标页的action
     * @param launcherTag String? key
     * @param launcher ActivityResultLauncher<Intent>?
     * @param launcherIntent Intent?
     * @param forceToGuide Boolean true:即使跳转过也要跳转到引导页
     * @param updatePersonImage Boolean 是否更新人像
     * @return Boolean 是否发生了跳转
     */
    fun jumpToSelectGuidePage(
        context: Context,
        targetPageAction: String? = null,
        launcherTag: String? = null,
        launcher: ActivityResultLauncher<Intent>? = null,
        launcherIntent: Intent? = null,
        forceToGuide: Boolean = false,
        updatePersonImage: Boolean = false
    ): Boolean {
        //如果跳转过引导页
        if (hasJumpToGuide && !forceToGuide) {
            // Returning false tells the caller no navigation happened; forceToGuide bypasses this
            // check.
            return false
        }
        val intent = Intent(context, AiSelectPhotoGuideActivity::class.java).apply {
            putExtra("key_force_to_guide", forceToGuide)
            putExtra("update_person_image", updatePersonImage)
            if (!targetPageAction.isNullOrEmpty()) {
                putExtra("extra_picker_done_target_page_action",targetPageAction)
            }
            // The tag is passed and the launcher registered only when both are non-null; a
            // launcherIntent given without them is dropped.
            if (launcher != null && launcherTag != null) {
                putExtra("key_launcher_tag", launcherTag)
                setLauncher(launcherTag, launcher)
                launcherIntent?.let {
                    putExtra("key_launcher_intent", it)
                }
            }
        }
        IntentUtils.startActivity(context, intent)
        hasJumpToGuide = true
        return true
    }

    /**
     * With ignoreCreation true the image lookup is skipped and personList stays null, so routing
     * goes straight to jumpByAlbumInfo.
     */
    suspend fun jumpTargetPage(
        context: Context,
        ignoreCreation: Boolean = false,
        loadingDialog: ProgressDialog? = null,
        trackEntranceClick: Boolean = false,
        enterSource: String = AiTrackUtils.AI_HOME_PAGE_SOURCE
    ) {
        withContext(Dispatchers.IO) {
            var personList: ArrayList<PersonImage>? = null
            if (!ignoreCreation) {//忽略创建任务
                val localSource = ImageLocalDataSource()
                val pictureVoList =
                    localSource.queryImages(2).map(AiImageDBHelper::imageVoTODo)
                personList = ArrayList(pictureVoList)
                // With zero or one local image, the cloud result replaces the local list entirely,
                // even if the cloud list is smaller; the dialog is shown on the main thread before
                // the cloud query.
                if ((pictureVoList.isEmpty() || pictureVoList.size == 1)) {
                    withContext(Dispatchers.Main) {
                        if (loadingDialog != null && !loadingDialog.isShowing) {
                            loadingDialog.show()
                        }
                    }
                    val cloudSource = ImageCloudDataSource()
                    val cloudPictureVoList =
                        cloudSource.queryImages(2).map(AiImageDBHelper::imageVoTODo)
                    personList = ArrayList(cloudPictureVoList)
                }
            }

            // isNullOrEmpty covers both the skipped lookup (null) and an empty query result.
            if (ignoreCreation || personList.isNullOrEmpty()) {
                jumpByAlbumInfo(context, loadingDialog, trackEntranceClick, enterSource)
            } else {
                // Example: one image, not an update, with status 101, or one whose dealTrainState
                // result is 91, goes to jumpWhenOneImage. A single image in any other state, two
                // or more images, or an update image all go to the creation-record page.
                if (personList.size == 1 && !AiImageDataWrapUtils.isUpdateImage(personList[0].extras)) {//只有一个人像，分状态跳转【非更新】
                    if (personList.get(0).status == 101 || AiImageStatusUtils.dealTrainState(
                            personList.get(
                                0
                            ).status) == 91) {
                        jumpWhenOneImage(context, personList[0], loadingDialog)
                    } else {//其他
                        IntentUtils.jumpToCreationRecordPage(
                            context, "推荐页"
                        )
                    }
                } else {
                    IntentUtils.jumpToCreationRecordPage(
                        context, "推荐页"
                    )
                }
                // The dialog is dismissed after a 100 ms delay on the main thread.
                withContext(Dispatchers.Main) {
                    delay(100)
                    loadingDialog?.dismiss()
                }

            }

            // Final guard for the album branch, which never dismisses the dialog itself; it is
            // harmless after the earlier dismiss because isShowing is checked.
            withContext(Dispatchers.Main) {
                if (loadingDialog != null && loadingDialog.isShowing) {
                    loadingDialog.dismiss()
                }
            }
        }
    }

    suspend fun jumpWhenOneImage(
        context: Context, personImage: PersonImage, dialog: ProgressDialog?
    ) {
        // For status 101, an over-time image is cancelled locally and then re-routed by remote
        // state. Otherwise it opens the progress page directly, with no remote query.
        if (personImage.status == 101) {
            //本地等待中，超时则取消后按训练状态跳转
            if (AiImageStatusUtils.isTrainIdOverTime(personImage)) {
                AiImageDBHelper.cancelCurrentImage(personImage)
                jumpByState(dialog,personImage, context)
            } else {
                IntentUtils.jumpToImageProgressPage(
                    context, personImage.imageToken, "相册推荐页"
                )
                trackEntranceClick(true, AiTrackUtils.AI_PROGRESS_SOURCE)
            }
        } else {
            jumpByState(dialog,personImage, context)
        }
    }

    /**
     * The dialog is shown on the main thread, but the train-state query runs on the caller's
     * dispatcher (IO when reached from jumpTargetPage).
     */
    suspend fun jumpByState(dialog: ProgressDialog?, personImage: PersonImage, context: Context) {
        withContext(Dispatchers.Main){
            if (dialog != null && !dialog.isShowing) {
                dialog.show()
            }
        }
        val trainId = personImage.imageToken
        val imageTokenTrainStateBean = RequestUtils.queryTrainState(trainId)
        val data = imageTokenTrainStateBean.mData
        // A nonzero mError or missing mData falls back to the progress page rather than failing.
        if (imageTokenTrainStateBean.mError != 0 || data == null) {
            IntentUtils.jumpToImageProgressPage(
                context, trainId, "相册推荐页"
            )
            trackEntranceClick(true, AiTrackUtils.AI_PROGRESS_SOURCE)
        } else {
            jumpByTrainState(context, data.status, personImage)
        }
    }


    /**
     * Not suspend and does not touch the dialog. Statuses -1 to 4 open the progress page without
     * tracking. Status 5 opens the record page. Statuses 12 and 13 to 15 open the fail page,
     * differing only in the boolean argument, then cancel the local image. Any other value opens
     * the progress page with tracking.
     */
    fun jumpByTrainState(context: Context, trainStatus: Int, personImage: PersonImage) {
        when (trainStatus) {
            -1, 0, 1, 2, 3, 4 -> {
                IntentUtils.jumpToImageProgressPage(
                    context, personImage.imageToken, "相册推荐页"
                )
            }

            5 -> {
                IntentUtils.jumpToCreationRecordPage(
                    context, AiTrackUtils.AI_GUIDE_SOUCE
                )
                trackEntranceClick(true,AiTrackUtils.AI_HOME_PAGE_SOURCE)
            }

            12 -> {
                //跳转失败页
                IntentUtils.jumpToCreateFailPage(
                    context, personImage.imagePeopleName,
                    true,
                    "",
                    "相册推荐页"
                )
                // The local image is cancelled only after the fail page has been started.
                AiImageDBHelper.cancelCurrentImage(personImage)
                trackEntranceClick(true, "创建失败页")
            }

            13, 14, 15 -> {
                IntentUtils.jumpToCreateFailPage(
                    context, personImage.imagePeopleName, false, "", "相册推荐页"
                )
                AiImageDBHelper.cancelCurrentImage(personImage)
                trackEntranceClick(true, "创建失败页")
            }

            else -> {
                IntentUtils.jumpToImageProgressPage(
                    context, personImage.imageToken, "相册推荐页"
                )
                trackEntranceClick(true, AiTrackUtils.AI_PROGRESS_SOURCE)
            }
        }
    }

    suspend fun jumpByAlbumInfo(
        context: Context,
        dialog: ProgressDialog?,
        trackEntrance: Boolean,
        enterSource: String
    ) {
        // Without a person album, the guide is forced even if shown before and carries the
        // select-photo action as its target. Otherwise the global finish state is reset and the
        // album activity is opened.
        if (!AiPersonAlbumDataHelper.hasPersonAlbum(context)) {
            DefaultLogger.w("AiJumpGuideHelper", "jumpByAlbumInfo: ready jump guide page")
            jumpToSelectGuidePage(
                context,
                targetPageAction = "com.miui.gallery.action.AI_SELECT_PHOTO",
                forceToGuide = true
            )
            trackEntranceClick(trackEntrance, "规则介绍页")
        } else {
            DefaultLogger.w("AiJumpGuideHelper", "jumpByAlbumInfo: ready jump to person album page")
            AiGlobalHelper.resetFinishState()
            // Main.immediate starts the activity without an extra dispatch when already on the
            // main thread.
            withContext(Dispatchers.Main.immediate) {
                val intent =
                    Intent(context, AiPersonAlbumActivity::class.java).apply {
                        putExtra("enter_source", enterSource)
                    }
                IntentUtils.startActivity(
                    context,
                    intent
                )
            }
            trackEntranceClick(trackEntrance, "人物选择页")
        }
    }

    /**
     * Sends a click event only when trackEntrance is true, with a fixed tip value and the given
     * type label.
     */
    fun trackEntranceClick(
        trackEntrance: Boolean,
        type: String
    ) {
        if (trackEntrance) {
            HashMap<String, Any?>().apply {
                this["tip"] = "403.103.1.1.31394"
                this["type"] = type
            }.also { trackInfo ->
                TrackController.trackClick(trackInfo)
            }
        }
    }


    /**
     * An existing entry with the same tag is overwritten.
     */
    fun setLauncher(tag: String, launcher: ActivityResultLauncher<Intent>?) {
        mLauncher[tag] = WeakReference(launcher)
    }

    fun getLauncher(tag: String): ActivityResultLauncher<Intent>? {
        return mLauncher[tag]?.get()
    }

    /**
     * This is the only way an entry leaves the map; otherwise it stays for the singleton's
     * lifetime, even after its launcher is collected.
     */
    fun remove(tag: String) {
        mLauncher.remove(tag)
    }
}
