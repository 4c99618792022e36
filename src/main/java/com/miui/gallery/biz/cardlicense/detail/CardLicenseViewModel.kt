/*
 * Keeps the card license detail screen's list as one flat list in which each group header is
 * followed by its child entries whenever that group is expanded. Loads and repository writes run
 * on a private single-thread dispatcher, and results are published on the main thread. Expanded
 * state is stored per group id, so it survives reloads. Album updates for card license albums and
 * favorite changes trigger reloads. Toggle, rename, remove and create each work on a copy of the
 * published list before publishing it again.
 */
package com.miui.gallery.biz.cardlicense.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.miui.gallery.arch.viewmodel.BaseViewModel
import com.miui.gallery.biz.cardlicense.data.repository.CardLicenseRepositoryImpl
import com.miui.gallery.biz.cardlicense.data.repository.ICardLicenseRepository
import com.miui.gallery.bus.GalleryEventBus
import com.miui.gallery.bus.contract.IGalleryEventContract
import com.miui.gallery.bus.foreground.custom.MediaAddRemoveFavoriteEvent
import com.miui.gallery.bus.observer.foreground.GalleryForegroundEventObserver
import com.miui.gallery.model.dto.Album
import com.miui.gallery.util.logger.DefaultLogger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CardLicenseViewModel : BaseViewModel() {
    /**
     * The published flat list of groups and the children of expanded groups; its value is only set
     * from the main thread, as the LiveData setter requires.
     */
    private val _dataList = MutableLiveData<List<ExpandableFlatItem>>()
    val dataList: LiveData<List<ExpandableFlatItem>> = _dataList
    // 存未折叠的数据
    var allResultItem : List<ExpandableFlatItem> = ArrayList()
    // typeId -> expanded 映射
    private val typeExpandedMap = ConcurrentHashMap<Long, Boolean>()
    // 滚动事件
    private val _scrollEvent = MutableLiveData<Int>()
    /**
     * Carries the flat index to scroll to after createType; it is the last index of the new list.
     */
    val scrollEvent: LiveData<Int> = _scrollEvent
    // 删除某个选项后，需要的事件
    private val _removeTypeEvent: MutableLiveData<List<ExpandableFlatItem>> = MutableLiveData()
    /**
     * Emitted only when the removed group was the first group, carrying a freshly parsed list;
     * other removals publish nothing here.
     */
    val removeTypeEvent: LiveData<List<ExpandableFlatItem>> = _removeTypeEvent

    // 获取数据层
    val repository: ICardLicenseRepository = CardLicenseRepositoryImpl.getInstance()

    // 后台协程调度器
    private val mSingleThreadDispatcher: ExecutorCoroutineDispatcher =
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    // 监听相册数据/收藏事件变动，触发刷新列表
    private val eventObserver = GalleryForegroundEventObserver.Builder()
        .withModule(IGalleryEventContract.Module.ALBUM)
        .onModuleUpdate { module, moduleId, extra ->
            moduleId?.let { mId ->
                if (mId.isNotEmpty()) {
                    // A module id that is not numeric makes toLong throw; the exception is caught
                    // and logged, so one bad event does not break the observer.
                    try {
                        val albumId = mId.toLong()
                        if (Album.isCardLicenseAlbum(albumId)) {
                            // Passing false keeps each group's stored expanded state instead of
                            // forcing every group open.
                            loadCardLicenseData(false)
                        }
                    } catch (e: Exception) {
                        DefaultLogger.d(TAG, "getAlbumId error, skip load")
                    }
                }
            }
            DefaultLogger.d(TAG, "onModuleUpdate -- module[$module], moduleId[$moduleId]")
        }
        .onCustomEvent(MediaAddRemoveFavoriteEvent::class.java) {
            DefaultLogger.d(TAG, "mediaId is ${it.mediaId}, addOrCancel is ${it.isAddFavorite}")
            // Any favorite add or remove reloads the whole list, whichever media changed.
            loadCardLicenseData(false)
        }.build()

    /**
     * Subscribed here and unsubscribed in onCleared, so the observer lives exactly as long as this
     * view model.
     */
    init {
        // 订阅相册数据/收藏事件
        GalleryEventBus.getInstance().subscribeForegroundEvent(eventObserver)
    }

    fun getDataList() : List<ExpandableFlatItem>? {
        return dataList.value
    }

    /**
     * 获取未勾选的全部选项
     */
    fun getUnCheckedItem():List<ExpandableFlatItem> {
        val result: MutableList<ExpandableFlatItem> = ArrayList()
        // Keeps every entry that is not a Child, so two groups with three children each yield two
        // entries.
        for (item in allResultItem) {
            if (item !is ExpandableFlatItem.Child) {
                result.add(item)
            }
        }
        DefaultLogger.i(TAG, "unCheckedItem count is : ${result.size}")
        return result
    }

    override fun onCleared() {
        DefaultLogger.d(TAG, "unSubscribe observer on vm cleared")
        GalleryEventBus.getInstance().unSubscribeForegroundEvent(eventObserver)
        // Shuts down the dispatcher's executor thread, which cancelling the coroutine scope alone
        // would not stop.
        mSingleThreadDispatcher.close()
    }

    fun loadCardLicenseData(isDefaultExpanded: Boolean) {
        // Because the dispatcher has one thread, loads, removals and creations run one at a time,
        // in the order they were launched.
        viewModelScope.launch(mSingleThreadDispatcher) {
            val list = parseCardLicenseData(isDefaultExpanded)
            // The LiveData value setter must be called on the main thread, and allResultItem is
            // assigned there as well.
            withContext(Dispatchers.Main) {
                _dataList.value = list
                // 拷贝，避免直接修改数据
                allResultItem = list.toMutableList()
            }
        }
    }

    /**
     * 解析选择分类数据
     */
    fun parseCardLicenseData(isDefaultExpanded: Boolean) : List<ExpandableFlatItem> {
        val list = mutableListOf<ExpandableFlatItem>()
        // Children are added right after their group, so a child's flat index always follows its
        // group's index.
        repository.queryActiveCardLicenseViewBean().forEach { item ->
            val group = ExpandableFlatItem.Group(item)
            // With isDefaultExpanded set, the stored state of every group is overwritten to
            // expanded.
            if (isDefaultExpanded) setExpanded(item.cardLicenseId, true)
            val expand = isExpanded(item.cardLicenseId)
            // An id with no stored entry defaults to expanded, so a newly created group first
            // appears open.
            group.isExpanded = expand ?: true
            DefaultLogger.d(TAG, "cardLicenseId is : ${group.data.cardLicenseId}, cardLicenseName is : ${group.data.getDisplayName()}, sortOrder is : ${group.data.sortOrder}")
            list.add(group)
            if (group.isExpanded) {
                list.addAll(group.children)
            }
        }
        return list
    }

    /**
     * 记录收起状态
     */
    fun setExpanded(id: Long, expanded: Boolean) {
        typeExpandedMap[id] = expanded
    }

    /**
     * 获取收起状态
     */
    fun isExpanded(id: Long) : Boolean? {
        return typeExpandedMap[id]
    }

    /**
     * Works on a copy of the published list and finds the group's flat position by id; it returns
     * silently if there is no list or no such id.
     */
    fun toggleGroup(groupId: Long) {
        val currentList = _dataList.value?.toMutableList() ?: return
        DefaultLogger.d(TAG, "toggleGroup_groupId is : $groupId")
        val (group, adapterPos) = getGroupAndPosById(groupId) ?: return
        val children = group.children
        val startTime = System.currentTimeMillis()
        DefaultLogger.d(TAG, "isExpanded is ${group.isExpanded}")
        if (group.isExpanded) {
            val targetPos = adapterPos + 1
            // 删除展开的子项
            currentList.subList(targetPos, targetPos + children.size).clear()
            // 修改item状态
            val newGroup = group.copy().apply {
                isExpanded = false
            }
            currentList[adapterPos] = newGroup
            setExpanded(groupId, false)
        } else {
            // 插入子项
            currentList.addAll(adapterPos + 1, children)
            // 修改item状态
            val newGroup = group.copy().apply {
                isExpanded = true
            }
            currentList[adapterPos] = newGroup
            setExpanded(groupId, true)
        }
        DefaultLogger.d(TAG, "time cost is ${System.currentTimeMillis() - startTime} ms")
        _dataList.value = currentList
        // Here allResultItem is the same list instance that was just published, not a separate
        // copy.
        allResultItem = currentList
    }

    fun renameType(position: Int, id: Long, newName: String) {
        val currentList = _dataList.value?.toMutableList() ?: return
        // The position indexes the currently published list; a position outside that list throws.
        if (currentList[position] is ExpandableFlatItem.Group) {
            if (newName.isNotEmpty()) {
                val item = currentList[position] as ExpandableFlatItem.Group
                // 重命名
                viewModelScope.launch {
                    repository.renameCustomCardLicense(id, newName)
                    item.copy().apply {
                        this.typeName = newName
                        this.data = data.copy(cardLicenseName = newName)
                    }.let {
                        // 更新item内容和位置
                        currentList[position] = it

                    }
                    DefaultLogger.d(TAG, "rename, newName is $newName")
                    withContext(Dispatchers.Main) {
                        // Publishes the snapshot taken when renameType was called, with only this
                        // position replaced.
                        _dataList.value = currentList
                    }
                }
            }
        }
    }

    fun removeType(position: Int, id: Long) {
        val currentList = _dataList.value?.toMutableList() ?: return
        if (currentList[position] is ExpandableFlatItem.Group) {
            // 删除某个分类
            viewModelScope.launch(mSingleThreadDispatcher) {
                // checkIsFirstGroup below still sees the list from before the removal, because
                // dataList is not updated by this method.
                repository.removeCardLicense(id)
                // 特殊场景，特别处理，需要处理第一个item
                if (checkIsFirstGroup(id)) {
                    val list = parseCardLicenseData(false)
                    withContext(Dispatchers.Main) {
                        _removeTypeEvent.value = list
                    }
                }
            }
        }
    }

    fun createType(typeName: String, mediaList: List<Long>) {
        viewModelScope.launch(mSingleThreadDispatcher) {
            // After the repository insert, the list is re-parsed so the new group gets its
            // position from the repository query.
            repository.addCustomCardLicense(typeName, mediaList)
            val list = parseCardLicenseData(false)
            withContext(Dispatchers.Main) {
                _dataList.value = list
                // Points the scroll at the last flat index; for example, a parsed list of 8
                // entries scrolls to 7.
                _scrollEvent.value = list.size - 1
            }
        }
    }

    fun addImages(cardLicenseId: Long, mediaList: List<Long>) {
        viewModelScope.launch(mSingleThreadDispatcher) {
            // Only the repository is updated here; no list is republished by this method.
            repository.addMediaForExistedCardLicenseByUser(cardLicenseId, mediaList)
        }
    }

    fun removeImages(collectCheckedMediaList: List<Long>) {
        viewModelScope.launch(mSingleThreadDispatcher) {
            // Only the repository is updated here; no list is republished by this method.
            repository.removeCardLicenseMedias(collectCheckedMediaList)
        }
    }

    fun getGroupAndPosById(id: Long): Pair<ExpandableFlatItem.Group, Int>? {
        val list = _dataList.value?.toMutableList() ?: return null
        // Scans groups in flat order and returns the first whose cardLicenseId matches, together
        // with its index; returns null when nothing matches or no list has been loaded.
        list.forEachIndexed { index, item ->
            if (item is ExpandableFlatItem.Group) {
                if (item.data.cardLicenseId == id) {
                    return Pair(item, index)
                }
            }
        }
        return null
    }

    /**
     * 判断是否为第一个分组
     */
    fun checkIsFirstGroup(id: Long): Boolean {
        val list = _dataList.value?.toMutableList() ?: return false
        // Only the first Group in flat order is compared; returns false when the list is not
        // loaded or contains no groups.
        val item = list.find { it is ExpandableFlatItem.Group } ?: return false
        return (item as ExpandableFlatItem.Group).data.cardLicenseId == id
    }


    companion object {
        private const val TAG = "CardLicenseViewModel"
    }

}
