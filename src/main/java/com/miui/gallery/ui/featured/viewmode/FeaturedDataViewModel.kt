/*
 * Backs the featured page. It drives a repository that loads every section at once in two passes,
 * then keeps sections fresh by listening for module content changes on the gallery event bus. A
 * change that arrives while the full load runs is parked in mLastMessageMap. Otherwise it goes
 * through mMessageTypeFlow to handleOrStoreMessage, which parks it again if its section is
 * intercepted, or throttles it to one reload per module per second. Parked changes are replayed by
 * executeUnHandleMessage once the status is NORMAL, or by setIsInterceptRefreshEvent when
 * interception is lifted, and each reload ends in handleSingleMessage, which reloads only the
 * matching section.
 */
package com.miui.gallery.ui.featured.viewmode

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.miui.gallery.bus.GalleryEventBus
import com.miui.gallery.bus.contract.IGalleryEventContract.Module
import com.miui.gallery.bus.observer.foreground.GalleryForegroundEventObserver
import com.miui.gallery.people.util.PeopleAndPetUtil
import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.ui.featured.data.FeaturedDataItem
import com.miui.gallery.ui.featured.data.FeaturedDataRepository
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.DefaultLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

class FeaturedDataViewModel(application: Application) : AndroidViewModel(application), GalleryForegroundEventObserver.ModuleContentChangeListener {
    /**
     * The status moves to FIRST in firstLoadAllData and to SECOND in secondRefreshAllData. NORMAL
     * is set only by a caller through updateLoadingStatus, and parked changes are replayed only in
     * that state.
     */
    enum class LoadStatus {
        DEFAULT,
        FIRST,
        SECOND,
        NORMAL
    }

    // 加载状态
    @Volatile
    var mLoadStatus = LoadStatus.DEFAULT
    val isFirstLoading: Boolean
        get() = mLoadStatus == LoadStatus.FIRST

    val isSecondLoading: Boolean
        get() = mLoadStatus == LoadStatus.SECOND

    val isNormalLoading: Boolean
        get() = mLoadStatus == LoadStatus.NORMAL

    // 数据 repository
    private val repository: FeaturedDataRepository =
        FeaturedDataRepository(application, viewModelScope)

    // 拦截刷新的事件
    private var mInterceptEventMap = ConcurrentHashMap<Module, Boolean>()

    /**
     * Holds changes held back by the one-second throttle. A module maps to itself while it waits
     * and to null once it has been handled.
     */
    @Volatile
    private var mPendingMessage = HashMap<Module, Module?>()

    // 消息流
    private val mMessageTypeFlow = MutableSharedFlow<Module?>()

    // 滑动状态
    var mPageScrolling: AtomicBoolean = AtomicBoolean(false)

    /**
     * Holds changes parked while the full load runs or while their section is intercepted. Key and
     * value are the same module, and the value is set to null once replayed, so each module keeps
     * at most one parked change.
     */
    private val mLastMessageMap: MutableMap<Module, Module?> = LinkedHashMap<Module, Module?>()

    // 消息投放逻辑
    init {
        // Collects every non-null module for the life of the view model and passes it to
        // handleOrStoreMessage.
        viewModelScope.launch {
            mMessageTypeFlow.filterNotNull().onEach { module: Module ->
                handleOrStoreMessage(module)
            }.launchIn(this)
        }
    }

    fun updateLoadingStatus(status: LoadStatus) {
        mLoadStatus = status
    }

    fun setPageScrollIng(isScrolling: Boolean) {
        mPageScrolling.set(isScrolling)
    }

    fun isPageScrolling(): Boolean {
        return mPageScrolling.get()
    }

    fun setPickInfo(isPick: Boolean, pickViewModel: PickViewModel?) {
        repository.setPickInfo(isPick, pickViewModel)
    }

    /**
     * Subscribes only after the full load has started, so changes that arrive while it runs are
     * parked by onModuleContentChange rather than reloaded at once.
     */
    fun firstLoadAllData() {
        DefaultLogger.d(TAG, "first load")
        updateLoadingStatus(LoadStatus.FIRST)
        repository.loadAllData(true)
        GalleryEventBus.getInstance().subscribeForegroundEvent(mDataObserver)
    }

    fun isAllDataLoading(): Boolean {
        return repository.mLoadingStatus.get()
    }

    fun secondRefreshAllData() {
        DefaultLogger.d(TAG, "second load")
        updateLoadingStatus(LoadStatus.SECOND)
        repository.loadAllData(false)
    }

    fun executeUnHandleMessage() {
        if (!isNormalLoading) {
            return
        }
        // 停止之后，执行未完成的消息
        mLastMessageMap.values.forEach { module ->
            module?.let {
                handleSingleMessage(it)
                mLastMessageMap[it] = null
            }
        }
    }

    fun setIsInterceptRefreshEvent(type: MultiItemType, isIntercept: Boolean) {
        val module = getModuleByType(type)
        mInterceptEventMap[module] = isIntercept
        // When interception is lifted, the change parked for this module, if any, is replayed at
        // once. A null entry is ignored by handleSingleMessage.
        if (!isIntercept && mInterceptEventMap[module] != null) {
            handleSingleMessage(mLastMessageMap[module])
            mLastMessageMap[module] = null
        }
    }

    /**
     * Section types without a case of their own fall back to MORE.
     */
    fun getModuleByType(type: MultiItemType): Module {
        return when (type) {
            MultiItemType.STICKY -> Module.PIN
            MultiItemType.PEOPLE_AND_PETS -> Module.PEOPLE
            MultiItemType.PHOTO_ALBUM -> Module.ALBUM
            MultiItemType.JOURNEY -> Module.JOURNEY
            MultiItemType.TIME -> Module.STORY
            MultiItemType.MORE -> Module.MORE
            MultiItemType.TODAY_OF_YEAR -> Module.TODAY_OF_YEAR
            else -> Module.MORE
        }
    }

