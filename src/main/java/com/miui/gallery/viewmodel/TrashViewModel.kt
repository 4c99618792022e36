/*
 * Keeps an in-memory cache of trash-bin items keyed by id, and publishes sorted snapshots and a
 * total size through LiveData. Messages on a private HandlerThread drive the loading: startLoading
 * queues LOAD_TRASH, which registers a content observer, loads a partial page, publishes it and
 * queues a full reload once the page holds 50 or more items. Observer callbacks collect changed
 * ids from the "_id" query parameter into a locked set and queue a throttled UPDATE_TRASH. A
 * notification without ids queues FORCE_RELOAD instead. pauseLoading and resumeLoading gate
 * publishing, and onCleared stops observing and quits the thread.
 */
package com.miui.gallery.viewmodel

import android.content.ContentResolver
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.android.internal.CompatHandler
import com.miui.gallery.GalleryApp
import com.miui.gallery.arch.viewmodel.BaseViewModel
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.trash.ITrashQueryModel
import com.miui.gallery.trash.TrashBinItem
import com.miui.gallery.trash.TrashQueryModelImpl
import com.miui.gallery.util.concurrent.ThreadManager
import com.miui.gallery.util.logger.DefaultLogger

import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean


class TrashViewModel : BaseViewModel() {

    companion object {
        private const val TAG = "TrashViewModel"
        private const val UPDATE_TRASH = 0x01
        private const val FORCE_RELOAD = 0x02
        private const val LOAD_TRASH = 0x03

        /**
         * Minimum spacing, in milliseconds, between the starts of two incremental updates.
         */
        private const val UPDATE_MIN_DELAY: Long = 300
    }

    private val mContentResolver: ContentResolver = GalleryApp.sGetAndroidContext().contentResolver
    /**
     * Set when updateTrashList starts; notifyHandlerUpdateTrash measures its throttle delay from
     * it.
     */
    private var mLastUpdateTrashTime: Long = 0

    /**
     * Gates publishTrash: false until firstLoad finishes, and false again after pauseLoading.
     */
    private val mPublishEnable = AtomicBoolean(false)
    /**
     * Concurrent map, so publishTrash called through resumeLoading can iterate it while the worker
     * thread writes.
     */
    private val mCachedItemMap = ConcurrentHashMap<Long, TrashBinItem>()
    /**
     * Ids reported by the observer but not yet processed; every access locks on the set itself,
     * because the observer thread adds and the worker drains.
     */
    private val mUnHandledTrashIdSyncSet = HashSet<Long>()


    val trashListLiveData =
        MutableLiveData<List<TrashBinItem>>()
    val trashTotalSizeLiveData = MutableLiveData<Long>()

    private val mTrashQueryModel: ITrashQueryModel = TrashQueryModelImpl()
    private val mTrashWorkHandlerThread: HandlerThread
    private val mTrashLooper: Looper
    private val mTrashHandler: TrashRefreshHandler
    private val mTrashContentChangeObserver: ContentObserver

    init {
        mTrashWorkHandlerThread = HandlerThread("TrashViewModel")
        mTrashWorkHandlerThread.start()
        mTrashLooper = mTrashWorkHandlerThread.looper
        mTrashHandler = TrashRefreshHandler(mTrashLooper)
        val mainHandler: CompatHandler = ThreadManager.getMainHandler()
        // The observer delivers on the main handler, so onTrashContentChanged only records ids and
        // hands the work to the worker thread.
        mTrashContentChangeObserver = object : ContentObserver(mainHandler) {
            override fun onChange(
                selfChange: Boolean,
                uri: Uri?
            ) {
                DefaultLogger.d(TAG, "onChange => 单条通知 $uri")
                uri?.let {
                    onTrashContentChanged(arrayListOf(it))
                }
            }

            override fun onChange(
                selfChange: Boolean,
                uris: Collection<Uri>,
                flags: Int
            ) {
                DefaultLogger.d(TAG, "onChange => 多条通知 ${TextUtils.join(",", uris)}, flag[$flags]")
                onTrashContentChanged(uris)
            }
        }
    }

