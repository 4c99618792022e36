/*
 * Holds the picker's selection state and the settings read from the intent that launched the
 * picker activity. The init block works out capacity, minimum count, media type, result type and
 * picker type from intent extras. It then builds a pick model: TemplatePickModel for picker type 1
 * and SimplePickModel otherwise, each with pick conditions. Every pick or remove goes through
 * mPickModel and then publishes the result list to mPickData, the changed items with an added flag
 * to mPickDataChangeList, and the focus and duration limit. Selection changes also arrive through
 * onChanged and through a foreground media-delete event whose subscription lives until onCleared.
 */
package com.miui.gallery.picker.helper

import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.miui.gallery.adapter.BaseMediaAdapter
import com.miui.gallery.adapter.HomePageAdapter2
import com.miui.gallery.bus.GalleryEventBus
import com.miui.gallery.bus.contract.IGalleryEventContract
import com.miui.gallery.bus.observer.foreground.GalleryForegroundEventObserver
import com.miui.gallery.picker.PickGalleryActivity
import com.miui.gallery.picker.helper.PickCondition.ItemDurationLimitCondition
import com.miui.gallery.picker.helper.PickCondition.TotalCountLimitCondition
import com.miui.gallery.picker.helper.PickCondition.TotalTimeLimitCondition
import com.miui.gallery.provider.GalleryOpenProvider
import com.miui.gallery.provider.cache.IMediaSnapshot
import com.miui.gallery.ui.PhotoSelectedDataHelper
import com.miui.gallery.util.StorageUtils
import com.miui.gallery.util.cloudimageloader.CloudUriAdapter
import com.miui.gallery.util.logger.DefaultLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Also observes PhotoSelectedDataHelper changes. The activity is used only inside init to read the
 * intent and settings, and no field keeps it.
 */
class PickViewModel(savedStateHandle: SavedStateHandle, activity: FragmentActivity) : ViewModel(), Observer<PhotoSelectedDataHelper.ChangeModel> {
    /**
     * Not assigned when picker type 1 arrives with an empty template time list. On that path the
     * activity is finished, and no member that reads this field may run.
     */
    private lateinit var mPickModel: PickModel
    /**
     * Comma-joined ids of the selection, stored through the SavedStateHandle under a fixed key
     * with an empty default.
     */
    val mSelectedIdsWhenEnterPreview: MutableLiveData<String>
    /**
     * One duration limit per template slot, indexed by the model's focus position. It is filled
     * only for picker type 1.
     */
    val mDurationLimitList = ArrayList<Int>()
    /**
     * Read from an extra only for picker type 2, where it feeds TotalTimeLimitCondition; it stays
     * 0 for the other types.
     */
    var totalDurationLimit: Long = 0L
        private set

    // 表示根据现有状况是否能够进入选择页面
    val mBaseLine: Int
    /**
     * Upper bound on selected items. It is 1000 when the caller allows multiple picks without an
     * explicit bound.
     */
    val mCapacity: Int
    val mMediaType: Int // 拾取媒体类型
    val mResultType: Int // 拾取结果类型
    /**
     * Capacity 1 gives single-pick mode 0. Any other capacity gives 1, including 0 from an
     * explicit zero bound.
     */
    val mPickMode: Int // 拾取模式
        get() = if (1 <= mCapacity && mCapacity < 2) 0 else 1
    /**
     * 1 when originals are requested, 2 for origin download info, else 0.
     */
    val mImageType: Int
    val mFilterMimeTypes: Array<String>?
    val pickAction: String?
    val mPickerType: Int
    val mPickerDoneTargetPageAction: String?
    private val mStyleType: Int
    val mMediaMoreInfoType: Int
    val mPickOwner: Boolean
    val mFromType: Int
    private val mShowCameraEntry: Boolean
    val enablePrivacyProtection: Boolean

