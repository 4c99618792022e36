/*
 * Decides whether gallery items and photo-page menus may use the re-edit feature, builds the JSON
 * handed to the editor, and reacts to the editor's activity results. The gating checks build on
 * isMimeTypeSupportReEdit and itemSupportReEditor, together with MediaEditorApiHelper capability
 * and ReEditorFunctionCache paste state. dealCheckedItemParams collects per-item flags by list
 * index, and combineJsonObject pairs each flag set with an output uri. checkReEditorStack writes
 * result codes back into the shared ReEditorFunctionCache and ReEditorStateManager, which the
 * paste-menu checks later read. The tracking helpers send joined counts or titles to
 * TrackController.
 */
package com.miui.mediaeditor.api

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.SparseArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.miui.gallery.GalleryApp
import com.miui.gallery.activity.BaseExternalPhotoPageActivity
import com.miui.gallery.adapter.CheckableAdapter
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.model.BaseDataItem
import com.miui.gallery.preference.BaseGalleryPreferences
import com.miui.gallery.provider.cache.MediaManager
import com.miui.gallery.provider.cache.ShareMediaManager
import com.miui.gallery.ui.photoPage.bars.menuitem.IMenuItemDelegate
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.BaseFileMimeUtil
import com.miui.gallery.util.BaseNetworkUtils
import com.miui.gallery.util.BuildUtil
import com.miui.gallery.util.creation.CreationModel
import com.miui.gallery.util.creation.CreationModelAndTitle
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.concurrent.ThreadManager

object ReEditorUtils {

    /**
     * Per-item flags passed to the editor; the defaults of 0 and false stand in for a missing
     * item.
     */
    data class ReEditorBean(
        @ReEditorConstant.BurstType val burstType: Int = 0, //连拍
        val favorite: Boolean = false, //收藏
    )

    private const val RE_EDITOR_TAG = "REEDIT_TAG"

    /**
     * Region and external checks cannot be bypassed, while force bypasses only the network and CTA
     * check. For example, isExternal=false on a domestic build while offline with force=true gives
     * true. The result is also written to the intent's "editor_support_overwrite" extra when an
     * intent is given.
     */
    fun checkSupportOverwrite(isExternal: Boolean, intent: Intent?, force: Boolean): Boolean {
        var ret = false
        if (!isExternal && !BaseBuildUtil.isInternational() && !BuildUtil.isGlobal()) {
            if ((BaseNetworkUtils.isNetworkConnected() && BaseGalleryPreferences.CTA.canConnectNetwork()) || force) {
                ret = true
            } else {
                DefaultLogger.w(
                    RE_EDITOR_TAG, "editor_support_overwrite network disconnect"
                )
            }
        } else {
            DefaultLogger.w(RE_EDITOR_TAG, "editor_support_overwrite isExternal")
        }
        DefaultLogger.w(RE_EDITOR_TAG, "editor_support_overwrite supportOverwrite = $ret")
        intent?.apply {
            putExtra("editor_support_overwrite", ret)
        }
        return ret
    }

    /**
     * A null or empty list counts as true. Otherwise at least one item must not be another share's
     * media, must have a supported mime type, and must not have serverStatus "recovery".
     */
    fun containReEditItem(reEditorItems: List<CheckableAdapter.CheckedItem>?): Boolean {
        return reEditorItems.isNullOrEmpty() || reEditorItems.any {
            !ShareMediaManager.isOtherShareMediaId(it?.id ?: -1L) && (isMimeTypeSupportReEdit(it?.mimeType) && it?.serverStatus != "recovery")
        }
    }

    /**
     * Reads the "uri" string of the first element of a JSON array. Null input, non-array JSON and
     * an empty array all yield null. The returns inside the lambdas leave parseUri itself, so any
     * parse or cast exception also ends in null.
     */
    fun parseUri(resultString: String?): String? {
        return runCatching {
            val array = resultString?.let {
                JsonParser.parseString(resultString).takeIf { it.isJsonArray }
            }?.asJsonArray?.takeIf { it.size() > 0 }
            return array?.get(0)?.asJsonObject?.get("uri")?.asString
        }.onFailure {
            return null
        }.getOrNull()
    }

