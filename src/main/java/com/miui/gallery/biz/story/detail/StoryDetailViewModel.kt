/*
 * Backs the story detail page for one card: it loads the card by id and derives its media list,
 * banner URIs, image-prefer entries and a play status from it. These derived values are chained
 * through switchMap, so every new card value refetches the media and recomputes all three. Card
 * and media changes from CardManager and the gallery event bus are funnelled into one shared flow,
 * sampled, and turned into a fresh queryCard. The UI sends actions through dispatchAction, which
 * mostly emits one-shot events; rename and delete run only after their confirming event has been
 * emitted. Nothing loads until queryCard is called, and checkMediaEditorStatus depends on a play
 * status having already been emitted.
 */
package com.miui.gallery.biz.story.detail

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope

import com.miui.gallery.R
import com.miui.gallery.arch.events.SingleLiveEvent
import com.miui.gallery.arch.viewmodel.BaseViewModel
import com.miui.gallery.biz.story.all.data.StoryRepository
import com.miui.gallery.biz.story.all.ui.StoryDetailAction
import com.miui.gallery.biz.story.all.ui.StoryDetailAction.SimpleActionType.*
import com.miui.gallery.biz.story.all.ui.StoryDetailEvent
import com.miui.gallery.biz.story.all.util.CardMediaRule
import com.miui.gallery.biz.story.data.MediaInfo
import com.miui.gallery.bus.GalleryEventBus
import com.miui.gallery.bus.contract.IGalleryEventContract.Module
import com.miui.gallery.bus.foreground.custom.AlbumHideChangeEvent
import com.miui.gallery.bus.foreground.custom.MediaAddRemoveFavoriteEvent
import com.miui.gallery.bus.observer.foreground.GalleryForegroundEventObserver
import com.miui.gallery.card.Card
import com.miui.gallery.card.CardManager
import com.miui.gallery.card.ui.imageprefer.ImagePreferInfo
import com.miui.gallery.dao.GalleryEntityManager
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.util.BuildUtil
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.pinned.utils.PinnedOperationManager
import com.miui.mediaeditor.api.MediaEditorApiHelper
import com.miui.mediaeditor.utils.MediaEditorUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.sample
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * cardId comes from the factory and is -1 when the saved state holds no "card_id"; queryCard looks
 * the card up by this id.
 */
class StoryDetailViewModel(val cardId: Long) : BaseViewModel() {

    private val _card = MutableLiveData<Card>()
    private val _isSupportMediaEditor = MutableLiveData<Boolean>()

    val card: LiveData<Card> = _card
    val isSupportMediaEditor: LiveData<Boolean> = _isSupportMediaEditor

    /**
     * Each switchMap drops the previous inner LiveData when a new value arrives, so a new card
     * restarts the media query, and new media restarts the banner, prefer and play-status work.
     */
    val cardMedias: LiveData<List<MediaInfo>> = card.switchMap { transformMedias(it) }
    val bannerMedias: LiveData<List<String>> = cardMedias.switchMap { transformBannerData(it) }
    val preferMedias: LiveData<List<ImagePreferInfo>?> = cardMedias.switchMap { transformImagePreferData(it) }
    val mediasPlayStatus = cardMedias.switchMap {
        checkMediaEnoughPlayStatus(it)
    }

    private val _events = MutableLiveData<StoryDetailEvent>()

    /**
     * Each StoryDetailEvent is wrapped in a SingleLiveEvent so observers can consume it once;
     * renameCard and deleteCard only peek at the latest one.
     */
    val events: LiveData<SingleLiveEvent<StoryDetailEvent>> =
        _events.map { SingleLiveEvent(it) }

    /**
     * The emitted string only acts as a trigger, because the collector ignores it and reloads the
     * whole card.
     */
    private val _mediaUpdateFLow = MutableSharedFlow<String>()