    // 标记Activity是否设置在锁屏上面显示
    val mShowWhenLocked: Boolean
    val pickAlbumType: Int
    var hideLocationInfoEnable: MutableLiveData<Boolean>
        private set
    var hideCameraInfoEnable: MutableLiveData<Boolean>
        private set
    /**
     * Assigned from a nullable cast in init, so a missing extra makes it null rather than leaving
     * the default.
     */
    var enterType: PickGalleryActivity.EnterType? = PickGalleryActivity.EnterType.TYPE_NORMAL
        private set
    var pickFromFeaturedType = "未知"
        private set

    var albumGroupType: Boolean
        private set
    /**
     * getStringExtra yields null when the extra is absent, so init can replace this default with
     * null.
     */
    var albumName: String? = "未知"
        private set
    var enterWay = "新增添加"
        private set
    var trackAlbumType = "未知"
        private set
    /**
     * Receives the keys of each PhotoSelectedDataHelper change after they have been picked or
     * removed.
     */
    val pickState = MutableLiveData<List<BasePickItem>>()
    val mPickData: MutableLiveData<List<BasePickItem>>
    /**
     * The changed items, with true for an addition and false for a removal.
     */
    val mPickDataChangeList = MutableLiveData<Pair<List<BasePickItem>, Boolean>>()
    val previewModalShow = MutableLiveData(false)
    val pickHint = MutableLiveData(PickCondition.PickHint.SUCCESS)
    val mCurPos: MutableLiveData<Int>
    val mCurrentItemDurationLimit: MutableLiveData<Long>
    val modalShow = MutableLiveData(false)
    val preloadData = MutableLiveData<Any?>(null)
    val isFloating = MutableLiveData(false)
    /**
     * When a media item is deleted, its id is parsed as a Long and that item is removed. The
     * removal is launched on Main because remove() sets LiveData values, which must happen on the
     * main thread. An id that does not parse is ignored, and the id must be non-null.
     */
    private val eventObserver: GalleryForegroundEventObserver = GalleryForegroundEventObserver.Builder()
        .withModule(IGalleryEventContract.Module.Media)
        .onModuleDelete { _, moduleItemId, _ ->
            viewModelScope.launch(Dispatchers.Main) {
                moduleItemId!!.toLongOrNull()?.let {
                    BasePickItem(it).let { item ->
                        if (remove(item)) DefaultLogger.i("PickViewModel", "remove $item when photos are deleted")
                    }
                }
            }
        }
        .build()

    /**
     * A null modal value counts as not shown.
     */
    val isModalShow: Boolean
        get() = modalShow.value == true

    fun isFloatingView(): Boolean {
        return isFloating.value == true
    }

    fun refreshSelectedImageId() {
        // A null entry becomes the text "null". For ids 5 and 9 the stored value is "5,9".
        val selectList = mPickModel.resultList.map { it?.id.toString() }
        mSelectedIdsWhenEnterPreview.value = selectList.joinToString(",")
        DefaultLogger.w("PickViewModel", "refreshSelectedImageId mSelectedIdsWhenEnterPreview: ${mSelectedIdsWhenEnterPreview.value.toString()}")
    }

    @Suppress("UNUSED")
    fun saveToBundle(): Bundle {
        return Bundle()
    }

    // 显示新增时是否显示系统相机入口
    fun isFinalShowCameraEntry(): Boolean {
        // 只显示普通拾取类型的相机入口
        return mShowCameraEntry && mMediaType == 0 && mPickMode == 0
    }

    fun count(): Int {
        return mPickModel.count()
    }

    /**
     * For example, a capacity of 1 with one selected item is already full.
     */
    fun isFull(): Boolean {
        return mPickModel.count() >= mCapacity
    }

    val resultList: List<BasePickItem>
        get() = mPickModel.resultList

    /**
     * Focus -1 means no slot is focused and gives Long.MIN_VALUE, and Int.MAX_VALUE gives
     * Long.MAX_VALUE. Any other focus indexes mDurationLimitList, so it must lie inside that list.
     * With limits [3000, 5000] and focus 1, the result is 5000.
     */
    fun getCurrentItemDurationLimit(): Long {
        return if (mPickModel.focusPos == -1) {
            Long.MIN_VALUE
        } else if (mPickModel.focusPos == Int.MAX_VALUE) {
            Long.MAX_VALUE
        } else {
            mDurationLimitList[mPickModel.focusPos].toLong()
        }
    }

