/*
 * Backs a journey detail screen by loading a collection's members from a repository and publishing
 * them as a grid list, a slider list and a collection bean through LiveData. Foreground bus events
 * for media updates, deletions and favorite changes are handled on one single-thread dispatcher,
 * next to a sampled flow that calls refreshData at most once per sampling second. Deletions and
 * favorite changes edit two insertion-ordered maps keyed by media id and repost copies of their
 * values. The class also builds the multi-choice action mode listener and handles item clicks,
 * send, delete, produce, pin and unpin. These all read the current grid list back through
 * mRecyclerViewData.value and address it by adapter position.
 */
package com.miui.gallery.biz.journey.ui.detail

import android.database.Cursor
import android.text.TextUtils
import android.view.ActionMode
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.Config.ThumbConfig
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.activity.InternalPhotoPageActivity
import com.miui.gallery.arch.viewmodel.BaseViewModel
import com.miui.gallery.biz.journey.adapter.JourneyTileAdapter
import com.miui.gallery.biz.journey.data.bean.viewbean.JourneyDetailMemberItemViewBean
import com.miui.gallery.biz.journey.data.bean.viewbean.JourneyDetailViewBean
import com.miui.gallery.biz.journey.data.repository.IJourneyCollectionRepository
import com.miui.gallery.biz.journey.data.repository.JourneyCollectionRepositoryImpl
import com.miui.gallery.bus.GalleryEventBus
import com.miui.gallery.bus.contract.IGalleryEventContract.Module
import com.miui.gallery.bus.foreground.custom.MediaAddRemoveFavoriteEvent
import com.miui.gallery.bus.observer.foreground.GalleryForegroundEventObserver
import com.miui.gallery.card.model.BaseMedia
import com.miui.gallery.card.ui.mediaCollection.MediaCollectionInfo
import com.miui.gallery.card.ui.mediaCollection.MediaCollectionSliderMediaInfo
import com.miui.gallery.dao.ShareItem
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.model.ImageLoadParams
import com.miui.gallery.pinned.utils.PinnedOperationManager
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.provider.GalleryContract.Media
import com.miui.gallery.ui.BaseFragment
import com.miui.gallery.ui.MicroThumbGridItem
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.BaseMiscUtil
import com.miui.gallery.util.BuildUtil
import com.miui.gallery.util.IntentUtil
import com.miui.gallery.util.LinearMotorHelper
import com.miui.gallery.util.MediaAndAlbumOperations
import com.miui.gallery.util.PhotoPageIntent
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.SoundUtils
import com.miui.gallery.util.StaticContext
import com.miui.gallery.util.StringUtils
import com.miui.gallery.util.ToastUtils
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.photoview.ItemViewInfo
import com.miui.gallery.widget.editwrapper.EditableListViewWrapper
import com.miui.gallery.widget.editwrapper.MultiChoiceModeListener
import com.miui.mediaeditor.api.MediaEditorApiHelper
import com.miui.mediaeditor.utils.MediaEditorUtils
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class JourneyDetailViewModel : BaseViewModel() {

    /**
     * Set to true in prepareActionMode and back to false when the action mode is destroyed.
     */
    var isLongPress = false
    /**
     * Stored by setShowBar and posted to isVisibilityActionBar 250 ms after an action mode ends.
     */
    var isShowBarBg = false
    /**
     * Holds the running action mode from onCreateActionMode until onDestroyActionMode clears it.
     */
    var mActionMode: ActionMode? = null
    /**
     * Assigned only in onCreateActionMode from the adapter's item count, so it stays 0 until an
     * action mode has been created; it is passed as the item count to the photo page and the
     * preview page.
     */
    var mItemCount = 0
    /**
     * Latest repository result; it stays null until refreshData gets one, and optionsItemSelected
     * ignores every menu item while it is null.
     */
    private var queryJourneyDetailInfo: JourneyDetailViewBean? = null
    /**
     * Grid list that getMediaList returns; all position-based helpers below index into it, so
     * positions must match the list last set here.
     */
    val mRecyclerViewData = MutableLiveData<List<MediaCollectionInfo>>()
    var mSliderData: MutableLiveData<List<BaseMedia>> = MutableLiveData()
    var isVisibilityTitle = MutableLiveData(false)
    /**
     * Carries the whole collection bean; getName reads its collectionTitle.
     */
    var mCollectionName: MutableLiveData<JourneyDetailViewBean> = MutableLiveData()
    var isVisibilityActionBar = MutableLiveData<Boolean>()
    /**
     * Posted by checkMediaEditorStatus.
     */
    var isSupportMediaEditor = MutableLiveData<Boolean>()
    /**
     * Posted true when the action mode is prepared and false when it is destroyed.
     */
    var isCheckModel = MutableLiveData<Boolean>()

    /**
     * Passed to the repository as the collection id and turned into a Long with toLong for delete
     * and item click, so it must hold a numeric string before those run or toLong throws
     * NumberFormatException.
     */
    var localCollectionId = ""

    /**
     * Keyed by mediaId string. Because it is a LinkedHashMap, re-putting an existing key in
     * refreshData replaces the value but keeps its first position, so lists posted after a delete
     * or favorite change keep the earlier order.
     */
    private val mMediaHashMap = LinkedHashMap<String, MediaCollectionInfo>()
    /**
     * Uses the same keys as mMediaHashMap and holds the slider form of each member; both maps lose
     * a key together on delete.
     */
    private val mSliderHashMap = LinkedHashMap<String, BaseMedia>()
    /**
     * Coroutines launched on this dispatcher run one at a time in launch order. This is what lets
     * the event handlers and the sampler share the plain LinkedHashMaps without locks. It is
     * closed in onCleared.
     */
    private val mSingleThreadDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    private val mJourneyDataRepository: IJourneyCollectionRepository = JourneyCollectionRepositoryImpl()

    /**
     * Every update reaches the sampler, also a repeated one for the same id. Its initial value
     * also reaches the sampler, so refreshData runs once in the first second after creation.
     */
    val mediaFlow by lazy {
        // With a replay buffer of one and no subscriber yet, tryEmit returns without suspending.
        // The collector ignores the emitted value, so every value only acts as a trigger.
        MutableSharedFlow<String>(replay = 1).apply { tryEmit("") }
    }

    /**
     * Subscribed in init and unsubscribed in onCleared; each handler moves its work onto
     * mSingleThreadDispatcher before touching the maps.
     */
    private val eventObserver = GalleryForegroundEventObserver.Builder()
        .withModule(Module.Media)
        .onModuleUpdate { module, moduleItemId, changeType ->
            if (Module.Media == module) {
                viewModelScope.launch(mSingleThreadDispatcher) {
                    // Only ids already present in this journey trigger a refresh. For example,
                    // updates for ids 5, 7 and 5 that fall into the same one-second window lead to
                    // a single refreshData call.
                    if (mMediaHashMap.containsKey(moduleItemId)) mediaFlow.emit(moduleItemId)
                }
            }
        }
        .onModuleDelete { module, moduleItemId, changeType ->
            if (Module.Media == module) {
                viewModelScope.launch(mSingleThreadDispatcher) {
                    // Deletions of media that are not part of this journey are ignored.
                    if (!mMediaHashMap.containsKey(moduleItemId)) return@launch
                    DefaultLogger.i(TAG, "onJourneyDetailDelete() moduleItemId = $moduleItemId")
                    // The item is removed locally instead of re-querying. Both maps drop the key
                    // and fresh copies of their values are posted, so observers receive new list
                    // instances.
                    mMediaHashMap.remove(moduleItemId)
                    mSliderHashMap.remove(moduleItemId)
                    // postValue is required because this runs off the main thread; toMutableList
                    // snapshots the values so later map edits do not change the posted list.
                    mRecyclerViewData.postValue(mMediaHashMap.values.toMutableList())
                    mSliderData.postValue(mSliderHashMap.values.toMutableList())
                }
            }
        }
        .onCustomEvent(MediaAddRemoveFavoriteEvent::class.java) {
            viewModelScope.launch(mSingleThreadDispatcher) {
                // Runs on the same dispatcher so the favorite flag edit is ordered with deletions
                // and refreshes.
                onMediaAddRemoveFavorite(it)
            }
        }
        .build()

    /**
     * Handle of the sampling collector, assigned in init and cancelled in onCleared.
     */
    private lateinit var job: Job

    companion object {
        private const val TAG = "JourneyDetailViewModel"
    }

    init {
        GalleryEventBus.getInstance().subscribeForegroundEvent(eventObserver)
        job = viewModelScope.launch(mSingleThreadDispatcher) {
            // 合并1秒内多次变化的项目去刷新数据
            mediaFlow.sample(1000).collect {
                // The repository query inside refreshData runs on the single-thread dispatcher,
                // off the main thread.
                refreshData()
            }
        }
    }

    fun setShowBar(bannerOffset: Boolean) {
        isShowBarBg = bannerOffset
    }

    /**
     * Public, so a direct caller runs it on its own thread rather than on mSingleThreadDispatcher.
     */
    fun onMediaAddRemoveFavorite(event: MediaAddRemoveFavoriteEvent) {
        DefaultLogger.d(
            TAG,
            "onMediaAddRemoveFavorite -> mediaId[${event.mediaId}], " +
                "isAddFav[${event.isAddFavorite}]"
        )
        // The event id is a number while map keys are strings, so it is converted before the
        // lookup.
        if (!mMediaHashMap.containsKey(event.mediaId.toString())) return
        /**
         * 在这里特殊处理了一下收藏状态
         */
        (mMediaHashMap[event.mediaId.toString()] as JourneyDetailMemberItemViewBean).isFavorite =
            event.isAddFavorite
        // Only the grid list is reposted, because the slider entries built in refreshData carry no
        // favorite state.
        mRecyclerViewData.postValue(mMediaHashMap.values.toMutableList())
    }

    /**
     * Queries the repository synchronously, so calling it on the main thread blocks that thread.
     * The grid receives memberList directly, while the maps and the slider list are rebuilt from
     * the bean's getMediaList in iteration order.
     */
    fun refreshData() {
        queryJourneyDetailInfo = mJourneyDataRepository.queryJourneyDetailInfo(localCollectionId)
        // When the query returns null, null is posted here and the slider and title are left
        // unchanged; getMediaList then yields null and the position helpers fall back to their
        // defaults.
        mRecyclerViewData.postValue(queryJourneyDetailInfo?.memberList)

        queryJourneyDetailInfo?.let {
            val baseMediaList = ArrayList<BaseMedia>()
            // Each mediaId is converted with toLong for the slider entry, so a non-numeric id
            // throws here.
            for (item in it.getMediaList()) {
                DefaultLogger.i(
                    TAG,
                    "refreshData() mediaId=${item.mediaId},mediaPath=${item.mediaPath}"
                )
                mMediaHashMap[item.mediaId] = item
                mSliderHashMap[item.mediaId] = MediaCollectionSliderMediaInfo(
                    item.mediaPath,
                    item.mSh1,
                    item.mediaId.toLong()
                )
                // The posted slider list gets its own instances, built in query order, rather than
                // the values stored in mSliderHashMap.
                baseMediaList.add(
                    MediaCollectionSliderMediaInfo(item.mediaPath, item.mSh1, item.mediaId.toLong())
                )
            }
            mSliderData.postValue(baseMediaList)
            mCollectionName.postValue(it)
        }
    }

    /**
     * Reads mRecyclerViewData.value from a background thread, so it sees the last value that has
     * already been applied on the main thread.
     */
    fun checkMediaEditorStatus(skipAvailableCheck: Boolean = false) {
        viewModelScope.launch(mSingleThreadDispatcher) {
            // Elvis binds tighter than the comparison, so a missing list counts as 0. A list of 2
            // items posts false and never reaches the availability check.
            if (mRecyclerViewData.value?.size ?: 0 < 3) {
                isSupportMediaEditor.postValue(false)
                return@launch
            }
            // When skipAvailableCheck is true, the check short-circuits and isMediaEditorAvailable
            // is not called.
            val supportMediaEditor = skipAvailableCheck || MediaEditorUtils.isMediaEditorAvailable()
            if (BuildUtil.isMiuiLiteV2() || MediaEditorApiHelper.isNotSupportMediaEditor()) {
                isSupportMediaEditor.postValue(!supportMediaEditor)
            } else {
                isSupportMediaEditor.postValue(true)
            }
        }
    }

    /**
     * Unsubscribing first stops event handlers from queueing new work on the dispatcher before the
     * sampler is cancelled and the executor is closed.
     */
    override fun onCleared() {
        super.onCleared()
        GalleryEventBus.getInstance().unSubscribeForegroundEvent(eventObserver)
        job.cancel()
        mSingleThreadDispatcher.close()
    }

    /**
     * Returns the value last applied to the LiveData; a value posted from a background thread
     * shows up only after the main thread processes it, so right after refreshData this can still
     * be the previous list.
     */
    fun getMediaList(): List<MediaCollectionInfo>? {
        return mRecyclerViewData.value
    }

    /**
     * 查询指定ID列表的媒体信息，并返回与输入ID列表交集的部分
     */
    suspend fun queryMediaListForEditor(ids: LongArray): List<BaseMedia> {
        val mediaMap = mutableMapOf<Long, BaseMedia>()
        var cursor: Cursor? = null
        try {
            // The IN list is built from Long values joined with commas and no selection args are
            // passed. Rows that fail the localGroupId or localFlag/serverStatus conditions are not
            // returned and are therefore dropped from the result.
            cursor = StaticContext.sGetAndroidContext().contentResolver.query(
                Media.URI,
                arrayOf(
                    "_id",
                    "sha1",
                    "localFile",
                    "thumbnailFile"
                ),
                "_id IN (${ids.joinToString(",")}) AND " +
                    "(localGroupId!=-1000) AND " +
                    "(localFlag IS NULL OR localFlag NOT IN (11, 0, -1, 2, 15) OR (localFlag=0 AND (serverStatus='custom' OR serverStatus = 'recovery')))",
                null,
                null
            )

            // A null cursor or an empty one skips the loop, which leaves mediaMap empty and the
            // result empty.
            if (cursor?.moveToFirst() == true) {
                do {
                    val id = cursor.getLong(0)
                    val sha1 = cursor.getString(1)
                    val filePath = cursor.getString(2)
                    val thumbPath = cursor.getString(3)
                    // Each item captures its row's values. getUri prefers the local file and falls
                    // back to the thumbnail path when the local path is null or empty.
                    val media = object : BaseMedia() {
                        override fun getUri(): String? {
                            return if (filePath.isNullOrEmpty()) thumbPath else filePath
                        }
                        override fun getKey(): String? {
                            return sha1
                        }
                        override fun getItemId(): Long {
                            return id
                        }
                    }
                    mediaMap[id] = media
                } while (cursor.moveToNext())
            }
        } catch (e: Exception) {
            DefaultLogger.e(TAG, "queryMediaListForEditor error: ${e.message}")
        } finally {
            // Runs on both the success and the error path.
            BaseMiscUtil.closeSilently(cursor)
        }

        // 取两个集合的交集，输入ID列表和查询结果的交集
        val intersect = ids.filter { it in mediaMap.keys }
        // 按原始id的顺序排列
        return intersect.map { mediaMap[it]!! }
    }

    /**
     * The returned listener is bound to the given fragment, adapter, wrapper and RecyclerView, and
     * shares state with this view model through mActionMode, mItemCount, isLongPress and the
     * visibility LiveData.
     */
    fun getMultiChoiceModeListener(
        fragment: BaseFragment?,
        mTileAdapter: JourneyTileAdapter,
        mEditableWrapper: EditableListViewWrapper,
        mRecyclerView: RecyclerView
    ): MultiChoiceModeListener {
        return object : MultiChoiceModeListener {
            /**
             * The menu is inflated with every item disabled, since nothing is checked yet;
             * returning true lets the action mode start.
             */
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
                mActionMode = mode
                initCreateActionMode(mode, menu)
                mTileAdapter.enterChoiceMode()
                // Read after enterChoiceMode, so the count is the adapter's count in choice mode.
                mItemCount = mTileAdapter.itemCount
                return true
            }

            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
                prepareActionMode()
                isCheckModel.postValue(true)
                // Returns false because the menu itself is not changed here, only LiveData and
                // isLongPress.
                return false
            }

            override fun onItemCheckedStateChanged(
                mode: ActionMode,
                position: Int,
                id: Long,
                checked: Boolean
            ) {
                // Menu items are enabled only while at least one item is checked; unchecking the
                // last one gives a count of 0 and disables them.
                val checkedCount = mEditableWrapper.checkedItemCount
                enableOrDisableMenuItem(checkedCount > 0, mode)

                // Returns null for a position without a bound view holder, so only the description
                // of a visible item is updated.
                val viewHolder = mRecyclerView.findViewHolderForAdapterPosition(position)
                if (viewHolder?.itemView is MicroThumbGridItem) {
                    val checkedStr = if (checked) {
                        ResourceUtils.getString(R.string.cleaner_checked)
                    } else {
                        ResourceUtils.getString(R.string.cleaner_unchecked)
                    }

                    // Any earlier checked or unchecked suffix is stripped before the new state is
                    // appended, so toggling again does not stack two state labels.
                    var oldItemContentDesc = viewHolder.itemView.contentDescription?.toString() ?: ""
                    oldItemContentDesc = oldItemContentDesc.replace(
                        ",\\s*${ResourceUtils.getString(R.string.cleaner_checked)}".toRegex(),
                        ""
                    )
                    oldItemContentDesc = oldItemContentDesc.replace(
                        ",\\s*${ResourceUtils.getString(R.string.cleaner_unchecked)}".toRegex(),
                        ""
                    )

                    val itemContentDesc = "$oldItemContentDesc , $checkedStr"
                    viewHolder.itemView.contentDescription = itemContentDesc
                }
            }

            /**
             * Handles select-all and deselect-all, where no single item view is updated.
             */
            override fun onAllItemsCheckedStateChanged(mode: ActionMode?, checked: Boolean) {
                val checkedCount = mEditableWrapper.checkedItemCount
                enableOrDisableMenuItem(checkedCount > 0, mode)
            }

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
                // 此处排除了 android.R.id.button1 和 android.R.id.button2 的情况
                if (item.itemId != android.R.id.button1 && item.itemId != android.R.id.button2) {
                    LinearMotorHelper.performHapticFeedback(
                        fragment?.context,
                        LinearMotorHelper.HAPTIC_TAP_LIGHT
                    )
                }
                // Ids not listed below set handled to false, so the click is reported as
                // unhandled.
                var handled = true
                when (item.itemId) {
                    R.id.action_send -> {
                        doSend(fragment, mEditableWrapper, mode, mTileAdapter)
                    }

                    R.id.action_delete -> {
                        // Delete and produce need the fragment; with a null fragment they do
                        // nothing but are still reported as handled.
                        fragment?.let {
                            doDelete(
                                it,
                                mode,
                                getSelectedPhotoIds(mEditableWrapper),
                                localCollectionId.toLong(),
                                getSelectedItemCount(mEditableWrapper)
                            )
                        }
                    }

                    R.id.action_produce -> {
                        fragment?.let {
                            it.activity?.let { activity ->
                                MediaAndAlbumOperations.doProduceCreation(
                                    activity,
                                    { mode.finish() },
                                    mEditableWrapper.checkedItems
                                )
                            }
                        }
                    }

                    else -> handled = false
                }
                return handled
            }

            /**
             * The action bar visibility is restored 250 ms later from isShowBarBg, and only if the
             * fragment is still added when the delayed task runs.
             */
            override fun onDestroyActionMode(mode: ActionMode) {
                mTileAdapter.exitChoiceMode()
                mActionMode = null
                ThreadManager.getMainHandler().postDelayed({
                    if (fragment!!.isAdded) {
                        isVisibilityActionBar.postValue(isShowBarBg)
                    }
                }, 250)
                isLongPress = false
                isCheckModel.postValue(false)
            }
        }
    }

    /**
     * Returns false without navigating when there is no list or it is empty; otherwise position
     * must be a valid index into the grid list. It opens the photo page over the journey's media,
     * keeping the current choice state.
     */
    fun itemClickListener(
        fragment: BaseFragment?,
        mEditableWrapper: EditableListViewWrapper,
        parent: RecyclerView?,
        view: View,
        position: Int,
        x: Float,
        y: Float
    ): Boolean {
        if (getMediaList() == null) return false
        if (getMediaList()?.isEmpty() == true) return false
        val mediaListViewBean = getMediaList()!![position]
        // Favorite state and create time exist only on JourneyDetailMemberItemViewBean; other
        // MediaCollectionInfo types fall back to false and 0.
        val buildParams = ImageLoadParams.Builder()
            .setKey_2((mediaListViewBean.mediaId).toLong())
            .setFilePath_2(getBindImagePath(position))
            .setTargetSize_2(ThumbConfig.get().sMicroTargetSize)
            .setInitPosition_2(position)
            .setFavorite_2(
                if (mediaListViewBean is JourneyDetailMemberItemViewBean) {
                    mediaListViewBean.isFavorite ?: false
                } else {
                    false
                }
            )
            .setMimeType_2(mediaListViewBean.mediaType.toString())
            .setCreateTime_2(
                if (mediaListViewBean is JourneyDetailMemberItemViewBean) {
                    mediaListViewBean.createTime
                } else {
                    0L
                }
            )
            .build()

        // The current checks go to the photo page so that multiple choice can continue there.
        val checkedItems = getSelectedPhotoIds(mEditableWrapper).toMutableList()

        // Passes the tap offset from the view's pivot, together with the view and position, so the
        // photo page can start from the tapped item.
        val imageInfo = ItemViewInfo.getImageInfo(
            (view.pivotX - x).toInt(),
            (view.pivotY - y).toInt(),
            view,
            position
        )
        val specialItemInfo = ArrayList<ItemViewInfo>(1)
        specialItemInfo.add(imageInfo)

        DefaultLogger.i(TAG, "itemClick mediaId = ${mediaListViewBean.mediaId.toLong()}")

        // For example, ids 12, 15 and 20 give "12,15,20," with a trailing comma.
        val mediaIdSelectionStr = getMediaIdSelectionStr() // 获取查询id列表

        // The same id string is used as the only selection argument and inside the INSTR order
        // clause; the count passed is mItemCount.
        PhotoPageIntent.Builder(fragment, InternalPhotoPageActivity::class.java)
            .setAdapterView(parent)
            .setUri(Media.URI)
            .setSelection("(sha1 NOT NULL AND alias_hidden = 0 AND alias_rubbish = 0 AND localGroupId != -1000) AND (_id IN (?))")
            .setSelectionArgs(arrayOf(mediaIdSelectionStr))
            .setOrderBy(String.format("INSTR %s", mediaIdSelectionStr))
            .setAlbumName(getName())
            .setAlbumId(localCollectionId.toLong())
            .setUnfoldBurst(true)
            .setInitPosition(position)
            .setCount(mItemCount)
            .setIsInChoice(mEditableWrapper.isInChoiceMode)
            .setCheckedItemIdsWhenMultipleChoice(checkedItems)
            .setImageLoadParams(buildParams)
            .setSpecialItemViewInfos(specialItemInfo)
            .build().gotoPhotoPage()
        return true
    }

    /**
     * Maps the checked positions to ids in the order the wrapper returns them; for example,
     * positions 0 and 3 with ids "11" and "42" give 11 and 42. With no list, an array of zeros
     * sized to the checked count is returned.
     */
    fun getSelectedPhotoIds(wrapper: EditableListViewWrapper): LongArray {
        val checkedItemPositions = wrapper.checkedPositions
        val longArray = LongArray(checkedItemPositions.size)
        val list = getMediaList()

        if (list.isNullOrEmpty())
            return longArray

        val selectedPositions = ArrayList<Int>()
        var index = 0
        for (position in checkedItemPositions) {
            val element = list[position]
            val elementId = element.mediaId
            longArray[index] = elementId.toLong()
            selectedPositions.add(index)
            index++
        }
        return longArray
    }

    /**
     * A null wrapper counts as 0 selected.
     */
    fun getSelectedItemCount(wrapper: EditableListViewWrapper?): Int {
        val checkedItemPositions = wrapper?.checkedCount
        return checkedItemPositions ?: 0
    }

    /**
     * findItem returns null for ids missing from the menu, so the inflated menu must contain all
     * four ids. The send item is hidden and disabled whenever sharing is unsupported, whatever the
     * value of enabled.
     */
    fun enableOrDisableMenuItem(enabled: Boolean, mode: ActionMode?) {
        if (mode == null) return
        val menu: Menu = mode.menu ?: return
        menu.findItem(R.id.action_remove_from_face_album).isEnabled = enabled
        menu.findItem(R.id.action_delete).isEnabled = enabled
        menu.findItem(R.id.action_produce).isEnabled = enabled
        val sendItem = menu.findItem(R.id.action_send)
        if (!BaseBuildUtil.isSupportShare()) {
            sendItem.isEnabled = false
            sendItem.isVisible = false
        } else {
            sendItem.isVisible = true
            sendItem.isEnabled = enabled
        }
    }

    /**
     * The remove item is always hidden, produce shows only when the creativity preference is on,
     * and all items start disabled.
     */
    fun initCreateActionMode(mode: ActionMode, menu: Menu) {
        val inflater: MenuInflater = mode.menuInflater
        inflater.inflate(R.menu.face_page_action_menu, menu)
        enableOrDisableMenuItem(false, mode)
        val produceItem = menu.findItem(R.id.action_produce)
        val loadNow = GalleryPreferences.Assistant.isCreativityFunctionOn()
        produceItem.isVisible = loadNow

        val removeItem = menu.findItem(R.id.action_remove_from_face_album)
        removeItem.isVisible = false

        DefaultLogger.e(
            TAG,
            "editwrapper.MultiChoiceModeListener onCreateActionMode()"
        )
    }

    /**
     * Called from onPrepareActionMode to show the action bar and mark the long press.
     */
    fun prepareActionMode() {
        isVisibilityActionBar.postValue(true)
        isLongPress = true
    }

    /**
     * A null list finishes the action mode without sending, while an empty list returns and leaves
     * it open. Each checked position is written to selectedPositions[count], but count only
     * advances for a non-empty mediaId. For example, with checked positions 2 and 5 and an empty
     * id at 2, slot 0 ends up holding 5 with 5's id.
     */
    fun doSend(
        fragment: BaseFragment?,
        mEditableWrapper: EditableListViewWrapper,
        mActionMode: ActionMode,
        mTileAdapter: JourneyTileAdapter
    ) {
        val checkedArray = mEditableWrapper.checkedPositions
        val selectedPositions = IntArray(checkedArray.size)
        val selectedIds = LongArray(checkedArray.size)
        val list = getMediaList()

        if (list == null) {
            mActionMode.finish()
            return
        }
        if (list.isEmpty()) {
            return
        }
        var selectedItemCount = 0
        var count = 0
        val selectedArray = checkedArray.map {
            val mediaId = list[it].mediaId
            selectedPositions[count] = it
            if (TextUtils.isEmpty(mediaId)) {
                return@map false
            }
            val selectedId = mediaId.toLong()
            selectedIds[count++] = selectedId
            return@map true
        }

        // The load params come from the first filled slot, with the current time as the create
        // time.
        val imageLoadParams = list[selectedPositions[0]].let {
            ImageLoadParams.Builder()
                .setKey_2(it.mediaId.toLong())
                .setFilePath_2(it.localFile)
                .setTargetSize_2(ThumbConfig.get().sMicroTargetSize)
                .setInitPosition_2(selectedPositions[0])
                .setMimeType_2(it.mediaType.toString())
                .setCreateTime_2(System.currentTimeMillis())
                .build()
        }

        // 获取查询id列表
        val selectionStr = getMediaIdSelectionStr()

        // Either starts the system share sheet with ShareItems built from the adapter, or opens
        // the preview select page with the query string and the ids and positions gathered above.
        if (BaseBuildUtil.isSupportSystemShare()) {
            val shareItems = ArrayList<ShareItem>()
            val selectedShareItems = ArrayList<ShareItem>()

            val totalItemCount = mTileAdapter.itemCount
            // The first checked position and the adapter's item count go to IntentUtil; elements 0
            // and 1 of the result are used as an inclusive range, and element 2 is passed on to
            // the share activity.
            val lastSelectedPos = checkedArray.first()

            val rangeArray = IntentUtil.calculateStartEndPositions(totalItemCount, lastSelectedPos)
            val startPos = rangeArray[0]
            val endPos = rangeArray[1]

            // Burst items add their burst count; for example, one burst of 4 plus one single item
            // gives 5.
            for (it in checkedArray) {
                if (mTileAdapter.isBurst(it)) {
                    selectedItemCount += mTileAdapter.getBurstCount(it)
                } else {
                    selectedItemCount += 1
                }

                // One ShareItem is built for each checked position, in checked order.
                ShareItem(
                    mTileAdapter.getBestQualityPath(it),
                    mTileAdapter.getOriginFilePath(it),
                    false,
                    mTileAdapter.getImageWidth(it),
                    mTileAdapter.getImageHeight(it),
                    mTileAdapter.getDuration(it),
                    mTileAdapter.getMimeType(it)
                ).let {
                    shareItems.add(it)
                }
            }

            // The second list covers every adapter position from startPos to endPos inclusive,
            // checked or not.
            for (it in startPos..endPos) {
                ShareItem(
                    mTileAdapter.getBestQualityPath(it),
                    mTileAdapter.getOriginFilePath(it),
                    false,
                    mTileAdapter.getImageWidth(it),
                    mTileAdapter.getImageHeight(it),
                    mTileAdapter.getDuration(it),
                    mTileAdapter.getMimeType(it)
                ).let {
                    selectedShareItems.add(it)
                }
            }

            IntentUtil.startSystemShareActivity(
                fragment,
                shareItems,
                selectedShareItems,
                rangeArray[2],
                selectedItemCount
            )
        } else {
            IntentUtil.gotoPreviewSelectPage(
                fragment,
                Media.URI,
                selectedPositions[0],
                mItemCount,
                "(sha1 NOT NULL AND alias_hidden = 0 AND alias_rubbish = 0 AND localGroupId != -1000) AND (_id IN (?))",
                arrayOf(selectionStr),
                String.format("INSTR %s", selectionStr),
                imageLoadParams,
                selectedIds,
                selectedPositions
            )
        }
        // Reached after either share path, which ends the action mode.
        mActionMode.finish()
    }

    /**
     * Builds one entry per grid item, each followed by a comma; a null list gives an empty string.
     */
    private fun getMediaIdSelectionStr(): String {
        val builder = StringBuilder()
        val list = getMediaList()

        if (list != null) {
            for (realmObject in list) {
                builder.append(realmObject.mediaId).append(",")
            }
        }
        return builder.toString()
    }

    /**
     * Reads the title from the last bean applied to mCollectionName; before any bean arrives, null
     * is passed to nullToEmpty.
     */
    private fun getName(): String {
        return StringUtils.nullToEmpty(
            mCollectionName.value?.let {
                it.collectionTitle
            }
        )
    }

    /**
     * Hands the selected ids to MediaAndAlbumOperations.delete as varargs. Its callback receives
     * the deleted count, shows a plural toast, plays a sound only when the count is above 0, and
     * finishes the action mode only while the fragment still has an activity.
     */
    fun doDelete(
        fragment: BaseFragment,
        actionMode: ActionMode,
        selectedItemIds: LongArray,
        albumId: Long,
        selectCount: Int
    ) {
        MediaAndAlbumOperations.delete(
            fragment.activity,
            "${TAG}DeleteMediaDialogFragment",
            false,
            { count, _ ->
                fragment.let {
                    if (it.activity != null) {
                        ToastUtils.makeText(
                            it.context,
                            fragment.resources.getQuantityString(
                                R.plurals.delete_finish_format,
                                count,
                                count
                            )
                        )

                        if (count > 0) {
                            SoundUtils.playSoundForOperation(it.context, 0)
                        }

                        actionMode.finish()
                    }
                }
            },
            null,
            albumId,
            getName(),
            28,
            selectCount, *selectedItemIds
        )
    }

    /**
     * Casts the item at position to JourneyDetailMemberItemViewBean and returns an empty string
     * when there is no list or no path.
     */
    fun getBindImagePath(position: Int): String {
        if (getMediaList() == null) return ""
        if (getMediaList()?.isEmpty() == true) return ""
        val mediaBindInfoViewBean = getMediaList()!![position] as JourneyDetailMemberItemViewBean
        return if (StringUtils.isEmpty(mediaBindInfoViewBean.mediaPath)) {
            ""
        } else {
            mediaBindInfoViewBean.mediaPath.toString()
        }
    }

    /**
     * The block runs only on success. Pinning uses the first member's media id and path and runs
     * on the calling thread; unpinning runs on the IO dispatcher and reports back on Main.
     */
    fun optionsItemSelected(
        item: MenuItem,
        block: () -> Unit
    ) {
        if (queryJourneyDetailInfo == null) {
            return
        }

        when (item.itemId) {
            R.id.menu_force_top -> {
                queryJourneyDetailInfo?.let {
                    // An empty member list is only logged and shows no toast.
                    if (it.memberList.isEmpty()) {
                        com.miui.gallery.util.logger.DefaultLogger.e(
                            TAG,
                            "add pin for journey[${it.collectionLocalId}] error -> empty member list"
                        )
                    } else {
                        val success = PinnedOperationManager.getInstance().addPinnedOperation(
                            9,
                            it.memberList.first().memberMediaId,
                            it.collectionTitle,
                            it.collectionLocalId,
                            it.memberList.first().mediaPath,
                            it.collectionSeverId
                        )
                        if (success) {
                            block.invoke()
                        }
                        val message =
                            if (success) {
                                ResourceUtils.getString(R.string.album_already_forced_common)
                            } else {
                                ResourceUtils.getString(R.string.operation_failed)
                            }
                        ToastUtils.makeText(GalleryApp.sGetAndroidContext(), message)
                    }
                }
            }

            R.id.menu_force_un_top -> queryJourneyDetailInfo?.let {
                // The pin deletion runs on the IO dispatcher; the block and the toast are then run
                // on Main.
                viewModelScope.launch(Dispatchers.IO) {
                    val success = PinnedOperationManager.getInstance()
                        .deletePinnedOperation(
                            it.collectionLocalId,
                            9
                        )
                    withContext(Dispatchers.Main) {
                        val message: String
                        if (success) {
                            block.invoke()
                            message =
                                ResourceUtils.getString(R.string.featured_remove_common_album)
                            ToastUtils.makeText(GalleryApp.sGetAndroidContext(), message)
                        } else {
                            message = ResourceUtils.getString(R.string.operation_failed)
                            ToastUtils.makeText(GalleryApp.sGetAndroidContext(), message)
                        }
                    }
                }
            }
        }
    }

    /**
     * Casts the item at position to JourneyDetailMemberItemViewBean; there is an empty string for
     * no list or an empty type.
     */
    fun getMediaType(position: Int): String {
        if (getMediaList() == null) return ""
        if (getMediaList()?.isEmpty() == true) return ""
        val mediaBindInfoViewBean = getMediaList()!![position] as JourneyDetailMemberItemViewBean

        return if (StringUtils.isEmpty(mediaBindInfoViewBean.mediaType)) {
            ""
        } else {
            mediaBindInfoViewBean.mediaType.toString()
        }
    }

    /**
     * Returns 0 when there is no list or it is empty; otherwise the item at position is cast to
     * JourneyDetailMemberItemViewBean.
     */
    fun getDuration(position: Int): Long {
        if (getMediaList() == null) return 0
        if (getMediaList()?.isEmpty() == true) return 0
        val mediaBindInfoViewBean = getMediaList()!![position] as JourneyDetailMemberItemViewBean

        return mediaBindInfoViewBean.duration
    }

    /**
     * isFavorite is nullable, so comparing with true treats null as not favorite.
     */
    fun isItemFavorite(position: Int): Boolean {
        if (getMediaList() == null) return false
        if (getMediaList()?.isEmpty() == true) return false
        val mediaBindInfoViewBean = getMediaList()!![position] as JourneyDetailMemberItemViewBean

        return mediaBindInfoViewBean.isFavorite == true
    }
}