    fun getDataByType(type: MultiItemType) {
        repository.loadDataByType(type)
    }

    val allData: MutableLiveData<List<FeaturedDataItem>>
        get() = repository.getAllData()

    /**
     * The number of items that the section of the type holds now (0 when it is not loaded).
     */
    fun getDataSizeByType(type: MultiItemType): Int {
        return allData.value?.firstOrNull { it.type == type }?.data?.size ?: 0
    }

    fun sortItemData(sortData: List<String>) {
        repository.sortItemData(sortData)
    }

    /** The title of the people and pets section ("people", "pets" or both, after what the library holds). */
    val peopleAndGroupTitleData = MutableLiveData<String>()

    /** Reads the people and pets section's title off the main thread into [peopleAndGroupTitleData]. */
    fun getPeopleAndGroupTitle() {
        viewModelScope.launch(Dispatchers.IO) {
            peopleAndGroupTitleData.postValue(PeopleAndPetUtil.getFeaturedPeopleAndPetTitle())
        }
    }

    /** Keeps the section's title that the page shows. */
    fun triggerPeopleAndPetTitle(title: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            GalleryPreferences.Face.setPeopleAndPetTitle(title)
        }
    }

    /**
     * Drops the subscription made in firstLoadAllData.
     */
    override fun onCleared() {
        super.onCleared()
        GalleryEventBus.getInstance().unSubscribeForegroundEvent(mDataObserver)
    }

    // 消息处理
    private val mDataObserver: GalleryForegroundEventObserver =
        GalleryForegroundEventObserver.Builder()
            .withModule(Module.TODAY_OF_YEAR)
            .withModule(Module.PIN)
            .withModule(Module.PEOPLE)
            .withModule(Module.GROUP)
            .withModule(Module.ALBUM)
            .withModule(Module.JOURNEY)
            .withModule(Module.STORY)
            .withModule(Module.TRASH)
            .withModule(Module.MORE)
            .onModuleContentChanged(this)
            .build()
    private val mLastProcessedTime: ConcurrentHashMap<Module, Long> = ConcurrentHashMap()

    override fun onModuleContentChange(module: Module?) {
        DefaultLogger.d(TAG, "onModuleContentChange -> module[$module]")
        // 如果正在加载全部数据，恢复后执行最后一条消息
        if (isAllDataLoading()) {
            module?.let {
                mLastMessageMap[it] = it
            }
            DefaultLogger.d(TAG, "not load all Complete")
            return
        }

        // emit is a suspending call, so it is launched in a coroutine. With no replay or buffer,
        // it waits until the collector started in init has taken the value.
        viewModelScope.launch {
            mMessageTypeFlow.emit(module)
        }
    }

    private fun handleOrStoreMessage(module: Module) {
        DefaultLogger.d(TAG, "handleOrStoreMessage:${module}")
        // GROUP changes share the PEOPLE interception flag and parked slot, since both reload the
        // people and pets section.
        val interceptKey = if (module == Module.GROUP) Module.PEOPLE else module
        if (mInterceptEventMap[interceptKey] == true) {
            mLastMessageMap[interceptKey] = interceptKey
        } else {
            // 节流阀，1秒内只处理一个
            val currentTime = System.currentTimeMillis()
            val lastProcessedTime = mLastProcessedTime[module]
            // For example, ALBUM handled at 5000 ms and changed again at 5400 ms gives 400 < 1000.
            // The change is held, and a retry is posted for about 6400 ms; a held change does not
            // update the last processed time.
            if (lastProcessedTime != null && currentTime - lastProcessedTime < 1000) {
                DefaultLogger.d(TAG, "Message of type $module ignored due to in time window.")
                mPendingMessage[module] = module
                ThreadManager.getMainHandler().postDelayed(mPostHandleMessage, 1000)
            } else {
                // Handling the module now drops any held copy of it, so a retry that is still
                // pending will not reload it again.
                mPendingMessage[module] = null
                handleSingleMessage(module)
                mLastProcessedTime[module] = currentTime
            }
        }
    }


    /**
     * Runs on the main thread after the delay and handles every held module, clearing each entry
     * first. Later posts from the same burst then find nothing left for that module, so the burst
     * gives one delayed reload.
     */
    private var mPostHandleMessage = Runnable {
        mPendingMessage.forEach { (type, module) ->
            module ?: return@forEach
            mPendingMessage[type] = null
            handleSingleMessage(module)
        }
    }

    private fun handleSingleMessage(module: Module?) {
        if (module == null) {
            DefaultLogger.d(TAG, "module is null,ignore")
            return
        }
        // The parked slot is cleared first, since this reload covers any change still waiting for
        // the module.
        mLastMessageMap[module] = null
        // Modules with no matching section, such as TRASH, are observed but reload nothing.
        when (module) {
            Module.ALBUM -> getDataByType(MultiItemType.PHOTO_ALBUM)

            Module.TODAY_OF_YEAR -> getDataByType(MultiItemType.TODAY_OF_YEAR)

            Module.PIN -> getDataByType(MultiItemType.STICKY)

            Module.PEOPLE, Module.GROUP -> getDataByType(MultiItemType.PEOPLE_AND_PETS)

            Module.JOURNEY -> getDataByType(MultiItemType.JOURNEY)

            Module.STORY -> getDataByType(MultiItemType.TIME)

            Module.MORE -> getDataByType(MultiItemType.MORE)

            else -> {
            }
        }
    }

    companion object {
        private const val TAG = "FeaturedDataViewModel"
    }
}