    /**
     * Keys are positions in reEditorItems, so entry i describes the item at index i. A null item
     * gets burstType 0, and its favorite state is looked up with id -1.
     */
    fun dealCheckedItemParams(reEditorItems: List<CheckableAdapter.CheckedItem>?): SparseArray<ReEditorBean> {
        val array = SparseArray<ReEditorBean>()
        reEditorItems?.forEachIndexed { index, data ->
            val bean = ReEditorBean(
                data?.burstType ?: 0, MediaManager.getInstance().isFavorite(data?.id ?: -1L)
            )
            array.put(index, bean)
            if (bean.favorite) {
                DefaultLogger.w(RE_EDITOR_TAG, "dealCheckedItemParams favorite item = ${data?.id}")
            }
        }
        return array
    }

    /**
     * These property names are the ones parseUri's counterpart reads back, with "uri" holding the
     * string form.
     */
    fun combineJsonObject(uri: Uri, bean: ReEditorBean): JsonObject {
        return JsonObject().apply {
            addProperty("uri", uri.toString())
            addProperty("photo_burst_type", bean.burstType)
            addProperty("photo_is_favorite", bean.favorite)
            DefaultLogger.w(RE_EDITOR_TAG, "combineJsonObject uri = $uri bean = $bean")
        }
    }

    /**
     * Accepts HEIF, JPEG, PNG or RAW; any other or null mime type is rejected.
     */
    fun isMimeTypeSupportReEdit(mimeType: String?): Boolean {
        return BaseFileMimeUtil.isHeifMimeType(mimeType) || BaseFileMimeUtil.isJpegImageFromMimeType(
            mimeType
        ) || BaseFileMimeUtil.isPngImageFromMimeType(mimeType) || BaseFileMimeUtil.isRawFromMimeType(
            mimeType
        )
    }

    /**
     * Secret items and keys belonging to another share are excluded before the mime check.
     */
    fun itemSupportReEditor(data: BaseDataItem?): Boolean {
        data ?: return false
        return !data.isSecret && !ShareMediaManager.isOtherShareMediaId(data.key) && isMimeTypeSupportReEdit(
            data.mimeType
        )
    }

    /**
     * External photo pages never show the paste menu, whatever the item.
     */
    fun isShowPastePointMenu(activity: Activity?, data: BaseDataItem?): Boolean {
        return activity !is BaseExternalPhotoPageActivity && isShowPastePointMenuInner(data)
    }

    /**
     * Unlike the paste check, this needs the item itself to be a re-edited photo rather than a
     * cached paste point.
     */
    fun isShowCopyOrRestorePointMenu(activity: Activity?, data: BaseDataItem?): Boolean {
        data ?: return false
        return activity !is BaseExternalPhotoPageActivity && MediaEditorApiHelper.canSupportReEditFunction() && data.isReEditPhoto && itemSupportReEditor(
            data
        )
    }

    /**
     * Paste is offered only while the cache holds copied points.
     */
    fun isShowPastePointMenuInner(data: BaseDataItem?): Boolean {
        return MediaEditorApiHelper.canSupportReEditFunction() && ReEditorFunctionCache.hasPastePoint() && itemSupportReEditor(
            data
        )
    }

