/*
 * Runs a timed, cancellable pass that picks suitable photos of a person, either from an album or a
 * given id list, and publishes the growing pick list, the current phase and a countdown through
 * state flows for the screen to observe. selectPhoto starts the work on the IO dispatcher:
 * readyPhotoAndSelect builds a header with placeholders and feeds candidates to startSelect, or
 * readyUpdatePhoto shows the photos already chosen. startSelect filters each candidate and appends
 * accepted ones to the shared item list, while a main-looper handler counts down and calls
 * stopSelect when time runs out. The volatile stop and pause flags let lifecycle callbacks and
 * user actions halt the loop, and dealSelectState turns the final count into a phase.
 */
package com.miui.gallery.ai.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.ai.AiPersonAlbumDataHelper
import com.miui.gallery.ai.AiSelectPhotoHelper
import com.miui.gallery.ai.bean.AiCloudPhotoItem
import com.miui.gallery.ai.bean.AiSelectHeaderItem
import com.miui.gallery.ai.bean.AiSelectItem
import com.miui.gallery.ai.bean.AiSelectPhotoItem
import com.miui.gallery.ai.ext.launch
import com.miui.gallery.ai.utils.AiSelectFilterSimilarHelper
import com.miui.gallery.ai.utils.PhotoFilterUtil
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.arch.viewmodel.BaseViewModel
import com.miui.gallery.sdk.download.DownloadType
import com.miui.gallery.util.BaseBitmapUtils
import com.miui.gallery.glide.util.FaceRegionRectF
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.util.logger.logw

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.withContext

/**
 * Observes a lifecycle owner so that stopping pauses the pass, starting resumes it, and destroying
 * releases every resource.
 */
class AiSelectPhotoViewModel : BaseViewModel(), DefaultLifecycleObserver {
    companion object {
        private const val TAG = "AiSelectPhotoViewModel"
        /**
         * The pass stops accepting photos once this many items in the list are counted by
         * getSelectPhotoCount; it is also the placeholder count used to pad the list.
         */
        private const val UN_SELECT_MAX_COUNT = 35
        /**
         * Minimum counted photos needed before a phase allows creating an image.
         */
        private const val SELECT_LEAST_COUNT = 25
        /**
         * Seconds on the countdown; when the countdown reaches zero, stopSelect(true) is called,
         * which can end in TIMEOUT.
         */
        private const val COUNT_DOWN_START = 20
    }

    /**
     * Only SELECTING has isSelecting set, so pauseSelect and resumeSelect act only during an
     * active pass; the two var fields are written just before a constant is emitted.
     */
    enum class SelectState(val isSelecting: Boolean, var isCanCreateImage: Boolean, var canNotifyUser: Boolean) {
        SELECTING(true, false, true),
        SELECT_LIST_FINISH(false, false, true),
        COMPLETE(false, true, true),
        TIMEOUT(false, false, true),
        // 手动选择结束
        MANUAL_SELECT_FINISH(false, false, true),
        MANUAL_SELECT_FINISH_NO_RESULT(false, false, true),
        NONE(false, false, true)
    }

    private val _selectState = MutableStateFlow(SelectState.NONE)
    val selectState: SharedFlow<SelectState>
        get() = _selectState
    private val _removeItem = MutableStateFlow<AiSelectItem?>(null)
    val removeItem: SharedFlow<AiSelectItem?>
        get() = _removeItem
    private val _countDownTime = MutableStateFlow(COUNT_DOWN_START)
    val countDownTime: SharedFlow<Int>
        get() = _countDownTime

    /**
     * Candidates not yet examined; startSelect removes each photo it checks, so resumeSelect
     * restarts from the remaining ones.
     */
    private val selectItemList = ArrayList<AiSelectItem>()
    /**
     * List shown on screen: a header first, then placeholders and picked photos, with photos
     * appended in place under a lock on this view model.
     */
    private val _itemList = MutableStateFlow<ArrayList<AiSelectItem>?>(null)
    val itemList: SharedFlow<ArrayList<AiSelectItem>?>
        get() = _itemList
    private val _rightItem = MutableStateFlow<AiSelectItem?>(null)
    val rightItem: SharedFlow<AiSelectItem?>
        get() = _rightItem

    private val mSelectPhotoHelper = AiSelectPhotoHelper(this)
    private val mSimilarHelper = AiSelectFilterSimilarHelper()