    private val cardObserver = object : CardManager.CardObserver {
        override fun onCardDeleted(position: Int, data: Card?) {
            DefaultLogger.d(TAG, "onCardDeleted -- card[${data?.rowId}]")
            // A delete is acted on only when it matches the shown card's rowId; the page is then
            // closed rather than reloaded.
            if (_card.value?.rowId == data?.rowId) {
                _events.value = StoryDetailEvent.Close
            }
        }

        override fun onCardUpdated(position: Int, data: Card?) {
            DefaultLogger.d(TAG, "onCardUpdated -- card[${data?.rowId}]")
            emitStateChangeByCard(data?.rowId)
        }

        override fun onCardAdded(position: Int, data: Card?) {

        }

        override fun onCardsToShow(cards: List<Card>?) {

        }
    }

    /**
     * Media updates and deletes, album hide changes and favorite changes are all filtered against
     * the current card before they trigger a reload.
     */
    private val eventObserver = GalleryForegroundEventObserver.Builder()
        .withModule(Module.Media)
        .onModuleUpdate { _, mediaId, updateType ->
            DefaultLogger.d(TAG, "onModuleUpdate -- mediaId[$mediaId]")
            emitStateChangeByMedia(mediaId)
        }
        .onModuleDelete { _, mediaId, updateType ->
            DefaultLogger.d(TAG, "onModuleDelete -- mediaId[$mediaId]")
            emitStateChangeByMedia(mediaId)
        }
        .onCustomEvent(
            AlbumHideChangeEvent::class.java,
            fun(e: AlbumHideChangeEvent) {
                DefaultLogger.d(TAG, "onAlbumHideChanged -- isHide[${e.isHide}]")
                emitStateChangeByAlbumHide(e.mediaSha1s, e.isHide)
            })
        .onCustomEvent(MediaAddRemoveFavoriteEvent::class.java) {
            // Favorite changes do not reload the card; they are passed straight to the UI as an
            // UpdateFavorite event.
            setImageFavorite(it.mediaId, it.isAddFavorite)
        }
        .build()

    init {
        CardManager.getInstance().registerObserver(cardObserver)
        GalleryEventBus.getInstance().subscribeForegroundEvent(eventObserver)
        // The collector has to start here, because emits made before the flow is collected reach
        // no one and are lost.
        collectMediaStateChange()
    }

    override fun onCleared() {
        super.onCleared()
        // Both observers are held by singletons, so they are unregistered here or the singletons
        // would keep calling this cleared model.
        CardManager.getInstance().unregisterObserver(cardObserver)
        GalleryEventBus.getInstance().unSubscribeForegroundEvent(eventObserver)
    }

    private fun transformMedias(card: Card?): LiveData<List<MediaInfo>> = liveData {
        // The card's selected sha1s are what define its media; a null card passes null to the
        // repository.
        val list = StoryRepository.INSTANCE.queryMediaInfo(card?.selectedMediaSha1s)
        emit(list)
    }

    private fun transformBannerData(list: List<MediaInfo>): LiveData<List<String>> = liveData {
        val medias = withContext(Dispatchers.IO) {
            // Fall back to the card covers when there are fewer than 3 top images
            CardMediaRule.getTopImages(list).takeIf { it.size >= 3 }?.map {
                it.uri
            } ?: StoryRepository.INSTANCE.checkCoversSync(card.value?.coverMediaFeatureItems).map { it.uri }
        }
        emit(medias.toMutableList())
    }

    private fun transformImagePreferData(list: List<MediaInfo>): LiveData<List<ImagePreferInfo>?> = liveData {
        val medias = withContext(Dispatchers.IO) {
            // An empty media list yields null instead of an empty list, so preferMedias observers
            // must handle null.
            if (list.isEmpty()) {
                null
            } else {
                list.map {
                    ImagePreferInfo().apply {
                        mediaId = it.id
                        filePath = it.uri
                        sha1 = it.sha1
                        fileSize = it.size
                        mixedTime = it.createTime
                    }
                }
            }
        }
        emit(medias?.toMutableList())
    }