    /**
     * Dispatches on request code; any code other than 90, 30 or 91 returns without touching cache
     * or state.
     */
    fun checkReEditorStack(requestCode: Int, resultCode: Int, data: Intent?) {
        val errorCode: Any?
        when (requestCode) {
            // copy points
            90 -> {
                // Only RESULT_OK marks points as available; other results leave the cache as it
                // was.
                if (resultCode == Activity.RESULT_OK) {
                    ReEditorFunctionCache.updatePointsStatus(true)
                    DefaultLogger.w(RE_EDITOR_TAG, "checkReEditorStack copy success")
                }
                DefaultLogger.w(RE_EDITOR_TAG, "checkReEditorStack copy resultCode = {$resultCode}")
            }
            30 -> {
                // A missing intent gives null, which the next line turns into false.
                val result = data?.getBooleanExtra("have_paste_cache", false)
                ReEditorFunctionCache.updatePointsStatus(result == true)
                DefaultLogger.w(RE_EDITOR_TAG, "checkReEditorStack request result = {$result}")
                ReEditorStateManager.updateState(0)
            }
            91 -> {
                errorCode = data?.getIntExtra("errorcode", 0)
                DefaultLogger.w(RE_EDITOR_TAG, "checkReEditorStack resultCode = {$resultCode}, error code = {$errorCode}")
                // The errorcode default of 0 means a cancel without that extra keeps the cached
                // points; only a cancel carrying -1 clears them.
                if (resultCode == Activity.RESULT_CANCELED
                    && errorCode != null
                    && errorCode == -1) {
                    DefaultLogger.w(RE_EDITOR_TAG, "checkReEditorStack paste fail and update stack")
                    ReEditorFunctionCache.updatePointsStatus(false)
                }
                ReEditorStateManager.updateState(0)
            }
            else -> return
        }
    }

    /**
     * Filtering happens only when creationId is 11. For example, with 5 items of which 3 pass, it
     * tracks count "5" and count_plus "3" and returns those 3. For any other model, it returns the
     * input list unchanged, or an empty list if the input is null.
     */
    fun filterReEditItems(list: List<CheckableAdapter.CheckedItem>?, creationModel: CreationModel?): List<CheckableAdapter.CheckedItem> {
        val resultList = mutableListOf<CheckableAdapter.CheckedItem>()
        if (creationModel?.creationId == 11) {
            list?.forEach {
                if (isMimeTypeSupportReEdit(it.mimeType) && !ShareMediaManager.isOtherShareMediaId(it.id) && it.serverStatus != "recovery") {
                    resultList.add(it)
                }
            }
            TrackController.trackClick(mapOf("count" to (list?.size?.toString() ?: "0"),
                "count_plus" to resultList.size.toString(),
                "tip" to "403.1.8.1.48846"))
            return resultList
        }
        return list ?: resultList
    }

    /**
     * A non-zero title resource wins over informationString, and entries with neither are dropped.
     * For example, resolved titles "A" and "B" give "A_B".
     */
    fun trackCreationModel(modelAndTitleList: List<CreationModelAndTitle>?) {
        modelAndTitleList ?: return
        val elementContentList = modelAndTitleList.mapNotNull {
            it?.creationModel?.run {
                if (titleResourceId != 0) {
                    GalleryApp.sGetAndroidContext().getString(titleResourceId)
                } else if (informationString.isNotBlank()) {
                    informationString
                } else {
                    null
                }
            }
        }
        val content = elementContentList.joinToString("_")
        DefaultLogger.d(RE_EDITOR_TAG, "trackCreationModel content = $content")
        TrackController.trackExpose(mapOf("element_name" to content,
            "tip" to "403.1.8.1.48871" ))
    }

    /**
     * Keeps supported, visible items sorted by order and exposes only those whose order is above
     * 4. An item with a null order fails the last filter. For example, orders 2, 5 and 7 track the
     * titles of the items with orders 5 and 7.
     */
    fun trackMorePopItem(menuItems: LinkedHashMap<Int, IMenuItemDelegate>?) {
        menuItems ?: return
        val needTrackMenuItems = menuItems.values.asSequence().filter {
            it?.run { isSupport && isVisible } ?: false
        }.sortedBy {
            it?.itemDataState?.order
        }.filter { it?.itemDataState?.order?.let { order -> order > 4 } ?: false }

        val content = needTrackMenuItems.mapNotNull { it?.title }.joinToString("_")
        DefaultLogger.d(RE_EDITOR_TAG, "trackMorePopItem content = $content")
        TrackController.trackExpose(mapOf("element_name" to content,
            "tip" to "403.11.5.1.48870" ))
    }

    /**
     * The returned value is discarded; the call is just run on a ThreadManager worker rather than
     * the caller's thread.
     */
    fun preInitReEditFunction() {
        ThreadManager.execute(79) {
            MediaEditorApiHelper.canSupportReEditFunction()
        }
    }
}