    /**
     * Set when the user paused, so the lifecycle callbacks neither resume nor re-pause on their
     * behalf.
     */
    private var isManualPause: Boolean = false
    private var isFromPersonAlbum: Boolean = false
    private var mArguments: Bundle? = null
    private var mAvatarPath: String? = null
    private var firstFacePhotoPath: String? = null
    private var tempFaceBitmap: Bitmap? = null
    private val _imageName = MutableStateFlow("")
    val imageName: SharedFlow<String>
        get() = _imageName
    private var mUploadFileName = ""

    /**
     * Created lazily on the main looper; message 200 is one countdown tick, and each tick re-posts
     * itself one second later. Starting from 20, the value goes 19, 18 and so on down to 0, and at
     * 0 the handler calls stopSelect(true) instead of posting again.
     */
    private val mCountDownHandler by lazy {
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 200) {
                    // Clears any duplicate queued tick so only one chain of ticks runs at a time.
                    removeMessages(msg.what)
                    _countDownTime.value -= 1
                    if (_countDownTime.value > 0) {
                        sendEmptyMessageDelayed(200, 1000L)
                    } else {
                        stopSelect(true)
                    }
                }
            }
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // The first onStart only sets hasStart, so a pass is resumed only after an earlier stop,
        // and never while the user holds a manual pause.
        if (hasStart && !isManualPause) {
            resumeSelect()
        }
        hasStart = true
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        if (!isManualPause) {
            pauseSelect()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Stops the loop before clearing the list, so no further photo is appended after
        // destruction.
        stopSelect(false)
        _itemList.value = null
        _selectState.value = SelectState.NONE
        selectItemList.clear()
        mCountDownHandler.removeCallbacksAndMessages(null)
        mSelectPhotoHelper.release()
        BaseBitmapUtils.recycleSilently(tempFaceBitmap)
    }

    fun init(activity: FragmentActivity) {
        mSelectPhotoHelper.init(activity)
    }

    /**
     * Keeps the arguments for later tracking and name lookups, then branches on the update flag: a
     * new pass selects from scratch, while an update first rebuilds the id string when the person
     * album is the source.
     */
    fun selectPhoto(context: Context, arguments: Bundle) {
        mArguments = arguments
        isFromPersonAlbum = arguments.getBoolean("from_album", false)
        val isForUpdate = arguments.getBoolean("update_person_image", false)
        launch({
            withContext(Dispatchers.IO) {
                if (!isForUpdate) {
                    readyPhotoAndSelect(arguments, context)
                } else {
                    if (isFromPersonAlbum) {
                        // The async is awaited at once, so the ids are built before
                        // readyUpdatePhoto runs.
                        val ids = async {
                            getAllPhotosByPeopleId(context, arguments)
                        }
                        ids.await()
                    }
                    readyUpdatePhoto(arguments)
                }
            }
        })
    }

    /**
     * Shows the photos already chosen as a finished result, with no selection pass. For example,
     * 10 existing items give a header, those 10, and 25 placeholders, which is 36 entries; 35 or
     * more existing items get no padding.
     */
    fun readyUpdatePhoto(bundle: Bundle) {
        val itemsList = mSelectPhotoHelper.getExistMediaIds(bundle)
        val selectedPhotoCount = itemsList.size
        val newList: ArrayList<AiSelectItem> = ArrayList()
        // 默认先加头部
        newList.add(
                AiSelectHeaderItem(null, null, null, null, null, 0, selectedPhotoCount, 0L, SelectState.NONE, true)
        )
        newList.addAll(itemsList)
        // 不足时用占位补齐
        if (itemsList.size < UN_SELECT_MAX_COUNT) {
            var index = itemsList.size
            while (index < UN_SELECT_MAX_COUNT) {
                newList.add(AiSelectItem(3))
                index += 1
            }
        }

        _itemList.value = newList
        // Sets fields on the shared COMPLETE constant before emitting it; this update path turns
        // user notification off.
        _selectState.value = SelectState.COMPLETE.apply {
            canNotifyUser = false
            isCanCreateImage = getSelectPhotoCount() >= SELECT_LEAST_COUNT
        }
    }

    /**
     * A server id that contains a comma after its first character is split, and its first two
     * parts are passed as the two query keys. For example "a,b" queries ("a", "b"), while "ab" or
     * ",b" is passed whole with an empty second key.
     */
    fun getAllPhotosByPeopleId(context: Context, bundle: Bundle) {
        val serverId = bundle.getString("server_id_of_album", "")
        if (serverId.indexOf(",") > 0) {
            serverId.split(",").let {
                AiPersonAlbumDataHelper.queryPeopleAlbumContent(context, it[0], it[1]).apply {
                    buildPhotoIds(this)
                }
            }
        } else {
            AiPersonAlbumDataHelper.queryPeopleAlbumContent(
                            context,
                            serverId,
                            ""
                    )
                    .apply {
                        buildPhotoIds(this)
                    }
        }
    }

    private var _ids: String? = null
    private var mOriginalPhotoCount = 0

    /**
     * The placeholder list is published first, so the screen has content while the query runs; the
     * candidates then go into selectItemList and startSelect.
     */
    fun readyPhotoAndSelect(bundle: Bundle, context: Context) {
        initDefaultItem(bundle)
        _selectState.value = SelectState.SELECTING
        val datas: List<AiSelectPhotoItem>
        if (isFromPersonAlbum) {
            datas = AiPersonAlbumDataHelper.queryPeopleAlbumContent(
                    context,
                    bundle.getString("server_id_of_album", ""),
                    bundle.getString("local_id_of_album", "")
            )
            buildPhotoIds(datas)
        } else {
            val ids = mSelectPhotoHelper.getResultIds(bundle)
            // 查询对应信息
            datas = AiPersonAlbumDataHelper.queryPhotoByIds(ids)
        }
        // 存储原始照片数量
        mOriginalPhotoCount = datas.size
        selectItemList.clear()
        selectItemList.addAll(datas)
        startSelect(datas)
    }

    fun initDefaultItem(bundle: Bundle) {
        val newList: ArrayList<AiSelectItem> = ArrayList()
        // 默认先加头部
        newList.add(generateHeadInfo(bundle))
        var index = 0
        while (index < UN_SELECT_MAX_COUNT) {
            newList.add(AiSelectItem(3))
            index += 1
        }

        _itemList.value = newList
    }

    private val manualSelectItems = ArrayList<String>()
    private val manualFitSelectItems = ArrayList<AiSelectItem>()
    /**
     * Runs a new pass over photos the user picked by hand, with the timer reset to its full value.
     * The raw split ids are kept in manualSelectItems so that dealSelectState can compare how many
     * were asked for with how many passed the filter.
     */
    fun dealPhotoFromManualSelect(ids: String) {
        launch({
            withContext(Dispatchers.IO) {
                _selectState.value = SelectState.NONE
                val datas = AiPersonAlbumDataHelper.queryPhotoByIds(ids)
                manualSelectItems.clear()
                ids.split(",").run {
                    forEach {
                        manualSelectItems.add(it)
                    }
                }
                // If no id resolved to a photo, the pass ends at once, and the phase only reports
                // whether enough photos are already in the list.
                if (datas.isEmpty()) {
                    _selectState.value = SelectState.MANUAL_SELECT_FINISH_NO_RESULT.apply {
                        isCanCreateImage = getSelectPhotoCount() >= SELECT_LEAST_COUNT
                    }
                    return@withContext
                }
                selectItemList.clear()
                selectItemList.addAll(datas)

                // Decodes the first accepted face photo once so the filter can compare manual
                // picks with it; the bitmap is reused and only recycled in onDestroy.
                if (selectItemList.isNotEmpty() && firstFacePhotoPath?.isNotEmpty() == true && tempFaceBitmap == null) {
                    tempFaceBitmap = PhotoFilterUtil.safeDecodeBitmap(firstFacePhotoPath!!)
                }
                _countDownTime.value = COUNT_DOWN_START
                // Clears the flag left by an earlier stop; without this, startSelect would exit on
                // its first item.
                stopSelect = false
                startDealManualSelectPhoto = true
                manualFitSelectItems.clear()
                startSelect(selectItemList, true)
            }
        })
    }

    private var startDealManualSelectPhoto = false
    fun isDealManualPhoto(): Boolean {
        return startDealManualSelectPhoto
    }

    /**
     * Joins the cloud ids with commas, for example ids 7 and 9 give "7,9"; readyToSelectOtherPhoto
     * later passes this string on to the helper.
     */
    fun buildPhotoIds(datas: List<AiSelectPhotoItem>) {
        //id置入
        val ids = arrayOfNulls<String>(datas.size)
        var index = 0
        datas.forEach {
            ids[index++] = it.cloudId.toString()
        }
        _ids = TextUtils.join(",", ids)
    }

    /**
     * Volatile because the loop runs on a background dispatcher while the main-thread handler and
     * lifecycle callbacks write these flags.
     */
    @Volatile
    private var stopSelect = false
    @Volatile
    private var pauseSelect = false
    private var hasStart = false
    /**
     * Walks a copy of the list so that removing items from selectItemList during the walk does not
     * disturb the iteration. A photo is accepted only if it is not already listed, has no illegal
     * face, passes the filter and has no similar photo; every checked photo is dropped from
     * selectItemList, whether accepted or not. With isContinue true, a countdown tick is also
     * posted.
     */
    fun startSelect(list: List<AiSelectItem>?, isContinue: Boolean = true) {
        // Null or empty input returns before the state becomes SELECTING and before the timer
        // starts.
        if (list?.isEmpty() != false) {
            return
        }
        _selectState.value = SelectState.SELECTING
        if (isContinue)
            mCountDownHandler.sendEmptyMessageDelayed(200, 1000L)

        val safeList = ArrayList<AiSelectItem>()
        safeList.addAll(list)
        _rightItem.value = null

        var index = 0
        var lastItem = true
        while (index < safeList.size) {
            val item = safeList[index]
            // After a stop or pause, the final phase is still reported only if the interrupted
            // item is the last one; otherwise resumeSelect is expected to continue. For example,
            // in a list of 5, a pause at index 4 still finishes the pass, but a pause at index 2
            // does not.
            if (stopSelect || pauseSelect) {
                // 停止或暂停时，只有已到最后一项才结束精选
                lastItem = index == safeList.size - 1
                break
            }

            if (item is AiSelectPhotoItem) {
                if (!isSelectedItem(item) && !mSelectPhotoHelper.hasIllegalFace(item.cloudId) &&
                    PhotoFilterUtil.filterPhoto(item, tempFaceBitmap)) {
                    if (!mSimilarHelper.hasSimilarPhoto(item.cloudId)) {
                        if (isFromPersonAlbum) {
                            // In person-album mode, the first accepted photo's path becomes the
                            // reference face for later manual filtering.
                            if (TextUtils.isEmpty(firstFacePhotoPath)) {
                                firstFacePhotoPath = item.localPath
                            }
                        }
                        synchronized(this) {
                            _itemList.value?.add(item)
                        }

                        // Emits each newly accepted photo on its own, as well as appending it to
                        // the list.
                        _rightItem.value = item

                        if (isDealManualPhoto()) {
                            manualFitSelectItems.add(item)
                        }
                    } else {
                        "has similar photo ${item.cloudId}".logw(TAG)
                    }
                } else {
                    "is not right photo ${item.localPath}".logw(TAG)
                }
                selectItemList.remove(item)

                // Stops early once the counted items reach the cap; lastItem stays true, so the
                // pass still finishes.
                if (getSelectPhotoCount() >= UN_SELECT_MAX_COUNT) {
                    break
                }
            }
            index += 1
        }

        if (lastItem) {
            // The short delay runs before the final phase is computed on the Default dispatcher,
            // and then one of the two views is tracked, depending on whether this was a manual
            // pass.
            launch({
                withContext(Dispatchers.Default) {
                    delay(100)
                    dealSelectState()

                    if (!isDealManualPhoto()) {
                        selectFinishTrack(_selectState.value)
                    } else {
                        selectManualPhotoTrack()
                    }
                }
            })
        }
    }

    /**
     * Matches by cloudId against the whole displayed list, so the same photo is never appended
     * twice, even across resumed or manual passes.
     */
    fun isSelectedItem(item: AiSelectPhotoItem): Boolean {
        if (_itemList.value?.isEmpty() != false) {
            return false
        }
        _itemList.value?.forEach {
            if (it is AiSelectPhotoItem && it.cloudId == item.cloudId) {
                return true
            }
        }
        return false
    }

    /**
     * The tick is removed first so that a late tick cannot fire a second stop. A manual pass
     * compares the accepted count with the count of requested ids: for example, 5 ids with all 5
     * accepted gives COMPLETE, 3 accepted gives MANUAL_SELECT_FINISH and 0 gives
     * MANUAL_SELECT_FINISH_NO_RESULT. An automatic pass gives COMPLETE at 25 or more, and below
     * that TIMEOUT only when the timer ended it.
     */
    fun dealSelectState(isOntime: Boolean = false) {
        mCountDownHandler.removeMessages(200)
        _selectState.value = SelectState.NONE
        if (isDealManualPhoto()) {
            if (manualSelectItems.size == manualFitSelectItems.size) {
                _selectState.value = SelectState.COMPLETE.apply {
                    canNotifyUser = true
                    isCanCreateImage = getSelectPhotoCount() >= SELECT_LEAST_COUNT
                }
            } else if (manualFitSelectItems.size > 0) {
                // 手动选择 -> 含无效图片
                val selectPhotoCount = getSelectPhotoCount()
                _selectState.value = SelectState.MANUAL_SELECT_FINISH.apply {
                    isCanCreateImage = selectPhotoCount >= SELECT_LEAST_COUNT
                }
            } else {
                val selectPhotoCount = getSelectPhotoCount()
                _selectState.value = SelectState.MANUAL_SELECT_FINISH_NO_RESULT.apply {
                    isCanCreateImage = selectPhotoCount >= SELECT_LEAST_COUNT
                }
            }
            return
        }

        if (getSelectPhotoCount() >= SELECT_LEAST_COUNT) {
            _selectState.value = SelectState.COMPLETE.apply {
                canNotifyUser = true
                isCanCreateImage = true
            }
        } else {
            if (isOntime) {
                // 计时自动结束
                _selectState.value = SelectState.TIMEOUT
            } else {
                _selectState.value = SelectState.SELECT_LIST_FINISH.apply {
                    isCanCreateImage = false
                }
            }
        }
    }

    /**
     * The flag is read by a running loop at its next item; the phase is computed at once, so a
     * loop that was still running can finish the pass again.
     */
    fun stopSelect(auto: Boolean) {
        stopSelect = true
        mCountDownHandler.removeMessages(200)
        dealSelectState(auto)
    }

    /**
     * Ignored unless a pass is active; the loop is stopped by the flag, and the timer by removing
     * the pending tick.
     */
    fun pauseSelect(isManualPause: Boolean = false) {
        if (!_selectState.value.isSelecting) {
            return
        }

        mCountDownHandler.removeMessages(200)
        pauseSelect = true
        this.isManualPause = isManualPause
    }

    /**
     * The flags are cleared even when nothing is selecting, so a later pass is not blocked;
     * otherwise selection restarts over the unexamined candidates, and the timer is posted again.
     */
    fun resumeSelect() {
        pauseSelect = false
        this.isManualPause = false
        if (!_selectState.value.isSelecting) {
            return
        }
        launch({
            withContext(Dispatchers.Default) {
                startSelect(selectItemList)
            }
        })
    }

    /**
     * Builds the header from the arguments. An empty download type gives null, but a non-empty
     * name must match a DownloadType constant, or valueOf throws.
     */
    fun generateHeadInfo(bundle: Bundle): AiSelectItem {
        val dataTypeTxt = bundle.getString("downLoadType", "")
        val dataType = if (!TextUtils.isEmpty(dataTypeTxt)) DownloadType.valueOf(dataTypeTxt) else null;
        mAvatarPath = bundle.getString("face_album_cover")
        val albumName = bundle.getString("album_name")

        val iconUrl = mAvatarPath
        val downloadUri = Uri.parse(
                bundle.getString(
                        "downloadUri",
                        Uri.EMPTY.toString()
                )
        )
        val holderRectF =
                bundle.getParcelable<FaceRegionRectF>("face_position_rect")
        val downloadSize = bundle.getLong("fileSize")
        return AiSelectHeaderItem(
                albumName,
                iconUrl,
                downloadUri,
                dataType,
                holderRectF,
                10,
                0,
                downloadSize
        )
    }

    /**
     * The item is removed from the manual-accepted list as well, so a later dealSelectState
     * compares correct sizes. _removeItem is set to null before the item so that removing an equal
     * item twice still emits.
     */
    fun removeItem(item: AiSelectItem) {
        _itemList.value?.let {
            removeFromList(item, manualFitSelectItems)
            val result = it.remove(item)
            DefaultLogger.i(TAG, "removeItem: remove result is $result")
            _removeItem.value = null
            _removeItem.value = item

            // Dropping below the minimum turns the phase back to a state that cannot create an
            // image.
            if (getSelectPhotoCount() < SELECT_LEAST_COUNT) {
                _selectState.value = SelectState.SELECT_LIST_FINISH.apply {
                    isCanCreateImage = false
                }
            }

            if (item is AiSelectPhotoItem) {
                // Frees the similarity record, so a similar photo can be accepted again later.
                mSimilarHelper.removeItem(item.cloudId)
            }
        }
    }

    /**
     * Removes only the first entry with the same cloudId and returns from inside forEach right
     * away, so the list is never changed while it is still being iterated; items that are not
     * photos return false.
     */
    fun removeFromList(item: AiSelectItem, list: ArrayList<AiSelectItem>): Boolean {
        if (item is AiSelectPhotoItem) {
            list.forEach {
                if (it is AiSelectPhotoItem && it.cloudId == item.cloudId) {
                    DefaultLogger.i(TAG, "removeFromList: remove item id is ${it.cloudId}")
                    return list.remove(it)
                }
            }
        } else {
            return false
        }
        return false
    }

    /**
     * Counts entries of type 1 or 4 under the same lock used for appends, so the count sees a
     * consistent list.
     */
    fun getSelectPhotoCount(): Int {
        return synchronized(this) {
            _itemList.value?.count {
                it.type == 1 || it.type == 4
            } ?: 0
        }
    }

    fun getSelectPhotoList(): List<AiSelectPhotoItem> {
        val result = ArrayList<AiSelectPhotoItem>()
        _itemList.value?.forEach {
            if (it is AiSelectPhotoItem) {
                result.add(it)
            }
        }
        return result
    }

    fun getSelectCloudList(): List<AiCloudPhotoItem> {
        val result = ArrayList<AiCloudPhotoItem>()
        _itemList.value?.forEach {
            if (it is AiCloudPhotoItem) {
                result.add(it)
            }
        }
        return result
    }

    /**
     * Returns the existing cloud items whose sha256 matches no cloud item currently in the list,
     * that is, the ones the user removed.
     */
    fun getUnSelectCloudList(): List<AiCloudPhotoItem> {
        val result = mSelectPhotoHelper.getExistMediaIds(mArguments)
        val unSelectCloudList = ArrayList<AiCloudPhotoItem>()
        result.forEach {
            val selectCloudList = getSelectCloudList()
            if (selectCloudList.none { select -> select.sha256 == it.sha256 }) {
                unSelectCloudList.add(it)
            }
        }
        return unSelectCloudList
    }

    /**
     * True while the counted items are below the 35 cap.
     */
    fun canAddPhoto(): Boolean {
        return getSelectPhotoCount() < UN_SELECT_MAX_COUNT
    }

    fun readyToSelectOtherPhoto(activity: FragmentActivity, arguments: String?, isImageSearch: Boolean) {
        // The id string is null until buildPhotoIds has run.
        mSelectPhotoHelper.readyToSelectOtherPhoto(activity, arguments ?: "", _ids, isFromPersonAlbum, isImageSearch)
    }

    fun readyToCreateImage(
            activity: FragmentActivity,
            id: String?,
            peopleId: String,
            trainId: String
    ) {
        mSelectPhotoHelper.jumpToCreateImagePage(activity, id, mAvatarPath, peopleId, trainId)
    }

    /**
     * The name is computed once and cached, as the current time in milliseconds, an underscore,
     * then the album name's hash; later calls return it whatever name they pass.
     */
    fun getUploadFileName(albumName: String): String {
        if (mUploadFileName.isEmpty()) {
            mUploadFileName = System.currentTimeMillis().toString() + "_" + albumName.hashCode()
        }
        return mUploadFileName
    }

    /**
     * A different count means the set changed. Otherwise, every selected item whose sha256 already
     * existed is removed, and anything left is new. For example, existing {a,b} against selected
     * {a,c} leaves c, so the result is true.
     */
    fun isCanUpdate(bundle: Bundle): Boolean {
        // 获取更新前已存在的ids
        val existMediaIds = mSelectPhotoHelper.getExistMediaIds(bundle)
        val existSha1 = existMediaIds.map {
            it.sha256
        }
        if (existSha1.size != getSelectPhotoCount()) {
            return true
        }
        // 移除所有已存在的则为空表示数据没变
        val newItemList = getSelectedItems()
        val iterator = newItemList.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (existSha1.contains(item.sha256)) {
                iterator.remove()
            }
        }
        return newItemList.isNotEmpty()
    }

    /**
     * Unlike getSelectPhotoCount, this collects only type 1 entries.
     */
    fun getSelectedItems(): ArrayList<AiSelectPhotoItem> {
        val result = ArrayList<AiSelectPhotoItem>()
        _itemList.value?.forEach {
            if (it.type == 1 && it is AiSelectPhotoItem) {
                result.add(it)
            }
        }
        return result
    }

    /**
     * Manual and automatic passes send different tip codes. The status is one of two fixed strings
     * chosen by whether the count reaches 25, and the photo number is the original candidate count
     * for automatic passes but the current count for manual ones.
     */
    fun trackClick(elementName: String) {
        val trackParams = HashMap<String, Any>()
        val selectPhotoCount = getSelectPhotoCount()

        trackParams["tip"] =
                if (isDealManualPhoto()) "403.107.0.1.31438" else "403.106.1.1.31402"
        trackParams["ai_image_name"] = getAlbumName()
        trackParams["enter_source"] = getEnterSource()
        trackParams["element_name"] = elementName
        trackParams["status"] = if (selectPhotoCount >= SELECT_LEAST_COUNT) "\u6210\u529f" else "\u5931\u8d25"

        if (!isDealManualPhoto()) {
            trackParams["photo_number"] = mOriginalPhotoCount
            trackParams["type"] = getTrackType(_selectState.value)
        } else {
            trackParams["photo_number"] = selectPhotoCount
        }
        TrackController.trackClick(trackParams)
    }

    fun selectManualPhotoTrack() {
        val trackParams = HashMap<String, Any>()
        val selectPhotoCount = getSelectPhotoCount()

        trackParams["tip"] = "403.107.0.1.31437"
        trackParams["ai_image_name"] = getAlbumName()
        trackParams["enter_source"] = getEnterSource()
        trackParams["photo_number"] = selectPhotoCount
        trackParams["status"] = if (selectPhotoCount >= SELECT_LEAST_COUNT) "\u6210\u529f" else "\u5931\u8d25"

        TrackController.trackView(trackParams)
    }

    /**
     * The type, status and photo number are added only when the arguments exist and the update
     * flag is false.
     */
    fun selectFinishTrack(type: SelectState) {
        val trackParams = HashMap<String, Any>()
        trackParams["tip"] = "403.106.0.1.31401"
        trackParams["ai_image_name"] = getAlbumName()
        trackParams["enter_source"] = getEnterSource()
        if (mArguments?.getBoolean(
                        "update_person_image",
                        false
                ) == false
        ) {
            trackParams["type"] = getTrackType(type)
            trackParams["status"] = if (type == SelectState.COMPLETE) "\u6210\u529f" else "\u5931\u8d25"
            trackParams["photo_number"] = mOriginalPhotoCount
        }
        TrackController.trackView(trackParams)
    }

    /**
     * Maps COMPLETE and TIMEOUT to their own labels; every other state shares one label.
     */
    fun getTrackType(state: SelectState): String {
        return when (state) {
            SelectState.COMPLETE -> "\u7b97\u6cd5\u7cbe\u9009\u7ed3\u675f\u53bb\u786e\u8ba4"
            SelectState.TIMEOUT -> "\u7cbe\u9009\u8d85\u65f6\u53bb\u624b\u52a8\u9009\u62e9"
            else -> "\u7167\u7247\u6570\u91cf\u4e0d\u8db3\u53bb\u624b\u52a8"
        }
    }

    /**
     * Falls back to "picker" when the arguments or the key are missing.
     */
    fun getEnterSource(): String {
        return mArguments?.getString(
                "enter_source",
                null
        ) ?: "picker"
    }

    fun getAlbumName(): String {
        return mArguments?.getString("album_name")
                ?: GalleryApp.sGetAndroidContext().getString(R.string.people_page_unname)
    }

    /**
     * Also writes the name into the arguments, so getAlbumName and later tracking use the new
     * name.
     */
    fun setImageName(imageName: String) {
        mArguments?.putString("album_name", imageName)
        _imageName.value = imageName
    }
}