    // Emits (enough medias to play, is a video card)
    private fun checkMediaEnoughPlayStatus(list: List<MediaInfo>): LiveData<Pair<Boolean, Boolean>> = liveData {
        if (list.isEmpty()) {
            emit(Pair(false, false))
            return@liveData
        }

        val videoCount = list.count { it.isVideo }
        var isVideo = false
        // Checked by example: 5 media with 1 video have 4 non-videos and give (true, false); 5
        // with 3 videos have 2 non-videos and only 3 videos and give (false, false); 6 with 4
        // videos give (true, true).
        if ((list.size - videoCount) < 3) {
            DefaultLogger.d(TAG, "checkMediaEnoughPlayStatus -> maybe is videoCard, videoCount = $videoCount")
            if (videoCount < 4) {
                emit(Pair(false, false))
                return@liveData
            }
            isVideo = true
        }

        DefaultLogger.d(TAG, "checkMediaEnoughPlayStatus -> medias count enough to play, isVideo[$isVideo]")
        emit(Pair(true, isVideo))
    }

    fun checkMediaEditorStatus(skipAvailableCheck: Boolean = false) {
        DefaultLogger.d(TAG, "checkMediaEditorStatus -> skipAvailableCheck[$skipAvailableCheck]")
        // mediasPlayStatus.value is set only after that LiveData has been observed and has
        // emitted, so calling this any earlier always reports false.
        if (mediasPlayStatus.value?.first != true) {
            DefaultLogger.d(TAG, "checkMediaEditorStatus -> medias count not enough to play")
            _isSupportMediaEditor.value = false
            return
        }
        viewModelScope.launch {
            val isSupport = withContext(Dispatchers.IO) {
                // When the editor is not available and the check is not skipped, support is
                // reported as true without consulting the build or API checks.
                if (skipAvailableCheck || MediaEditorUtils.isMediaEditorAvailable()) {
                    !BuildUtil.isMiuiLiteV2() && !MediaEditorApiHelper.isNotSupportMediaEditor()
                } else {
                    DefaultLogger.d(TAG, "checkMediaEditorStatus -> maybe is not Installed")
                    true
                }
            }
            DefaultLogger.d(TAG, "checkMediaEditorStatus -> isSupport[$isSupport]")
            // The result is assigned back on the main dispatcher that viewModelScope uses, after
            // the IO work finishes.
            _isSupportMediaEditor.value = isSupport
        }
    }

    private fun emitStateChangeByCard(updateId: Long?) {
        val cardId = updateId ?: return
        // Updates to any other card are ignored.
        if (_card.value?.rowId != cardId) return

        viewModelScope.launch {
            _mediaUpdateFLow.emit("")
        }
    }

    private fun emitStateChangeByMedia(updateId: String?) {
        val mediaId = updateId ?: return
        // IDs are compared as strings, because the bus delivers media ids as String while
        // MediaInfo.id is numeric.
        if (cardMedias.value?.firstOrNull { it.id.toString() == mediaId } == null) {
            return
        }
        viewModelScope.launch {
            _mediaUpdateFLow.emit(mediaId)
        }
    }

    private fun emitStateChangeByAlbumHide(sha1s: Set<String>?, isHide: Boolean) {
        if (sha1s.isNullOrEmpty()) return

        if (isHide) {
            // On hide, only sha1s that are currently loaded matter.
            cardMedias.value?.firstOrNull { sha1s.contains(it.sha1) } ?: return
        } else {
            // On unhide the card's own selected sha1s are checked instead of the loaded list, so
            // sha1s that the card lists but cardMedias does not hold still count.
            _card.value?.selectedMediaSha1s?.firstOrNull { sha1s.contains(it) } ?: return
        }

        viewModelScope.launch {
            _mediaUpdateFLow.emit("")
        }
    }

    private fun collectMediaStateChange() {
        viewModelScope.launch {
            // Throttle bursts of updates into one reload
            _mediaUpdateFLow.sample(500).collect {
                queryCard()
                DefaultLogger.d(TAG, "collectMediaStateChange")
            }
        }
    }

