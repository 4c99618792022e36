/*
 * Opens an external media editor app on a chosen album's images or videos, and can resume that
 * launch after the activity is recreated. launchMediaEditor cancels any launch still running and
 * makes sure the editor is installed. It records the launch parameters in the activity's
 * SavedStateRegistry, then picks a route on the IO dispatcher and turns the caller's media list
 * into ClipData. The resulting Result is handed to parseNavigatorResult on the main dispatcher,
 * which either asks the editor to load a library or starts the matching editor activity.
 * OnLaunchRecreation reads the saved parameters back after recreation and, for story albums,
 * continues the launch once the download retry fires.
 */
package com.miui.mediaeditor.api

import android.content.ClipData
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryOwner
import com.miui.gallery.GalleryApp
import com.miui.gallery.biz.story.StoryAlbumDownloadDialog
import com.miui.gallery.biz.story.all.util.CardMediaDownloadManager
import com.miui.gallery.card.model.BaseMedia
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.provider.GalleryOpenProvider
import com.miui.gallery.util.market.MediaEditorInstaller
import com.miui.mediaeditor.config.MediaEditorAlbumType
import com.miui.mediaeditor.utils.MediaEditorUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Because this is a singleton, launchJob is shared by every caller, so starting a launch from any
 * activity cancels one that is still active from another.
 */
internal object MediaEditorNavigatorFroAlbums {

    /**
     * Holds the job of the latest launch; it is read only to cancel an earlier launch that is
     * still running.
     */
    private var launchJob: Job? = null

    /**
     * The process lambda runs on the IO dispatcher, and only after the install check and the route
     * check have passed; a null or empty list ends in failure code -4.
     */
    fun launchMediaEditor(
        activity: FragmentActivity,
        title: String,
        albumId: String,
        albumType: MediaEditorAlbumType,
        isVideo: Boolean = false,
        downloadDialog: StoryAlbumDownloadDialog? = null,
        installCallback: MediaEditorInstaller.Callback? = null,
        process: suspend () -> List<BaseMedia>?
    ) {
        // A job that has already completed or been cancelled is left alone; only an active one is
        // cancelled and logged.
        launchJob?.takeIf { it.isActive }?.let {
            it.cancel()
            DefaultLogger.w(TAG, "cancel last launch, relaunch")
        }
        launchJob = activity.lifecycleScope.launch {
            val installed = MediaEditorInstaller.getInstance()
                .installIfNotExist(activity, installCallback, false)
            // If the editor is missing and not installed, nothing is saved or navigated; the
            // dialog is dismissed and the launch stops here.
            if (!installed) {
                DefaultLogger.w(TAG, "mediaEditor is not exist")
                downloadDialog?.dismissSafely()
                return@launch
            }
            DefaultLogger.d(TAG, "launchMediaEditor-isVideo[$isVideo], check")
            // 记录跳转参数，支持恢复动态下载状态时继续跳转
            saveLaunchState(activity.savedStateRegistry, title, albumId, albumType, isVideo)
            // Each early return@withContext inside these branches becomes the value of result, so
            // every path yields a Result<NavigatorData>.
            val result = withContext(Dispatchers.IO) {
                if (!isVideo) {
                    // Prefer album edit; fall back to photo movie when the device doesn't support it
                    val checkResult = if (MediaEditorApiHelper.isDeviceSupportAlbumEdit()) {
                        // The device supports album edit but the feature is unavailable; code -1
                        // later makes parseNavigatorResult ask the editor to load the "albumEdit"
                        // library.
                        if (!MediaEditorApiHelper.isAlbumEditAvailable()) {
                            return@withContext Result.failure<NavigatorData>(
                                EditorCheckException(-1, "albumEdit not available")
                            )
                        }
                        "albumEdit"
                    } else {
                        // Code -2 later leads to a load of the "photoMovie" library.
                        if (!MediaEditorApiHelper.isDeviceSupportPhotoMovie()) {
                            return@withContext Result.failure<NavigatorData>(
                                EditorCheckException(-2, "photoMovie not available")
                            )
                        }
                        "photoMovie"
                    }
                    DefaultLogger.d(TAG, "checkAlbumEdit route is $checkResult, start process medias")
                    val medias = process()
                    when {
                        // Code -4 covers both an empty media list and a null ClipData, and
                        // parseNavigatorResult only logs it.
                        medias.isNullOrEmpty() -> Result.failure(
                            EditorCheckException(
                                -4,
                                "image medias isNullOrEmpty"
                            )
                        )

                        else -> mapToClipData(medias, "image/*")?.let { clipData ->
                            Result.success(NavigatorData(checkResult, clipData))
                        } ?: Result.failure(
                            EditorCheckException(
                                -4,
                                "image clipData isNull"
                            )
                        )
                    }
                } else {
                    // Code -3 later leads to a load of the "vlog" library.
                    if (!MediaEditorApiHelper.isVlogAvailable()) {
                        return@withContext Result.failure<NavigatorData>(
                            EditorCheckException(-3, "vlog not available")
                        )
                    }
                    val checkResult = "vlog"
                    DefaultLogger.d(TAG, "checkVlog route is $checkResult, start process medias")
                    val medias = process()
                    when {
                        medias.isNullOrEmpty() -> Result.failure(
                            EditorCheckException(
                                -4,
                                "video medias isNullOrEmpty"
                            )
                        )

                        else -> mapToClipData(medias, "video/*")?.let { clipData ->
                            Result.success(NavigatorData(checkResult, clipData))
                        } ?: Result.failure(
                            EditorCheckException(
                                -4,
                                "video clipData isNull"
                            )
                        )
                    }
                }
            }
            // The saved parameters are dropped once a result exists, whether it succeeded or
            // failed, so a later recreation does not resume a launch that has already finished.
            removeLaunchState(activity.savedStateRegistry)
            downloadDialog?.dismissSafely()
            // Navigation runs in a new coroutine on the main dispatcher, because it starts
            // activities.
            activity.lifecycleScope.launch(Dispatchers.Main) {
                parseNavigatorResult(activity, result, title, albumId, albumType)
            }
        }
    }

