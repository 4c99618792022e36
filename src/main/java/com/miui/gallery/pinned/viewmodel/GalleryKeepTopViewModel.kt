package com.miui.gallery.pinned.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.miui.gallery.biz.story.all.data.StoryRepository
import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.pinned.model.PinnedCollectionWrapper
import com.miui.gallery.pinned.utils.PinnedOperationManager
import com.miui.gallery.ui.pinned.model.PinnedCollections
import com.miui.gallery.ui.pinned.utils.PinnedCollectionsDbUtils
import com.miui.gallery.util.logger.DefaultLogger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The data of the pinned page: the pinned collections in their order ([mPinnedListData], all of them or the
 * first few), and the single changes that the page applies in place ([mChangePinnedWrapper]: 1 insert, 2 update,
 * 3 delete). All queries run off the main thread.
 */
class GalleryKeepTopViewModel : ViewModel() {
    val mPinnedListData = MutableLiveData<List<PinnedCollections>>()
    val mChangePinnedWrapper = MutableLiveData<PinnedCollectionWrapper>()
    private var mContext: Context? = null

    fun bindContext(context: Context?) {
        mContext = context?.applicationContext
    }

    /** All pinned collections (in the picker, those that it can pick from). */
    fun loadDataFromDatabase(pickViewModel: PickViewModel? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            mPinnedListData.postValue(query(pickViewModel))
        }
    }

    /** The first [limit] pinned collections, for the first screen; the page loads all of them on resume. */
    fun loadDataFromDatabaseFroLimit(limit: Int, pickViewModel: PickViewModel? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            val all = query(pickViewModel)
            mPinnedListData.postValue(if (limit in 0 until all.size) all.subList(0, limit).toList() else all)
        }
    }

    /** The pinned collections with their counts, as the pinned page or the picker shows them. */
    private fun query(pickViewModel: PickViewModel?): List<PinnedCollections> =
        PinnedOperationManager.getInstance().fetchPinnedData(pickViewModel != null, pickViewModel) ?: emptyList()

    /**
     * One collection that changed (action 1 insert, 2 update, 3 delete). A deleted one is gone from the table, so
     * the page gets its id and type alone.
     */
    fun loadSingleDataFromDataBase(localCollectionId: String, type: Int, action: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            val pinned = if (action == 3) {
                PinnedCollections().apply {
                    setLocalCollectionId(localCollectionId)
                    setType(type)
                }
            } else {
                PinnedCollectionsDbUtils.querySingle(localCollectionId, type)
            }
            postChange(pinned, action)
        }
    }

    /** A collection of the "more" page (found by its name) that was pinned (1) or changed (2). */
    fun loadMoreSingleDataFromDataBase(name: String, action: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            postChange(PinnedCollectionsDbUtils.querySingle(name, false), action)
        }
    }

    /** Renames a pinned story (memory) card. */
    fun renameMemoryCard(timelineId: Long, newName: String) {
        viewModelScope.launch {
            StoryRepository.INSTANCE.renameCard(timelineId, newName)
        }
    }

    private fun postChange(pinned: PinnedCollections?, action: Int) {
        if (pinned == null) {
            DefaultLogger.w(TAG, "no pinned collection for action $action")
            return
        }
        if (action != 3) {
            PinnedOperationManager.getInstance().fetchPinnedDataItemCount(listOf(pinned))
        }
        mChangePinnedWrapper.postValue(PinnedCollectionWrapper().apply {
            mPinnedCollections = pinned
            this.action = action
        })
    }

    companion object {
        private const val TAG = "GalleryKeepTopViewModel"
    }
}