    internal fun queryCard() {
        viewModelScope.launch {
            val newCard = withContext(Dispatchers.IO) {
                GalleryEntityManager.getInstance().find(Card::class.java, cardId)
            }
            // A missing card or one whose isEmpty is true closes the page instead of showing it.
            if (newCard == null || newCard.isEmpty) {
                _events.value = StoryDetailEvent.Close
            } else {
                _card.value = newCard
            }
        }
    }

    fun renameCard(newName: String) {
        // Renaming goes ahead only if the latest event is RenameCard, so
        // dispatchAction(ACTION_RENAME_CARD) must come first with no other event after it.
        if (events.value?.peekContent() !is StoryDetailEvent.RenameCard) return

        val targetCard = card.value ?: return
        viewModelScope.launch {
            // The title is changed on the live card object, and the same instance is re-posted
            // afterwards so observers and the switchMap chain run again.
            targetCard.title = newName
            StoryRepository.INSTANCE.renameCard(targetCard)
            _card.value = targetCard
        }
    }

    fun deleteCard() {
        // Same precondition as renameCard: the latest event must be DeleteCard, emitted by
        // dispatchAction(ACTION_DELETE_CARD).
        if (events.value?.peekContent() !is StoryDetailEvent.DeleteCard) return

        val targetCard = card.value ?: return
        viewModelScope.launch {
            StoryRepository.INSTANCE.deleteCard(targetCard, true)
            _events.value = StoryDetailEvent.Close
        }
    }

    fun pinCard() {
        val targetCard = card.value ?: return
        // The first loaded media supplies the pin's image id and URI, so a card with no loaded
        // media cannot be pinned.
        val image = cardMedias.value?.firstOrNull() ?: return
        // This runs on IO, which is why results are sent with postValue instead of assigning
        // value.
        viewModelScope.launch(Dispatchers.IO) {
            PinnedOperationManager.getInstance().addPinnedOperation(
                10,
                image.id,
                targetCard.title,
                targetCard.rowId.toString(),
                image.uri,
                targetCard.serverId
            ) { isAdd, isTrigger ->
                if (!isTrigger) {
                    _events.postValue(
                        StoryDetailEvent.UpdatePinMenu(
                            if (isAdd) {
                                R.string.album_already_forced_common
                            } else {
                                R.string.operation_failed
                            }
                        )
                    )
                }
            }
        }
    }

    fun unpinCard() {
        val targetCard = card.value ?: return
        viewModelScope.launch(Dispatchers.IO) {
            val isRemove =
                PinnedOperationManager.getInstance().deletePinnedOperation(
                    targetCard.rowId.toString(),
                    10,
                    targetCard.title
                )
            _events.postValue(
                StoryDetailEvent.UpdatePinMenu(
                    if (isRemove) {
                        R.string.featured_remove_common_album
                    } else {
                        R.string.operation_failed
                    }
                )
            )
        }
    }

    fun removeImageFromCard(ids: LongArray) {
        if (ids.isEmpty()) return
        val targetCard = card.value ?: return
        // Keeps the sha1s of media whose id is not being removed, and media whose sha1 is null are
        // dropped too. For example, media ids 1, 2, 3 with ids [2] keep the sha1s of 1 and 3.
        val sha1s = cardMedias.value?.mapNotNull { if (!ids.contains(it.id)) it.sha1 else null }
            ?: return
        viewModelScope.launch {
            StoryRepository.INSTANCE.updateCard(targetCard, sha1s.toSet())
            // The repository may leave the card empty once images are removed, and in that case
            // the page closes.
            if (targetCard.isEmpty) {
                _events.value = StoryDetailEvent.Close
            } else {
                _card.value = targetCard
            }
        }
    }

    fun setImageFavorite(mediaId: Long, isFavorite: Boolean) {
        DefaultLogger.d(TAG, "setImageFavorite -- mediaId[$mediaId], isFavorite[$isFavorite]")
        // postValue lets this be called from the bus callback on any thread.
        _events.postValue(StoryDetailEvent.UpdateFavorite(mediaId, isFavorite))
    }