    /**
     * In single-pick mode a full selection is cleared first, so picking B while A is selected
     * replaces A. On success the change list carries only the newly picked item.
     */
    fun pick(item: BasePickItem): Boolean {
        val cleared = clearFullSelection()
        val result = mPickModel.pick(item)
        // Published whether or not the pick succeeds, so observers can show why a pick was
        // rejected.
        pickHint.value = result.hint
        return if (result.updated) {
            mPickData.value = mPickModel.resultList
            mPickDataChangeList.value = Pair(listOf(item), true)
            updateCurrentLimit()
            true
        } else rejectAfterClear(cleared)
    }

    fun resetHint() {
        pickHint.value = PickCondition.PickHint.SUCCESS
    }

    /**
     * Does nothing unless the picker is type 1. It uses the same focus-to-limit mapping as
     * getCurrentItemDurationLimit, with the sentinel checks in the other order, and publishes both
     * the focus and the limit.
     */
    fun updateCurrentLimit() {
        if (isOnlyTakeOneWhenBurst) {
            mCurPos.value = mPickModel.focusPos
            mCurrentItemDurationLimit.value = if (mPickModel.focusPos == Int.MAX_VALUE) {
                Long.MAX_VALUE
            } else if (mPickModel.focusPos == -1) {
                Long.MIN_VALUE
            } else {
                mDurationLimitList[mPickModel.focusPos].toLong()
            }
        }
    }

    /**
     * Same flow as the single-item pick, except the change list carries the whole requested list.
     */
    fun pick(items: List<BasePickItem>): Boolean {
        val cleared = clearFullSelection()
        val result = mPickModel.pick(items)
        pickHint.value = result.hint
        return if (result.updated) {
            mPickData.value = mPickModel.resultList
            mPickDataChangeList.value = Pair(items, true)
            updateCurrentLimit()
            true
        } else rejectAfterClear(cleared)
    }

    /** In single-pick mode a full selection is cleared first; the cleared items are returned. */
    private fun clearFullSelection(): List<BasePickItem>? = if (mPickMode == 0 && isFull()) {
        // toList makes a new list before clear() runs, so the returned items survive the clear.
        mPickModel.resultList.toList().also { mPickModel.clear() }
    } else null

    /** A rejected pick that cleared a full selection still publishes the cleared selection. */
    private fun rejectAfterClear(cleared: List<BasePickItem>?): Boolean {
        if (cleared != null) {
            mPickData.value = mPickModel.resultList
            mPickDataChangeList.value = Pair(cleared, false)
            updateCurrentLimit()
        }
        return false
    }

    /**
     * When unpick reports that nothing was removed, nothing is published and false is returned.
     */
    fun remove(item: BasePickItem): Boolean {
        return if (mPickModel.unpick(item)) {
            mPickData.value = mPickModel.resultList
            mPickDataChangeList.value = Pair(listOf(item), false)
            updateCurrentLimit()
            true
        } else false
    }

    fun remove(items: List<BasePickItem>): Boolean {
        return if (mPickModel.unpick(items)) {
            mPickData.value = mPickModel.resultList
            mPickDataChangeList.value = Pair(items, false)
            updateCurrentLimit()
            true
        } else false
    }

    fun contains(item: BasePickItem): Boolean {
        return mPickModel.contains(item)
    }

    /**
     * Writes are ignored unless the picker is type 1. A write there also republishes the focus and
     * its duration limit.
     */
    var focusPos: Int
        get() = mPickModel.focusPos
        set(pos) {
            if (isOnlyTakeOneWhenBurst) {
                mPickModel.focusPos = pos
                updateCurrentLimit()
            }
        }

    val isOnlyTakeOneWhenBurst: Boolean
        get() = mPickerType == 1

