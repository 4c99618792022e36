/*
 * Holds the story list for a screen and keeps it in step with card changes and album hide changes.
 * At creation it loads a first page of stories, then the full list if that page was full. It also
 * registers a card observer and a foreground event observer, and every callback from either just
 * reloads the whole list into storyData. onCleared removes both registrations. One-shot UI
 * requests, such as the rename dialog and toasts, go out through tipsEvent, while renaming and
 * pinning are handed to StoryRepository and PinnedOperationManager inside viewModelScope.
 */
package com.miui.gallery.biz.story.all.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.miui.gallery.R
import com.miui.gallery.arch.events.SingleLiveEvent
import com.miui.gallery.arch.viewmodel.BaseViewModel
import com.miui.gallery.biz.story.all.bean.StoryItem
import com.miui.gallery.biz.story.all.data.StoryRepository
import com.miui.gallery.bus.GalleryEventBus
import com.miui.gallery.bus.foreground.custom.AlbumHideChangeEvent
import com.miui.gallery.bus.observer.foreground.GalleryForegroundEventObserver
import com.miui.gallery.card.Card
import com.miui.gallery.card.CardManager
import com.miui.gallery.pinned.utils.PinnedOperationManager
import com.miui.gallery.util.logger.DefaultLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class StoryListViewModel : BaseViewModel() {
    companion object {
        /**
         * Size of the first page; a page shorter than this means the whole list has already been
         * read.
         */
        private const val PART_QUERY_LIMIT = 20
        private const val TAG = "StoryListViewModel"
    }

    //全部Story
    private val _storyData = MutableLiveData<List<StoryItem>>()
    val storyData: LiveData<List<StoryItem>> = _storyData

    //事件
    private val _tipsEvent = MutableLiveData<StoryEvent>()
    /**
     * Each posted StoryEvent is wrapped in a new SingleLiveEvent, so observers get a fresh wrapper
     * for every event.
     */
    val tipsEvent = _tipsEvent.map {
        SingleLiveEvent(it)
    }
    //全部StoryCard的变化监听
    private val cardObserver = object : CardManager.CardObserver {
        // Every callback ignores its index and card arguments and reloads the full list.
        override fun onCardsToShow(cardList: List<Card>) {
            queryAllCard()
        }

        override fun onCardAdded(index: Int, card: Card) {
            queryAllCard()
        }

        override fun onCardDeleted(index: Int, card: Card) {
            queryAllCard()
        }

        override fun onCardUpdated(index: Int, card: Card) {
            queryAllCard()
        }
    }

    private val eventObserver = GalleryForegroundEventObserver.Builder()
        .onCustomEvent(AlbumHideChangeEvent::class.java) { event ->
            DefaultLogger.d(
                TAG,
                "AlbumHideChangeEvent -- isHide[${event.isHide()}]"
            )
            queryAllCard()
        }
        .build()

    init {
        //注册监听事件
        DefaultLogger.d(TAG, "init")
        // The first load starts before the observers are registered, so an early callback simply
        // starts another full reload.
        preQueryCard()
        CardManager.getInstance().registerObserver(cardObserver)
        GalleryEventBus.getInstance().subscribeForegroundEvent(eventObserver)
    }

    override fun onCleared() {
        super.onCleared()
        // Pairs with the registrations in init so that card and hide-change callbacks stop once
        // the model is cleared.
        CardManager.getInstance().unregisterObserver(cardObserver)
        GalleryEventBus.getInstance().unSubscribeForegroundEvent(eventObserver)
    }

    /**
     * 先查询部分
     */
    fun preQueryCard() {
        viewModelScope.launch {
            val part = StoryRepository.INSTANCE.queryPartStory(PART_QUERY_LIMIT, false)
            _storyData.postValue(part)
            //查询小于查询条数则表示部分查询已经等于全部
            if (part.size < PART_QUERY_LIMIT) {
                DefaultLogger.w(TAG, "preQueryCard -- part count < limit, no need to query all")
                return@launch
            }
            val all = StoryRepository.INSTANCE.queryAllStory(false)
            _storyData.postValue(all)
        }
    }

    /**
     * 查询全部
     */
    fun queryAllCard() {
        viewModelScope.launch {
            val all = StoryRepository.INSTANCE.queryAllStory(false)
            _storyData.postValue(all)
        }
    }

    /**
     * 重命名
     */
    fun renameCard(card: Card) {
        // Only asks the UI to show the dialog; the new name is applied later through execRename.
        _tipsEvent.postValue(StoryEvent.ShowRenameDialog(card))
    }

    /**
     * 执行重命名
     */
    fun execRename(card: Card, newName: String) {
        viewModelScope.launch {
            val repository = StoryRepository.INSTANCE
            // The given Card is changed in place before the repository call, so the caller's
            // object also carries the new title.
            card.title = newName
            repository.renameCard(card)
        }
    }

    fun pinCard(item: StoryItem, add: Boolean) {
        // Runs on the IO dispatcher; deletePinnedOperation returns its result directly on this
        // thread.
        viewModelScope.launch(Dispatchers.IO) {
            if (add) {
                PinnedOperationManager.getInstance()
                    .addPinnedOperation(
                        10,
                        item.albumCoverId,
                        item.albumName,
                        item.albumId,
                        item.albumCoverPath,
                        item.serverId
                    ) { toastRes, isSuccess ->
                        if (!isSuccess) {
                            // Adding reports only failures; toastRes picks between the
                            // already-forced message and the generic failure message.
                            _tipsEvent.postValue(
                                StoryEvent.ShowToast(
                                    if (toastRes) R.string.album_already_forced_common
                                    else R.string.operation_failed
                                )
                            )
                        }
                    }
            } else {
                val success = PinnedOperationManager.getInstance()
                    .deletePinnedOperation(
                        item.albumId,
                        10,
                        item.albumName
                    )
                // Removal always shows a toast, either the removed message or the failure message.
                _tipsEvent.postValue(
                    StoryEvent.ShowToast(
                        if (success) R.string.featured_remove_common_album
                        else R.string.operation_failed
                    )
                )
            }
        }
    }


}