    /**
     * A Result is either a success or a failure, so at most one of the two blocks below acts. An
     * exception that is not an EditorCheckException, or a -4 code, is only logged.
     */
    fun parseNavigatorResult(
        activity: FragmentActivity,
        result: Result<NavigatorData>,
        title: String,
        albumId: String,
        albumType: MediaEditorAlbumType
    ) {
        result.exceptionOrNull()?.let {
            DefaultLogger.w(TAG, "Unable navigate to MediaEditor: ${it.message}")

            when ((it as? EditorCheckException)?.code) {
                -1 -> loadLibrary(activity, "albumEdit")
                -2 -> loadLibrary(activity, "photoMovie")
                -3 -> loadLibrary(activity, "vlog")
            }
        }
        result.getOrNull()?.let {
            DefaultLogger.w(
                TAG,
                "navigate to MediaEditor-${it.route}: albumType[$albumType], albumId[$albumId], " +
                        "dataSize[${it.data.itemCount}]"
            )
            // A route string outside these three is ignored.
            when (it.route) {
                "albumEdit" -> navigateToAlbumEdit(activity, it.data, title, albumId, albumType)
                "photoMovie" -> navigateToPhotoMovie(activity, it.data, title, albumId, albumType)
                "vlog" -> navigateToVlog(activity, it.data)
            }
        }
    }

    /**
     * Sends the album metadata as extras and the media as ClipData. vlog_video_source is 5 for
     * STORY albums and 4 for every other type.
     */
    fun navigateToAlbumEdit(
        activity: FragmentActivity,
        clipData: ClipData,
        title: String,
        albumId: String,
        albumType: MediaEditorAlbumType
    ) {
        val extras = Bundle().apply {
            val isStoryAlbum = (albumType == MediaEditorAlbumType.STORY)
            putString("vlog_album_title", title)
            putString("vlog_album_type", albumType.name)
            putString("vlog_album_id", albumId)
            putInt("vlog_video_source", if (isStoryAlbum) 5 else 4)
        }
        val intent = Intent()
            .setComponent(
                ComponentName(
                    "com.miui.mediaeditor",
                    "com.miui.gallery.vlog.match.vlog.rule.VlogTemplateMatchActivity"
                )
            )
            .putExtras(extras).apply {
                // The content URIs inside the ClipData had read permission granted for the editor
                // in mapToClipData.
                this.clipData = clipData
            }
        activity.startActivity(intent)
    }