    /**
     * Example: uris carrying _id=5 and _id=9 give [5, 9]. Uris without _id add nothing, and if
     * none carries one, the whole cache is reloaded.
     */
    fun onTrashContentChanged(uris: Collection<Uri>) {
        val trashIdList = mutableListOf<Long>()
        uris.forEach { uri ->
            uri.getQueryParameter("_id")?.let {
                trashIdList.add(it.toLong())
            }
        }
        if (trashIdList.isEmpty()) {
            DefaultLogger.e(TAG, "onTrashContentChanged => no trashId received, force reload")
            notifyHandlerForceReload()
            return
        }
        synchronized(mUnHandledTrashIdSyncSet) {
            mUnHandledTrashIdSyncSet.addAll(trashIdList)
        }
        notifyHandlerUpdateTrash()
    }

    /**
     * Unregistering first stops new messages; pending ones are dropped, and quitSafely lets the
     * message that is running finish.
     */
    override fun onCleared() {
        unRegisterContentObserver()
        mTrashHandler.removeCallbacksAndMessages(null)
        mTrashWorkHandlerThread.quitSafely()
        super.onCleared()
    }

    /**
     * Removing a pending UPDATE_TRASH coalesces bursts without losing ids, since they wait in the
     * set. Example: last update 100 ms ago gives a delay of 200 ms; 400 ms ago gives 0.
     * coerceAtLeast(0) keeps a clock that jumps back from making the delay exceed 300.
     */
    fun notifyHandlerUpdateTrash() {
        mTrashHandler.removeMessages(UPDATE_TRASH)
        val message = mTrashHandler.obtainMessage(UPDATE_TRASH)
        val delta = (System.currentTimeMillis() - mLastUpdateTrashTime).coerceAtLeast(0)
        val delay = if (delta > UPDATE_MIN_DELAY) {
            0L
        } else {
            UPDATE_MIN_DELAY - delta
        }
        mTrashHandler.sendMessageDelayed(message, delay)
    }

    /**
     * Jumping to the front makes the reload run before other queued work; ids already in the
     * pending set stay there for a later update.
     */
    fun notifyHandlerForceReload() {
        mTrashHandler.removeMessages(UPDATE_TRASH)
        mTrashHandler.removeMessages(FORCE_RELOAD)
        mTrashHandler.sendMessageAtFrontOfQueue(mTrashHandler.obtainMessage(FORCE_RELOAD))
    }

    /**
     * Runs on the worker thread via LOAD_TRASH; the first page is published even though
     * mPublishEnable is still false.
     */
    fun firstLoad() {
        run {
            // 注册回收站 ContentObserver
            registerContentObserver()
            // 清除旧的数据
            mCachedItemMap.clear()
            // 分页加载回收站数据
            queryPartTrashItemList()
            // 直接分发，不检查分发开关
            publishTrashDirectly()
            // 分页数据达到 50 条时，全量重新加载
            if (mCachedItemMap.size >= 50) {
                // The queued reload runs after this message returns, when mPublishEnable is
                // already true, so its result is published.
                notifyHandlerForceReload()
            }

            mPublishEnable.set(true)
        }
    }

    /**
     * Any id that was reported but that the query no longer returns counts as deleted. Example:
     * pending {3, 7}, the query returns only item 3, so 3 is refreshed and 7 is removed from the
     * cache.
     */
    fun updateTrashList() {
        mLastUpdateTrashTime = System.currentTimeMillis()
        val changedTrashIdList = mutableListOf<Long>()
        val removedTrashIdSet = mutableSetOf<Long>()
        synchronized(mUnHandledTrashIdSyncSet) {
            // 取出变动的 trashId 列表
            changedTrashIdList.addAll(mUnHandledTrashIdSyncSet)
            // 所有变动的 trashId 均有可能为需要删除的 trashId，根据数据库查询结果再逐一确认
            removedTrashIdSet.addAll(mUnHandledTrashIdSyncSet)
            // 清空变动 trashId 的集合
            mUnHandledTrashIdSyncSet.clear()
        }
        // 根据 trashId 列表刷新数据
        val changedTrashItems = queryTrashItemByIdList(changedTrashIdList)
        //  刷新回收站数据
        changedTrashItems.forEach {
            mCachedItemMap[it.id] = it
            // 根据数据库查询结果，移除确认过的回收站数据 id
            removedTrashIdSet.remove(it.id)
        }
        DefaultLogger.d(
            TAG,
            "changed trash count[%s], removed trash count[%s]",
            changedTrashItems.size,
            removedTrashIdSet.size
        )
        // 移除确定删除的回收站数据
        removedTrashIdSet.forEach {
            mCachedItemMap.remove(it)
        }

        // 通知刷新
        publishTrash()
    }