    fun dispatchAction(action: StoryDetailAction) {
        when (action) {
            is StoryDetailAction.SimpleAction -> {
                when (action.type) {
                    ACTION_PINNED_CARD -> {
                        pinCard()
                    }
                    ACTION_UNPIN_CARD -> {
                        unpinCard()
                    }
                    ACTION_RENAME_CARD -> {
                        card.value?.let {
                            // Rename and delete only raise the confirming event here; the actual
                            // change happens in renameCard or deleteCard, which check for that
                            // event.
                            _events.value = StoryDetailEvent.RenameCard(it.title)
                        }
                    }
                    ACTION_DELETE_CARD -> {
                        if (card.value != null) {
                            _events.value = StoryDetailEvent.DeleteCard()
                        }
                    }
                    ACTION_REMOVE_IMAGE -> {
                        _events.value = StoryDetailEvent.RemoveImage()
                    }
                    ACTION_PRODUCE_IMAGE -> {
                        _events.value = StoryDetailEvent.ProduceImage()
                    }
                    ACTION_SHARE_IMAGE -> {
                        // Media ids are joined with commas, so ids 4 and 7 become "4,7"; that
                        // string is the single selection argument and also forms the order string
                        // "INSTR 4,7".
                        cardMedias.value?.joinToString(",") { "${it.id}" }?.let { mediaIds ->
                            _events.value = StoryDetailEvent.ShareImage(
                                GalleryContract.Media.URI,
                                SELECTION_MEDIA,
                                arrayOf(mediaIds),
                                "INSTR $mediaIds"
                            )
                        }
                    }
                    ACTION_DELETE_IMAGE -> {
                        _events.value = StoryDetailEvent.DeleteImage()
                    }
                    ACTION_MEDIA_EDITOR -> {
                        card.value?.let {
                            // The second value of the play status, the video-card flag, tells the
                            // editor whether to treat the card as a video card, and it is false if
                            // no status has been emitted yet.
                            _events.value = StoryDetailEvent.MediaEditor(it, mediasPlayStatus.value?.second == true)
                        }
                    }
                }
            }
            is StoryDetailAction.ViewImageAction -> {
                // Built the same way as the share query, with the tapped position added so the
                // viewer opens on that image.
                cardMedias.value?.joinToString(",") { "${it.id}" }?.let { mediaIds ->
                    _events.value = StoryDetailEvent.ViewImage(
                        GalleryContract.Media.URI,
                        SELECTION_MEDIA,
                        arrayOf(mediaIds),
                        "INSTR $mediaIds",
                        action.initPosition
                    )
                }
            }
        }
    }

    companion object {
        private const val TAG = "StoryDetailViewModel"
        /**
         * This limits the query to media with a sha1 that are neither hidden nor in the rubbish
         * and whose localGroupId is not -1000, and the ids are bound to the placeholder.
         */
        private const val SELECTION_MEDIA =
            "(sha1 NOT NULL AND alias_hidden = 0 AND alias_rubbish = 0 AND localGroupId != -1000) AND (_id IN (?))"
    }
}

/**
 * Makes the story detail page's [StoryDetailViewModel] for the card that the page was opened on: the "card_id"
 * extra that [com.miui.gallery.biz.story.all.router.StoryRouterUtil.launchDetailPage] puts in the intent, handed
 * in as [defaultArgs] (the activity's extras).
 */
class StoryDetailViewModelFactory(
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle?
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {

    /**
     * The cast is checked by the isAssignableFrom test just below.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        if (modelClass.isAssignableFrom(StoryDetailViewModel::class.java)) {
            // A missing "card_id" falls back to -1L instead of failing, and the card is then
            // looked up with that id.
            return StoryDetailViewModel(handle.get<Long>(KEY_CARD_ID) ?: -1L) as T
        }
        // The factory builds only StoryDetailViewModel; any other class is rejected.
        throw IllegalArgumentException("Unknown ViewModel class: " + modelClass.name)
    }

    companion object {
        private const val KEY_CARD_ID = "card_id"
    }
}