    /**
     * Sends the same album extras as navigateToAlbumEdit, plus preview mode, template 0 and card
     * fields. The card fields repeat albumId and title and use an empty subtitle.
     */
    fun navigateToPhotoMovie(
        activity: FragmentActivity,
        clipData: ClipData,
        title: String,
        albumId: String,
        albumType: MediaEditorAlbumType
    ) {
        val extras = Bundle().apply {
            val isStoryAlbum = (albumType == MediaEditorAlbumType.STORY)
            putString("vlog_album_title", title)
            putString("vlog_album_type", albumType.name)
            putString("vlog_album_id", albumId)
            putInt("vlog_video_source", if (isStoryAlbum) 5 else 4)
            putBoolean("movie_extra_preview_mode", true)
            putString("card_id", albumId)
            putString("card_title", title)
            putString("card_sub_title", "")
            putInt("movie_extra_template", 0)
        }
        val intent = Intent()
            .setComponent(
                ComponentName(
                    "com.miui.mediaeditor",
                    "com.miui.gallery.movie.ui.activity.MovieActivity"
                )
            )
            .putExtras(extras).apply {
                this.clipData = clipData
            }
        activity.startActivity(intent)
    }

    /**
     * Uses the same activity as navigateToAlbumEdit but passes only the ClipData, with no album
     * extras.
     */
    fun navigateToVlog(activity: FragmentActivity, clipData: ClipData) {
        val intent = Intent()
            .setComponent(
                ComponentName(
                    "com.miui.mediaeditor",
                    "com.miui.gallery.vlog.match.vlog.rule.VlogTemplateMatchActivity"
                )
            )
            .apply {
                this.clipData = clipData
            }
        activity.startActivity(intent)
    }

    /**
     * Receives the route name of a failed check (codes -1 to -3) as loadType.
     */
    fun loadLibrary(activity: FragmentActivity, loadType: String) {
        // download Library In MediaEditor
        MediaEditorIntentUtils.loadLibraryInMediaEditor(activity, loadType)
    }

    // 保存跳转参数，支持恢复动态下载状态时继续跳转
    private fun saveLaunchState(
        state: SavedStateRegistry,
        title: String,
        albumId: String,
        albumType: MediaEditorAlbumType,
        isVideo: Boolean
    ) {
        // registerSavedStateProvider throws if the key is already registered, so any earlier
        // provider is removed first; this also lets relaunches and downloadShowing save again.
        removeLaunchState(state)
        // The bundle is built lazily, when the registry saves state, from values captured at
        // registration.
        state.registerSavedStateProvider(LAUNCH_PARAMS_KEY) {
            bundleOf(
                ALBUM_TITLE to title,
                ALBUM_ID to albumId,
                ALBUM_TYPE to albumType.name,
                ALBUM_IS_VIDEO to isVideo
            )
        }
    }

    private fun removeLaunchState(state: SavedStateRegistry) {
        state.unregisterSavedStateProvider(LAUNCH_PARAMS_KEY)
    }