    /**
     * The confirm threshold: with a base line of 2 and one selected item this is false.
     */
    fun isEnable(): Boolean {
        return mPickModel.count() >= mBaseLine
    }

    /**
     * Publishes only the emptied list. The change list, hint and current limit are left untouched.
     */
    fun clearData() {
        mPickModel.clear()
        mPickData.value = mPickModel.resultList
    }

    fun saveResult(): Bundle {
        return mPickModel.saveResult()
    }

    /**
     * The pick result is discarded, so items rejected by the conditions drop out without a hint or
     * a change-list entry.
     */
    fun resetData(items: List<BasePickItem>) {
        mPickModel.clear()
        mPickModel.pick(items)
        mPickData.value = mPickModel.resultList
        updateCurrentLimit()
    }

    override fun onChanged(t: PhotoSelectedDataHelper.ChangeModel) {
        // A change type of 1 picks the keys, and any other value removes them.
        if (t.changeType == 1) {
            pick(t.changeKeys)
        } else {
            remove(t.changeKeys)
        }
        pickState.value = t.changeKeys
    }

    /**
     * Order matters here: mCapacity must be set before the pick models and conditions are built,
     * and mPickModel must exist before getCurrentItemDurationLimit is called.
     */
    init {
        val intent = activity.getIntent()
        val type = intent.resolveType(activity)

        // An explicit upper bound wins, and a value of -1 there also means unbounded. Otherwise
        // EXTRA_ALLOW_MULTIPLE gives -1 (unbounded), and the default is a single item.
        val highPrecisionCapacity = if (intent.hasExtra("pick-upper-bound")) {
            val value = intent.getIntExtra("pick-upper-bound", -1)
            DefaultLogger.d("PickViewModel", "initial pick bound: %d", value)
            value
        } else if (intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)) {
            DefaultLogger.d("PickViewModel", "standard pick multiple")
            -1
        } else 1

        // The lower bound is raised to at least 1.
        var baseLine = intent.getIntExtra("pick-lower-bound", 1).let { if (it < 1) 1 else it }
        // An unbounded picker, or a lower bound above the capacity, falls back to 1. Lower 3 with
        // upper 5 keeps 3, lower 3 with upper 2 gives 1, and lower 3 with no bound gives 1.
        baseLine = if (highPrecisionCapacity == -1 || baseLine > highPrecisionCapacity) 1 else baseLine
        pickAction = intent.action
        mBaseLine = baseLine
        mCapacity = if (highPrecisionCapacity == -1) 1000 else highPrecisionCapacity
        mPickerType = PickerUtils.parsePickerType(intent)