    /**
     * The observer is unregistered while the cache is cleared and re-registered before the full
     * query, so changes that land during the query still queue an update.
     */
    fun forceReload() {
        // 撤销注册回收站 ContentObserver
        unRegisterContentObserver()
        // 清空所有缓存数据
        mCachedItemMap.clear()
        // 重新注册回收站 ContentObserver
        registerContentObserver()
        // 通过数据全量加载
        queryAllTrashItemList()
        // 通知刷新
        publishTrash()
    }

    /**
     * Front of queue, so the initial load runs before any update already waiting.
     */
    fun startLoading() {
        mTrashHandler.sendMessageAtFrontOfQueue(mTrashHandler.obtainMessage(LOAD_TRASH))
    }

    fun pauseLoading() {
        mPublishEnable.set(false)
    }

    /**
     * Republishes the cache, so changes gathered while paused appear at once.
     */
    fun resumeLoading() {
        mPublishEnable.set(true)
        publishTrash()
    }

    fun registerContentObserver() {
        // Passing true also matches uris below TRASH_BIN_URI, such as the per-item uris carrying
        // _id.
        mContentResolver.registerContentObserver(
            GalleryContract.TrashBin.TRASH_BIN_URI,
            true,
            mTrashContentChangeObserver
        )
    }

    /**
     * Builds a fresh list each time, so observers never share the live map; postValue is used
     * because callers run off the main thread. The total size comes from the query model, not from
     * the cache.
     */
    fun publishTrash() {
        if (!mPublishEnable.get()) {
            return
        }
        val result = arrayListOf<TrashBinItem>()
        mCachedItemMap.forEach { result.add(it.value) }
        sortTrashList(result)
        trashListLiveData.postValue(result)
        trashTotalSizeLiveData.postValue(computeTrashSize())
    }

    /**
     * Same as publishTrash but ignores mPublishEnable; firstLoad relies on this before the flag is
     * set.
     */
    fun publishTrashDirectly() {
        val result = arrayListOf<TrashBinItem>()
        mCachedItemMap.forEach { result.add(it.value) }
        sortTrashList(result)
        trashListLiveData.postValue(result)
        trashTotalSizeLiveData.postValue(computeTrashSize())
    }

    fun unRegisterContentObserver() {
        mContentResolver.unregisterContentObserver(mTrashContentChangeObserver)
    }

    fun queryAllTrashItemList() {
        mTrashQueryModel.queryAllTrashItemList().forEach {
            mCachedItemMap[it.id] = it
        }
    }

    fun queryPartTrashItemList() {
        mTrashQueryModel.queryPartTrashItemList().forEach {
            mCachedItemMap[it.id] = it
        }
    }

    /**
     * A null list is queried as an empty one.
     */
    fun queryTrashItemByIdList(trashIdList: List<Long>?): List<TrashBinItem> {
        return mTrashQueryModel.queryTrashItemByIdList(trashIdList.orEmpty())
    }

    fun computeTrashSize(): Long {
        return mTrashQueryModel.computeTrashSize()
    }

    fun buildSelection(idList: List<Long>? = null): String {
        return mTrashQueryModel.buildSelection(idList)
    }

    fun sortTrashList(result: ArrayList<TrashBinItem>) {
        mTrashQueryModel.sortTrashList(result)
    }

    fun getSortTrashListBy(): String {
        return mTrashQueryModel.getSortTrashListBy()
    }

    /**
     * Bound to the worker looper, so updates, reloads and the first load run one at a time and
     * never overlap.
     */
    inner class TrashRefreshHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                UPDATE_TRASH -> updateTrashList()
                FORCE_RELOAD -> forceReload()
                LOAD_TRASH -> firstLoad()
            }
        }

    }


}