    /**
     * Created by the SavedStateRegistry when its owner is recreated; as an AutoRecreated class it
     * must keep a public no-argument constructor.
     */
    class OnLaunchRecreation : SavedStateRegistry.AutoRecreated {
        override fun onRecreated(owner: SavedStateRegistryOwner) {
            if (owner !is FragmentActivity) return
            if (!owner.savedStateRegistry.isRestored) return
            // Consuming the key removes the restored bundle, so a given saved launch is resumed at
            // most once.
            val bundle = owner.savedStateRegistry
                .consumeRestoredStateForKey(LAUNCH_PARAMS_KEY) ?: return
            val title = bundle.getString(ALBUM_TITLE)
            val albumId = bundle.getString(ALBUM_ID)
            val albumType = bundle.getString(ALBUM_TYPE)
            val isVideo = bundle.getBoolean(ALBUM_IS_VIDEO)
            // The title may be empty but not null, while albumId and albumType must be non-empty;
            // isVideo defaults to false if it is absent.
            if (title == null || albumId.isNullOrEmpty() || albumType.isNullOrEmpty()) {
                DefaultLogger.w(
                    TAG, "restore launch MediaEditor failed: params " +
                            "is invalid, title[$title], albumId[$albumId], albumType[$albumType], isVideo[$isVideo]"
                )
                return
            }
            DefaultLogger.w(TAG, "restore launch MediaEditor")
            // valueOf throws for a name that matches no enum constant, for example a type renamed
            // since the state was saved.
            val albumTypeEnum = try {
                MediaEditorAlbumType.valueOf(albumType)
            } catch (e: Exception) {
                DefaultLogger.w(
                    TAG, "restore launch MediaEditor failed: params " +
                            "albumType[$albumType] is invalid"
                )
                return
            }
            // Only STORY albums resume; for any other type the restore only logs.
            if (albumTypeEnum == MediaEditorAlbumType.STORY) {
                // When the restored download retry fires, the launch restarts without a dialog,
                // and its media come from restarting the download with the restored medias and
                // tasks. downloadShowing registers the parameters again so that a further
                // recreation can still resume.
                CardMediaDownloadManager.restoreRetryState(owner, retry = { medias, tasks ->
                    DefaultLogger.w(TAG, "restore retry: continue launch MediaEditor")
                    MediaEditorNavigatorFroAlbums.launchMediaEditor(
                        owner,
                        title, albumId, albumTypeEnum, isVideo, null
                    ) {
                        CardMediaDownloadManager.startDownload(
                            owner,
                            medias,
                            tasks
                        )
                    }
                }, retryRemoved = {
                    DefaultLogger.w(TAG, "restore retry, cancel download")
                }, downloadShowing = {
                    // 重新恢复保存的状态
                    saveLaunchState(owner.savedStateRegistry, title, albumId, albumTypeEnum, isVideo)
                })
            }
        }
    }

    /**
     * Returns null only for an empty list. Example: with 3 medias, the first creates a ClipData
     * with MIME types [mimeType, "text/uri-list"] and the next two are appended; 45 medias give 30
     * items. Each item carries the media key as text, an Intent holding its item id, and a
     * translated content URI that is granted to the editor.
     */
    fun mapToClipData(medias: List<BaseMedia>, mimeType: String): ClipData? {
        // At most 30 medias are handed over to MediaEditor
        return medias.take(30).fold(
            initial = null as? ClipData,
            operation = { acc, baseMedia ->
                val contentUri = GalleryOpenProvider.translateToContent(baseMedia.uri)
                MediaEditorUtils.grantUriPermissionForMediaEditor(
                    GalleryApp.sGetAndroidContext(),
                    contentUri
                )
                val clipDataItem = Intent().putExtra("vlog_item_media_id", baseMedia.itemId)
                acc?.apply {
                    // After the first item the accumulator is non-null, so apply returns the same
                    // ClipData, now one item longer.
                    addItem(ClipData.Item(baseMedia.key, clipDataItem, contentUri))
                } ?: ClipData(
                    "data",
                    arrayOf(mimeType, "text/uri-list"),
                    ClipData.Item(baseMedia.key, clipDataItem, contentUri)
                )
            }
        )
    }

    /**
     * route holds "albumEdit", "photoMovie" or "vlog", the strings matched in
     * parseNavigatorResult.
     */
    data class NavigatorData(
        val route: String,
        val data: ClipData
    )

    /**
     * code is -1, -2 or -3 for a feature that is unavailable, and -4 for empty media or a null
     * ClipData.
     */
    class EditorCheckException(val code: Int, message: String) : Exception(message) {
        companion object
    }
}

private const val TAG = "MediaEditorNavigatorFroAlbums"
/**
 * The registry key for the saved launch parameters, shared by saveLaunchState, removeLaunchState
 * and OnLaunchRecreation; the four keys below name the fields in its bundle.
 */
private const val LAUNCH_PARAMS_KEY = "launch_editor_params"
private const val ALBUM_TITLE = "album_title"
private const val ALBUM_ID = "album_id"
private const val ALBUM_TYPE = "album_type"
private const val ALBUM_IS_VIDEO = "album_is_video"