        when (mPickerType) {
            1 -> {
                val tmp = intent.getIntegerArrayListExtra("vlog_template_target_times")
                // No template slots means no usable time limits. The LiveData fields still get
                // placeholder values so that every val is assigned before the activity finishes.
                if (tmp.isNullOrEmpty()) {
                    mPickData = MutableLiveData(ArrayList())
                    mCurPos = MutableLiveData(-1)
                    // no pick model exists here; -1 focus means no item duration limit
                    mCurrentItemDurationLimit = MutableLiveData(Long.MIN_VALUE)
                    activity.finish()
                    DefaultLogger.w("PickViewModel", "video editor picker doesn't support empty time limit list")
                } else {
                    mDurationLimitList.addAll(tmp)
                    // The count condition receives the model's current count, so items already
                    // held by the new model count against the capacity.
                    mPickModel = TemplatePickModel(mCapacity, savedStateHandle)
                    mPickModel.addPickCondition(TotalCountLimitCondition(mCapacity, mPickModel.count()))
                    mPickModel.addPickCondition(ItemDurationLimitCondition(mDurationLimitList))
                    mPickData = MutableLiveData(mPickModel.resultList)
                    mCurPos = MutableLiveData(mPickModel.focusPos)
                    mCurrentItemDurationLimit = MutableLiveData(getCurrentItemDurationLimit())
                }
            }

            2 -> {
                mPickModel = SimplePickModel(savedStateHandle)
                mPickModel.addPickCondition(TotalCountLimitCondition(mCapacity, mPickModel.count()))
                totalDurationLimit = intent.getLongExtra("extra_pick_total_duration_limit", 0L)
                // Sums the durations already held by the model, counting a null item or a null
                // duration as 0, to seed the total-time condition.
                val totalDuration = mPickModel.resultList.let { rl ->
                    if (rl.isEmpty()) 0L else rl.sumOf { it?.duration ?: 0L }
                }
                mPickModel.addPickCondition(TotalTimeLimitCondition(totalDurationLimit, totalDuration))
                mPickData = MutableLiveData(mPickModel.resultList)
                mCurPos = MutableLiveData(mPickModel.focusPos)
                mCurrentItemDurationLimit = MutableLiveData(getCurrentItemDurationLimit())
            }

            else -> {
                mPickModel = SimplePickModel(savedStateHandle)
                mPickModel.addPickCondition(TotalCountLimitCondition(mCapacity, mPickModel.count()))
                mPickData = MutableLiveData(mPickModel.resultList)
                mCurPos = MutableLiveData(mPickModel.focusPos)
                mCurrentItemDurationLimit = MutableLiveData(getCurrentItemDurationLimit())
            }
        }
        // Backed by the SavedStateHandle with an empty default.
        mSelectedIdsWhenEnterPreview = savedStateHandle.getLiveData("com.miui.gallery.picker.helper.PickViewModel.preview_selected_ids", "")
        // 0 is images and 1 is video, from either the wildcard MIME type or the MediaStore content
        // type. A missing or other type gives 2.
        mMediaType = when {
            type == null -> 2
            type == "image/*" -> 0
            type == "video/*" -> 1
            type == MediaStore.Images.Media.CONTENT_TYPE -> 0
            type == MediaStore.Video.Media.CONTENT_TYPE -> 1
            else -> 2
        }
        // Checked in priority order: an explicit id request gives 0, then GalleryOpenProvider's
        // content-uri decision for the calling package gives 3. After that, a MediaStore image or
        // video content type gives 2, and anything else gives 1.
        mResultType = when {
            intent.getBooleanExtra("pick-need-id", false) -> 0
            GalleryOpenProvider.needReturnContentUri(activity, activity.callingPackage) -> 3
            MediaStore.Images.Media.CONTENT_TYPE == type || MediaStore.Video.Media.CONTENT_TYPE == type -> 2
            else -> 1
        }
        // When both extras are set, the origin request takes precedence.
        mImageType = when {
            intent.getBooleanExtra("pick-need-origin", false) -> 1
            intent.getBooleanExtra("pick-need-origin-download-info", false) -> 2
            else -> 0
        }
        mFilterMimeTypes = intent.getStringArrayExtra("extra_filter_media_type")
        mPickerDoneTargetPageAction = intent.getStringExtra("extra_picker_done_target_page_action")
        mStyleType = PickerUtils.parseStyleType(intent)
        mMediaMoreInfoType = intent.getIntExtra("extra_pick_media_info_type", 0)
        mPickOwner = intent.getBooleanExtra("pick-owner", false)
        mFromType = intent.getIntExtra("extra_from_type", -1)
        mShowWhenLocked = PickerUtils.isShowWhenLocked(activity)
        mShowCameraEntry = intent.getBooleanExtra("extra_pick_show_camera_entry", false)
        // On by default, but off when PickerUtils reports a possible call from inside the app,
        // whatever the extra says.
        enablePrivacyProtection =
            !PickerUtils.isMayCalledFromInner(activity) && intent.getBooleanExtra("extra_pick_enable_privacy_protection", true)
        pickAlbumType = PickerUtils.getPickAlbumType(intent)
        hideLocationInfoEnable = savedStateHandle.getLiveData("com.miui.gallery.picker.helper.PickViewModel.hide_location_info_enable", false)
        hideCameraInfoEnable = savedStateHandle.getLiveData("com.miui.gallery.picker.helper.PickViewModel.hide_camera_info_enable", false)
        albumGroupType = intent.getBooleanExtra("extra_pick_album_group_type", false)
        enterType = intent.getSerializableExtra("picker_enter_type") as PickGalleryActivity.EnterType?
        pickFromFeaturedType = PickerUtils.getFeaturedModuleNameByAlbumFromType(intent.getIntExtra("picker_featured_module", -1))
        albumName = intent.getStringExtra("album_name")
        // Only the from-type values 1014 and 1030 change the default entry label.
        enterWay = when {
            mFromType == 1014 -> "更换封面"
            mFromType == 1030 -> "更换头像"
            else -> "新增添加"
        }
        // A missing or empty extra keeps the default.
        intent.getStringExtra("picker_track_album_type")?.let {
            if (it.isNotEmpty()) trackAlbumType = it
        }
        // Matched by the unsubscribe call in onCleared.
        GalleryEventBus.getInstance().subscribeForegroundEvent(eventObserver)
        DefaultLogger.d("PickViewModel", "creating PickViewModel, PickModel capacity is %d", highPrecisionCapacity)
    }

    override fun onCleared() {
        super.onCleared()
        GalleryEventBus.getInstance().unSubscribeForegroundEvent(eventObserver)
    }

    companion object {
        @Suppress("UNUSED")
        @JvmStatic
        fun isBurstSingleChoice(): Boolean {
            return true
        }

        fun genPickItem(media: IMediaSnapshot): BasePickItem {
            // The download uri is built from the media id alone.
            return BasePickItem(media.id, media.duration, HomePageAdapter2.getDefaultThumbFilePath(media), CloudUriAdapter.getDownloadUri(media.id), media.size, media.mimeType)
        }

        /**
         * Columns are looked up by name, and the id, duration, size and MIME type come from
         * CursorUtils.
         */
        fun genPickItem(cursor: Cursor): BasePickItem {
            val microThumbPath = BaseMediaAdapter.getMicroPath(
                cursor,
                cursor.getColumnIndex("alias_micro_thumbnail"),
                cursor.getColumnIndex("sha1")
            )
            val uri = BaseMediaAdapter.getDownloadUri(
                cursor,
                cursor.getColumnIndex("alias_sync_state"),
                cursor.getColumnIndex("_id")
            )
            return BasePickItem(
                CursorUtils.getId(cursor),
                CursorUtils.getDuration(
                    cursor
                ),
                microThumbPath, uri,
                CursorUtils.getSize(cursor),
                CursorUtils.getMimeType(cursor)
            )
        }

        /**
         * Thumbnail columns are tried in order, and the first non-empty value wins; a missing
         * column leaves the path empty and moves on. If none has a value, a micro-thumbnail path
         * is derived from the sha1 column.
         */
        fun genPickItemWhenFacePhoto(cursor: Cursor): BasePickItem {
            val facePhotoId = CursorUtils.getFacePhotoId(cursor)
            var thumbnailPath: String? = null
            for (column in arrayOf(
                "microthumbfile",
                "thumbnailFile",
                "localFile"
            )) {
                val index = cursor.getColumnIndex(column)
                if (index != -1) {
                    thumbnailPath = cursor.getString(index)
                }
                if (!TextUtils.isEmpty(thumbnailPath)) {
                    break
                }
            }

            if (TextUtils.isEmpty(thumbnailPath)) {
                val index = cursor.getColumnIndex("sha1")
                if (index != -1) {
                    thumbnailPath =
                        StorageUtils.getSafePriorMicroThumbnailPath(cursor.getString(index))
                }
            }
            // The face photo id serves as both the item id and the key for the download uri.
            return BasePickItem(
                facePhotoId,
                CursorUtils.getDuration(cursor),
                thumbnailPath,
                CloudUriAdapter.getDownloadUri(facePhotoId),
                CursorUtils.getSize(cursor),
                CursorUtils.getMimeType(cursor)
            )
        }
    }
}
