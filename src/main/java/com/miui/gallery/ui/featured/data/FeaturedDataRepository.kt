/*
 * Keeps the featured screen's sections as one LiveData list, builds it on a single background
 * thread and publishes it on the main thread. Construction seeds an empty entry for each allowed
 * type. loadAllData fetches every type from FeaturedDataStore and publishes the whole list at
 * once. loadDataByType swaps one type's entry in a copy of the current list, and sortItemData
 * reorders entries and inserts ones missing from a given order. While a full load is running,
 * mLoadingStatus makes repeat full loads and single-type loads return without work.
 */
package com.miui.gallery.ui.featured.data

import android.content.Context
import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import com.miui.gallery.glide.util.DefaultLogger
import com.miui.gallery.people.util.PeopleAndPetUtil
import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.ui.featured.type.ItemTypeSortManager
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.util.BaseMiscUtil
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class FeaturedDataRepository(private val context: Context, private val viewModelScope: CoroutineScope) {
    private val TAG = "FeaturedDataRepository"
    private var mPickViewMode: PickViewModel? = null
    private var isFromPick: Boolean = false
    private val mAllData = MutableLiveData<List<FeaturedDataItem>>(mutableListOf())
    private val mPeopleAndGroupTitle = MutableLiveData<String>()
    /**
     * Set to true before a full load is launched and cleared only when that load finishes, whether
     * or not it produced data.
     */
    val mLoadingStatus = AtomicBoolean(false)

    // 创建一个单线程调度器
    private val mSingleThreadDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    init {
        initDefaultItems()
    }

    fun setPickInfo(isFromPick: Boolean,mPickViewMode: PickViewModel?){
        this.isFromPick = isFromPick
        this.mPickViewMode = mPickViewMode
    }
    /**
     * 初始化默认Items，数据默认为空
     */
    private fun initDefaultItems() {
        // Seeding is skipped when mAllData already holds a list that BaseMiscUtil.isValid accepts.
        if (BaseMiscUtil.isValid(mAllData.value)) {
            return
        }
        // All list work is queued on the one-thread dispatcher, so seeding, loads, replacements
        // and sorts run one after another instead of racing on copies of the list.
        viewModelScope.launch(mSingleThreadDispatcher) {
            val initData = mutableListOf<FeaturedDataItem>()
            ItemTypeSortManager.getItemTypes().forEach { type ->
                if (isNeedFilterPickItem(type)) {
                    return@forEach
                }
                //默认为空数组
                initData.add(FeaturedDataItem(type, emptyList()))
            }
            //切到主线程同步更新
            runBlocking(Dispatchers.Main) {
                mAllData.value = initData
            }
        }
    }
    /**
     * Every rule requires pick mode, so outside it no type is filtered. In pick mode,
     * TODAY_OF_YEAR, CREATION, TIME and CARD_LICENSE_HINT are always dropped. With a pick view
     * model whose albumGroupType is true, MORE is also dropped. Otherwise PEOPLE_AND_PETS is
     * dropped when mMediaType is 1.
     */
    private fun isNeedFilterPickItem(type: MultiItemType): Boolean {
        if (isFromPick) {
            if (type == MultiItemType.TODAY_OF_YEAR || type == MultiItemType.CREATION || type == MultiItemType.TIME || type == MultiItemType.CARD_LICENSE_HINT) {
                return true
            }
        }

        mPickViewMode?.let {
            if (it.albumGroupType) {
                if (isFromPick && type == MultiItemType.MORE) {
                    return true
                }
            } else {
                if (isFromPick && mPickViewMode?.mMediaType == 1 && type == MultiItemType.PEOPLE_AND_PETS) {
                    return true
                }
            }
        }

        return false
    }

    //加载人物&宠物view部分名称
    private fun loadPeopleAndGroupTitle() {
        viewModelScope.launch(mSingleThreadDispatcher) {
            val peopleAndPetName = PeopleAndPetUtil.getFeaturedPeopleAndPetTitle()
            withContext(Dispatchers.Main) {
                // The title is posted only when it is non-null and differs from the current one,
                // so observers are not notified for a repeated value.
                if (peopleAndPetName != null && peopleAndPetName != mPeopleAndGroupTitle.value) {
                    mPeopleAndGroupTitle.value = peopleAndPetName!!
                }
            }
        }
    }

    /**
     * 一次性加载所有数据
     * 避免多次通知observer
     */
    fun loadAllData(fastShow: Boolean) {
        // A second call made while a full load is in progress is logged and ignored.
        if (mLoadingStatus.get()) {
            DefaultLogger.d(TAG, "is loading AllData return")
            return
        }
        DefaultLogger.d(TAG, "loadAllData")
        mLoadingStatus.set(true)
        // fastShow is also passed as isLoadFromCache. When it is false, the store's cache is
        // cleared first, so each type is fetched fresh.
        if (!fastShow) {
            FeaturedDataStore.clearCache()
        }
        viewModelScope.launch(mSingleThreadDispatcher) {
            val loadedAllData = mutableListOf<FeaturedDataItem>()
            //加载好所有再更新UI
            ItemTypeSortManager.getItemTypes().forEach { type ->
                if (isNeedFilterPickItem(type)) {
                    return@forEach
                }
                // Each type has its own try, so a failing type is logged and left out while the
                // remaining types still load.
                try {
                    fetchDataFromDataStore(type, fastShow)?.let {
                        // For example, in pick mode an empty PEOPLE_AND_PETS item is dropped but
                        // an empty STICKY item is kept. Outside pick mode, only an empty CREATION
                        // item is dropped.
                        if (!ignoreEmpty(it)) {
                            loadedAllData.add(it)
                        }
                    }
                } catch (e: Exception) {
                    DefaultLogger.e(TAG, e)
                }
            }
            // If nothing usable was loaded, the previous list stays published and only the loading
            // flag is cleared.
            if (BaseMiscUtil.isValid(loadedAllData)) {
                // The flag is cleared, the list is published and the cache is cleared in one
                // main-thread block, so a single-type load cannot start between these steps.
                runBlocking(Dispatchers.Main) {
                    mLoadingStatus.set(false)
                    mAllData.value = loadedAllData
                    FeaturedDataStore.clearCache()
                }
            } else {
                mLoadingStatus.set(false)
            }
            DefaultLogger.d(TAG, "loadAllData mAllData size=${mAllData.value?.size}")
        }
    }

    /**
     * 选图模式下的非STICKY项，以及创意专辑项，数据为空时忽略
     */
    private fun ignoreEmpty(it: FeaturedDataItem) =
        ((isFromPick && it.type != MultiItemType.STICKY) || it.type == MultiItemType.CREATION) && !BaseMiscUtil.isValid(
            it.data
        )

    /**
     * 根据类型加载数据
     */
    @Synchronized
    fun loadDataByType(type: MultiItemType) {
        // The people-and-pets title is refreshed before the filter and loading checks, so it
        // reloads even when this type's data load is skipped.
        if (type == MultiItemType.PEOPLE_AND_PETS) {
            loadPeopleAndGroupTitle()
            DefaultLogger.d(TAG, "load PeopleAndGroupName：${type}")
        }
        DefaultLogger.d(TAG, "loadDataByType：${type}")
        if (isNeedFilterPickItem(type)) {
            return
        }
        if (mLoadingStatus.get()) {
            DefaultLogger.d(TAG, "is loading AllData return loadDataByType ${type}")
            return
        }

        FeaturedDataStore.clearCache()

        viewModelScope.launch(mSingleThreadDispatcher) {
            // 在当前列表的副本上替换对应类型的数据
            val newList = mAllData.value?.toMutableList() ?: mutableListOf()
            // With nothing to replace into, a fast full load is requested instead. It is queued on
            // the same dispatcher after this coroutine returns.
            if (!BaseMiscUtil.isValid(newList)) {
                loadAllData(fastShow = true)
                return@launch
            }
            try {
                // Every entry of the matching type is replaced. If the type is not in the list,
                // for example because ignoreEmpty removed it, the fetched item is discarded.
                // ignoreEmpty is not applied here, so an empty result can replace an existing
                // entry.
                fetchDataFromDataStore(type, isLoadFromCache = false)?.let { item ->
                    newList.forEachIndexed { index, featuredDataItem ->
                        if (featuredDataItem.type == type) {
                            newList[index] = item
                        }
                    }
                    if (BaseMiscUtil.isValid(newList)) {
                        runBlocking(Dispatchers.Main) {
                            mAllData.value = newList
                        }
                    }
                    DefaultLogger.d(TAG, "loadDataByType mAllData size=${mAllData.value?.size}")
                }
            } catch (e: Exception) {
                DefaultLogger.e(TAG, e)
            }
        }
    }

    /**
     * 获取 某个Item 的数据大小
     */
    fun getDataSizeByType(type: MultiItemType): Int {
        // The result is 0 when the list is empty, when the type is absent or when its data is
        // null.
        return if (mAllData.value?.isEmpty() == true) {
            0
        } else {
            mAllData.value?.find { it.type == type }?.data?.size ?: 0
        }
    }

    /**
     * 在单线程调度器中按下发的顺序重排数据
     */
    fun sortItemData(sortData: List<String>) {
        viewModelScope.launch(mSingleThreadDispatcher) {
            val sortList = sortData.toMutableList()
            // toList takes a snapshot, so sorting and insertion never touch the list the LiveData
            // currently holds.
            mAllData.value?.toList()?.let { currentData ->
                val newList = ItemTypeSortManager.sortDataList(currentData, sortList).toMutableList()

                //判断本地和下发是否一致
                handleSortData(sortList, newList)

                runBlocking(Dispatchers.Main) {
                    mAllData.value = newList
                }
            }
        }
    }

    fun getAllData(): MutableLiveData<List<FeaturedDataItem>> {
        return mAllData
    }

    fun getPeopleAndGroupTitleData(): MutableLiveData<String> {
        return mPeopleAndGroupTitle
    }

    private fun fetchDataFromDataStore(type: MultiItemType, isLoadFromCache: Boolean): FeaturedDataItem? {
        // uptimeMillis is used only to log how long the store call took.
        val start = SystemClock.uptimeMillis()
        val data = FeaturedDataStore.getDataByType(type, isFromPick, mPickViewMode, isLoadFromCache)
        DefaultLogger.i(TAG, "fetchDataFromDataStore for type[$type], cost ${SystemClock.uptimeMillis() - start} ms")
        return data
    }

    /**
     * 对本地数据和下发的排序数据 进行correct
     */
    private fun handleSortData(
        sortData: MutableList<String>,
        data: MutableList<FeaturedDataItem>
    ) {
        val allTypes = MultiItemType.values() // 获取所有 MultiItemType 类型
        // The given order is walked by index. Wherever the name differs from the type at the same
        // position in data, that type is fetched fresh and inserted there, shifting later entries.
        // For example, order [A, B, C] against data [A, C]: at index 1, B is not C, so B is
        // inserted, giving [A, B, C]; at index 2, C matches.
        sortData.forEachIndexed { index, sortValue ->
            // 检查排序下发数据中的类型是否与本地数据同位置的类型一致
            if (sortValue != data.getOrNull(index)?.type?.name) {
                //如果当前类型在全部类型中存在，再进行其他操作
                val itemType = allTypes.find { it.name == sortValue }?.takeUnless { isNeedFilterPickItem(it) }
                itemType?.let { type ->
                    fetchDataFromDataStore(type, isLoadFromCache = false)?.let { item ->
                        if (!ignoreEmpty(item)) {
                            data.add(index, item)
                        }
                    }
                }
            }
        }
    }
}
