/*
 * Runs multi-selection on the search result grid by wrapping it in an EditableListViewWrapper.
 * attach wires that wrapper's scroll, touch, click, long-press and action-mode callbacks. Checked
 * positions are indexes into viewModel.allResult, and the selection callbacks end in
 * dealItemCheckedStateChange, which pushes the positions to the view model and enables or disables
 * the action menu. The delete, add-to-album, produce and send actions read the checked positions
 * from the wrapper, turn them into media ids or share items, and finish the action mode. Two
 * fields are shared state: the wrapper exists only after attach, and mActionMode is set only
 * between onCreateActionMode and onDestroyActionMode.
 */
package com.miui.gallery.search.suggestionpage

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.h6ah4i.android.widget.advrecyclerview.adapter.SimpleWrapperAdapter
import com.miui.gallery.Config.ThumbConfig
import com.miui.gallery.GalleryApp
import com.miui.gallery.R
import com.miui.gallery.adapter.CheckableAdapter
import com.miui.gallery.dao.ShareItem
import com.miui.gallery.model.ImageLoadParams
import com.miui.gallery.provider.GalleryContract
import com.miui.gallery.search.SearchConstants
import com.miui.gallery.search.core.suggestion.FlatDataSuggestion
import com.miui.gallery.search.core.suggestion.MediaItemSuggestion
import com.miui.gallery.search.core.suggestion.Suggestion
import com.miui.gallery.search.resultpage.SearchResultMediaView
import com.miui.gallery.search.resultpage.SuggestionResultAdapter
import com.miui.gallery.ui.DeletionTask
import com.miui.gallery.ui.PhotoSelectedDataHelper
import com.miui.gallery.util.BaseBuildUtil
import com.miui.gallery.util.IntentUtil
import com.miui.gallery.util.MediaAndAlbumOperations
import com.miui.gallery.util.MediaFile
import com.miui.gallery.util.MiscUtil
import com.miui.gallery.util.SoundUtils
import com.miui.gallery.util.ToastUtils
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.widget.editwrapper.EditableListViewWrapper
import com.miui.gallery.widget.editwrapper.MultiChoiceModeListener
import com.miui.gallery.widget.recyclerview.GalleryRecyclerView
import kotlin.math.max
import kotlin.math.min
import miuix.appcompat.app.AppCompatActivity
import miuix.core.util.HyperMaterialUtils

/**
 * Each call to attach builds a new wrapper and stores it in place of the previous one, so the
 * helper tracks one grid at a time.
 */
class SearchResultMultiChoiceHelper(
    val viewModel: SuggestionViewModel,
    private val fragment: SuggestionFragment
) {
    /**
     * Stays null until the last step of attach, so isInActionMode, refreshAdapter and
     * dealItemCheckedStateChange all do nothing before then.
     */
    private var mEditableListViewWrapper: EditableListViewWrapper? = null
    /**
     * Set in onCreateActionMode and cleared in onDestroyActionMode; ensureActionMenuEnable returns
     * early while it is null.
     */
    private var mActionMode: ActionMode? = null

    // toggles the selectable mode of the result banner
    fun setBannerSelectableMode(mediaGrid: RecyclerView, inSelectableMode: Boolean) {
        if (mediaGrid.adapter == null) {
            return
        }
        (mediaGrid.adapter as? SimpleWrapperAdapter<*>)?.run {
            (wrappedAdapter as? SuggestionResultAdapter)?.run {
                val allData = allData
                // Only the first entry is examined, and only when its section is the result
                // banner.
                if (allData.isNotEmpty() && allData[0].sectionType == SearchConstants.SectionType.SECTION_TYPE_SEARCH_RESULT_BANNER) {
                    (allData[0] as? FlatDataSuggestion<*>)?.extra?.run {
                        // The flag is stored in the suggestion's extra Bundle so the banner sees
                        // it on its next bind; an extra that is not a Bundle is skipped.
                        val selectableModeBundle = this as? Bundle
                        selectableModeBundle?.run {
                            putBoolean(
                                "selectableModeForResultBanner",
                                inSelectableMode
                            )
                            // Rebinds position 0 so the banner reads the updated flag.
                            notifyItemChanged(0)
                        }

                    }
                }
            }

        }

    }


    fun isInActionMode(): Boolean {
        // Returns false before attach has run.
        return mEditableListViewWrapper != null && mEditableListViewWrapper!!.isInActionMode
    }

    // if suggestion is not in mediaGrid's view || suggestionView isn't attach to window,
    // return -1 which means suggestion isn't found, or else, return position of suggestion in media grid
    private fun getSuggestionPosition(
        suggestion: Suggestion?,
        mediaGrid: GalleryRecyclerView,
        changeState: Boolean
    ): Int {
        // A null suggestion, for example an id the view model cannot resolve, counts as not found.
        if (suggestion == null) {
            return -1
        }
        // Only children currently attached to the grid are scanned, so an item scrolled off screen
        // yields -1.
        val childCount = mediaGrid.childCount
        for (i in 0 until childCount) {
            val suggestionView = mediaGrid.getChildAt(i)
            if (suggestionView is SearchResultMediaView && suggestion == suggestionView.suggestion) {
                // Finding the view also sets its checked look, so a hit updates the visible
                // checkbox right away.
                suggestionView.setChecked(changeState)
                // This is a child index, not an adapter position; callers only compare it with -1.
                return i
            }
        }
        return -1
    }

    fun attach(mediaGrid: GalleryRecyclerView, disableSweepHandler: Runnable?) {
        val wrapper = EditableListViewWrapper(mediaGrid, fragment)
        // The wrapper keeps the adapter present at this moment; refreshAdapter must be called when
        // the grid's adapter is replaced.
        wrapper.adapter = mediaGrid.adapter
        wrapper.setHandleTouchAnimItemType(SearchResultMediaView::class.java.simpleName)
        wrapper.enterChoiceModeWithLongClick(true)
        wrapper.enableActionModeItemAnim(true)
        wrapper.attachOwner(fragment)
        wrapper.setMoveCheck(true)
        wrapper.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(rv: RecyclerView, newState: Int) {
                super.onScrollStateChanged(mediaGrid, newState)
                // TYPE_SEARCH_RESULT_BANNER header is in this rv,
                // we need to reset action bar color in this case
                if ((newState == RecyclerView.SCROLL_STATE_IDLE && !rv.canScrollVertically(
                        -1
                    )) ||
                    (newState == RecyclerView.SCROLL_STATE_DRAGGING && mediaGrid.findFirstVisibleItemPosition() == 0)
                ) {
                    // Runs when scrolling settles at the very top, or when a drag starts while the
                    // first item, the banner, is visible.
                    resetActionModeBarColor()
                }
            }

            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(mediaGrid, dx, dy)
                // Any scroll while position 0 is visible reapplies the bar colors.
                if (mediaGrid.findFirstVisibleItemPosition() == 0) {
                    resetActionModeBarColor()
                }
            }
        })
        // Applies selection changes reported by PhotoSelectedDataHelper back onto the grid; every
        // key in one change gets the same checked state.
        wrapper.setOnHandleChoiceDataChangeListener { model: PhotoSelectedDataHelper.ChangeModel ->
            if (mEditableListViewWrapper == null) {
                return@setOnHandleChoiceDataChangeListener
            }
            // change type 1 marks the changed items as selected
            val check = model.changeType == 1
            for (key in model.changeKeys) {
                val id = key.id
                // position in current view
                val suggestion = viewModel.getItemById(id)
                // Returns -1 for suggestions that are not on screen, so those keys leave the
                // wrapper's checked state untouched.
                val position = getSuggestionPosition(suggestion, mediaGrid, check)
                // position in viewModel.allResult
                if (position != -1) {
                    // The wrapper is indexed by position in allResult, so the suggestion's index
                    // there is used instead of the child index.
                    mEditableListViewWrapper?.setItemCheckedState(
                        viewModel.allResult.indexOf(suggestion),
                        check
                    )
                }
            }
            // Called once after the whole batch, so the view model and the menu are updated a
            // single time per change.
            dealItemCheckedStateChange()
        }

        wrapper.enableChoiceMode(true, object : EditableListViewWrapper.OnLongClickCheck {
            override fun canNext(recyclerView: RecyclerView?, view: View?, position: Int, id: Long): Boolean {
                // Missing arguments or a missing adapter refuse to start choice mode.
                if (recyclerView == null) return false
                view ?: return false
                val adapter = recyclerView.adapter ?: return false
                // only media items (view type 5) start choice mode on long click
                return adapter.getItemViewType(position) == 5
            }

        })
        // Shared by the touch callback and the click listener: each ACTION_DOWN records a time,
        // and each click compares against it.
        var touchDownTime = 0L
        wrapper.setOnTouchCallback { v, event ->
            disableSweepHandler?.run()
            if (event.action == MotionEvent.ACTION_DOWN) {
                DefaultLogger.i("SearchResultMultiChoiceHelper", "action down")
                touchDownTime = System.currentTimeMillis()
            }
        }

        wrapper.setOnItemClickListener { parent, view, position, id, x, y ->
            val searchResultMediaView = view as? SearchResultMediaView ?: return@setOnItemClickListener true
            // A click more than 200 ms after the last press is rejected; a press at 1000 ms
            // followed by a click at 1250 ms gives 250 > 200, so the fragment is not told.
            if (System.currentTimeMillis() - touchDownTime > 200) {
                DefaultLogger.w("SearchResultMultiChoiceHelper", "click time out ")
                return@setOnItemClickListener false
            }
            DefaultLogger.i("SearchResultMultiChoiceHelper", "onItemClicked $position")
            // The same raw position is used to look up the suggestion and is passed on, together
            // with the current action-mode flag.
            fragment.onClickMediaItem(
                viewModel.getPositionSuggestion(position),
                position,
                isInActionMode(),
                searchResultMediaView
            )
            true
        }
        wrapper.setMultiChoiceModeListener(object : MultiChoiceModeListener {
            override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                if (mode == null) return false
                // Recomputed each time the mode is created, so the count matches the current
                // result list.
                wrapper.setUnSupportChoiceItemCount(viewModel.getUnCheckedSuggestions().size)
                mActionMode = mode
                mode.menuInflater.inflate(R.menu.home_page_menu, menu)
                // The shared menu resource includes a feedback item, which is hidden in this mode.
                mode.menu.findItem(R.id.feedback).isVisible = false
                resetActionModeBarColor()
                // Posted to the grid's queue, so the item indicators refresh after this callback
                // has returned.
                mediaGrid.post {
                    refreshMediaView(mediaGrid)
                }
                return true
            }

            override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                refreshActionBar()
                setBannerSelectableMode(mediaGrid, true)
                return false
            }

            override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
                if (item == null) return false
                // Each action receives the wrapper and the mode, and the helper it calls decides
                // when to finish the mode.
                when (item.itemId) {
                    R.id.action_produce -> {
                        doProduceAction(wrapper, mode)
                        return true
                    }
                    R.id.action_send -> {
                        doSend(wrapper, mode)
                        return true
                    }
                    R.id.add_to_album -> {
                        doAddToAlbum(wrapper, mode)
                        return true
                    }
                    R.id.delete -> {
                        doDelete(wrapper, mode)
                        return true
                    }
                }
                // Unknown menu ids are not handled.
                return false
            }

            override fun onDestroyActionMode(mode: ActionMode?) {
                refreshActionBar()
                setBannerSelectableMode(mediaGrid, false)
                // An empty list clears the view model's record of checked items when the mode
                // ends.
                viewModel.notifyItemCheckedStateChange(emptyList())
                mActionMode = null
                mediaGrid.post {
                    refreshMediaView(mediaGrid)
                }
            }

            override fun onItemCheckedStateChanged(
                mode: ActionMode?,
                position: Int,
                id: Long,
                checked: Boolean
            ) {
                dealItemCheckedStateChange()
            }

            override fun onAllItemsCheckedStateChanged(mode: ActionMode?, checked: Boolean) {
                // After a select-all, the suggestions from getUnCheckedSuggestions are unchecked
                // again at their allResult index, so they stay out of the selection.
                if (checked) {
                    viewModel.getUnCheckedSuggestions().forEach {
                        mEditableListViewWrapper?.setItemCheckedState(
                            viewModel.allResult.indexOf(it),
                            false
                        )
                    }
                }
                dealItemCheckedStateChange()
            }

        })
        mEditableListViewWrapper = wrapper

    }

    /**
     * Rebinds the wrapper to the grid's current adapter and restores checks from each
     * MediaItemSuggestion's isChecked flag; it only sets checks and never clears them.
     */
    fun refreshAdapter(mediaGrid: RecyclerView) {
        val wrapper = mEditableListViewWrapper ?: return
        wrapper.adapter = mediaGrid.adapter
        viewModel.allResult.forEachIndexed { index: Int, suggestion: Suggestion? ->
            if (suggestion is MediaItemSuggestion) {
                if (suggestion.isChecked) {
                    wrapper.setItemCheckedState(index, true)
                }
            }
        }
    }

    /**
     * An empty selection logs and returns without finishing the action mode; otherwise the mode
     * finishes in the completion listener.
     */
    private fun doDelete(wrapper: EditableListViewWrapper, mode: ActionMode?) {
        val ids = getSelectPhotoIdList(wrapper)
        if (ids.isEmpty()) {
            DefaultLogger.w("SearchResultMultiChoiceHelper", "doProduceAction: all result is empty!!")
            return
        }
        val activity = fragment.requireActivity()
        MediaAndAlbumOperations.delete(
            activity,
            "JourneyDetailViewModelDeleteMediaDialogFragment",
            false,
            DeletionTask.OnDeletionCompleteListener { value: Int, _: LongArray ->
                if (activity == null)
                    return@OnDeletionCompleteListener
                // The toast uses the count of deleted items as the plural quantity.
                ToastUtils.makeText(
                    activity,
                    activity.resources.getQuantityString(
                        R.plurals.delete_finish_format,
                        value,
                        value
                    )
                )
                // The sound plays only when at least one item was deleted, but the mode finishes
                // whatever the count.
                if (value > 0)
                    SoundUtils.playSoundForOperation(activity, 0)
                mode?.finish()
            },
            null,
            2147383646L,
            activity.getString(R.string.search_image_result_title),
            27,
            ids.size,
            *MiscUtil.ListToArray(ids)
        )
    }

    /**
     * Opens the add-to-album flow with the selected ids and a flag for whether the selection holds
     * video; the mode finishes in the listener.
     */
    fun doAddToAlbum(wrapper: EditableListViewWrapper, mode: ActionMode?) {
        val ids = getSelectPhotoIdList(wrapper)
        if (ids.isEmpty()) {
            DefaultLogger.w("SearchResultMultiChoiceHelper", "doProduceAction: all result is empty!!")
            return
        }
        val activity = fragment.requireActivity()
        val listener =
            MediaAndAlbumOperations.OnAddAlbumListener { _: LongArray, _: Boolean ->
                mode?.finish()
            }
        MediaAndAlbumOperations.addToAlbum(
            activity,
            listener,
            false,
            true,
            true,
            viewModel.hasSelectVideo(),
            *MiscUtil.ListToArray(ids)
        )
    }

    /**
     * Turns checked positions, in the wrapper's order, into media ids; for example, a normal item
     * with id "7" adds 7, and a burst whose allMedia is "11,12,13" adds 11, 12 and 13.
     */
    private fun getSelectPhotoIdList(wrapper: EditableListViewWrapper): List<Long> {
        val checkedItems = wrapper.checkedItemOrderedPositions
        val allResult = viewModel.allResult
        // An empty result list yields no ids, which callers treat as nothing selected.
        if (allResult.isEmpty()) {
            return emptyList()
        }
        val ids = arrayListOf<Long>()
        for (position in checkedItems) {
            // Non-media entries such as headers add no ids.
            val suggestion = allResult[position] as? MediaItemSuggestion ?: continue
            if (!suggestion.isBurst && !suggestion.isTimeBurst()) {
                // Empty or null id strings are skipped; the others are parsed with toLong, which
                // throws on text that is not a number.
                suggestion.suggestionMediaIds.takeUnless { it.isNullOrEmpty() }?.run {
                    ids.add(this.toLong())
                }
            } else {
                suggestion.allMedia.takeUnless { it.isNullOrEmpty() }?.run {
                    val split = this.split(",")
                    split.forEach { ids.add(it.toLong()) }
                }

            }
        }

        return ids
    }

    /**
     * Builds one CheckedItem per checked media suggestion from its single id, mime type and icon
     * path; burst members are not expanded here.
     */
    private fun doProduceAction(wrapper: EditableListViewWrapper, mode: ActionMode?) {
        val checkedItems = wrapper.checkedItemOrderedPositions
        val allResult = viewModel.allResult
        if (allResult.isEmpty()) {
            DefaultLogger.w("SearchResultMultiChoiceHelper", "doProduceAction: all result is empty!!")
            return
        }
        val items = arrayListOf<CheckableAdapter.CheckedItem>()
        for (position in checkedItems) {
            // Positions outside allResult are skipped.
            if (position in (0 until allResult.size)) {
                val suggestion = allResult[position] as? MediaItemSuggestion ?: continue
                items.add(
                    CheckableAdapter.CheckedItem.Builder()
                        .setId(suggestion.suggestionMediaIds.toLong())
                        .setMimeType(suggestion.mimeType)
                        .setOriginFile(suggestion.suggestionIcon).build()
                )
            }
        }
        MediaAndAlbumOperations.doProduceCreation(
            fragment.requireActivity(),
            {
                // The action mode finishes only when the creation flow calls back.
                mode?.finish()
            },
            items
        )
    }

    /**
     * Header entries shift positions: with allResult [header, m0, m1, m2] and checked [2, 3],
     * headCount is 1, adjustPositions is [1, 2], firstValidPosition is 1 and the thumbnail comes
     * from allResult[2].
     */
    private fun doSend(wrapper: EditableListViewWrapper, mode: ActionMode?) {
        var firstValidPosition = Int.MAX_VALUE
        val checkedItems = wrapper.checkedPositions
        // With nothing checked, the method returns and the action mode stays open.
        if (checkedItems.isEmpty()) {
            return
        }
        val mediaIds = ArrayList<Long>(checkedItems.size)
        val allResult = viewModel.allResult
        // allResult may contain HeaderSuggestion, use this val to adjust position
        var headCount = 0
        // ids of all media items, used by the preview query
        val allIds = arrayListOf<CharSequence>()
        // headCount counts every non-media entry wherever it sits, and the adjusted positions
        // assume those entries come before the media.
        for (suggestion in allResult) {
            if (suggestion !is MediaItemSuggestion) {
                headCount++
            } else {
                allIds.add(suggestion.suggestionMediaIds)
            }
        }

        for (position in checkedItems) {
            if (position in (0 until allResult.size)) {
                mediaIds.add(allResult[position].suggestionMediaIds.toLong())
                //get first valid item position
                if (position - headCount < firstValidPosition) {
                    firstValidPosition = position - headCount
                }
            }
        }
        if (mediaIds.isEmpty()) {
            return
        }
        //adjust position, because heard is not valid media
        val adjustPositions = IntArray(checkedItems.size)
        val selectedIds = LongArray(mediaIds.size)
        // Pairs each checked position with the id at the same index in mediaIds.
        checkedItems.forEachIndexed { index, i ->
            adjustPositions[index] = i - headCount
            selectedIds[index] = mediaIds[index]
        }
        // Falls back to the first media entry when no checked position set the value.
        if (firstValidPosition == Int.MAX_VALUE) {
            firstValidPosition = 0
        }
        // Converts back to an allResult index to read the entry that supplies the preview
        // thumbnail parameters.
        val itemPosition = firstValidPosition + headCount
        if (itemPosition !in (0 until allResult.size)) {
            return
        }
        val item = allResult[itemPosition] as? MediaItemSuggestion ?: return
        // The comma-joined ids of all media serve as the query argument and as the INSTR ordering
        // key on the preview page.
        val allMediaIds = TextUtils.join(",", allIds)
        val imageLoadParams =
            ImageLoadParams.Builder().setKey_2(item.suggestionMediaIds.toLong())
                .setFilePath_2(item.suggestionIcon)
                .setTargetSize_2(ThumbConfig.get().sMicroTargetSize)
                .setInitPosition_2(firstValidPosition)
                .setMimeType_2(item.mimeType)
                .setFileLength_2(item.fileSize)
                .setCreateTime_2(item.createTime)
                .setLocation_2(item.location).build()

        // Runs 300 ms later on the view model; the action mode is finished at the end of this
        // method, before the block runs, and the block works on the captured lists.
        viewModel.postDelayed({
            if (BaseBuildUtil.isSupportSystemShare()) {
                val firstSelectIndex = checkedItems.first()
                // Without trimming, the nearby list runs from startPos to endPos inclusive: from
                // headCount to the last index of allResult. Only entries that are
                // MediaItemSuggestion become nearby items.
                var startPos = headCount
                var endPos = allResult.size - 1
                // with many items, only the items around the first selected one are shared as nearby items
                if (allIds.size > 201) {
                    // Keeps a window of about 201 entries around the first selected index. With
                    // headCount 1 and 400 entries, index 50 gives 1..201, index 200 gives
                    // 100..300, and index 380 gives 199..399.
                    startPos = max(headCount, firstSelectIndex - 100)
                    endPos = min(allResult.size - 1, firstSelectIndex + 100)
                    if (startPos == headCount) {
                        endPos = startPos + 200
                    } else if (endPos == allResult.size - 1) {
                        startPos = max(headCount, endPos - 200)
                    }
                }
                // The first selected index measured from the start of the nearby window.
                val firstValidPosInList = firstSelectIndex - startPos
                var shareItems = arrayListOf<ShareItem>()
                var nearShareItems = arrayListOf<ShareItem>()
                var shareNum = 0
                checkedItems.forEach {
                    val content = allResult[it]
                    if (content is MediaItemSuggestion) {
                        if (content.isBurst || content.isTimeBurst())
                            // A burst counts as its burstCount, so one burst of 5 plus two normal
                            // items gives shareNum 7.
                            shareNum += content.burstCount
                        else
                            shareNum++
                        val original = if (MediaFile.isImageFileType(
                                MediaFile.getFileType(content.suggestionIcon).fileType
                            )
                        ) null else content.suggestionIcon
                        shareItems.add(
                            ShareItem(
                                content.suggestionIcon,
                                original,
                                false,
                                content.mediaWidth,
                                content.mediaHeight,
                                content.duration,
                                content.mimeType
                            )
                        )
                    }
                }
                // Only media entries inside the window become nearby items, so headers inside the
                // range are skipped.
                for (i in startPos..endPos) {
                    val content = allResult[i]
                    if (content is MediaItemSuggestion) {
                        val original = if (MediaFile.isImageFileType(
                                MediaFile.getFileType(content.suggestionIcon).fileType
                            )
                        ) null else content.suggestionIcon
                        nearShareItems.add(
                            ShareItem(
                                content.suggestionIcon,
                                original,
                                false,
                                content.mediaWidth,
                                content.mediaHeight,
                                content.duration,
                                content.mimeType
                            )
                        )
                    }
                }

                IntentUtil.startSystemShareActivity(
                    fragment,
                    shareItems,
                    nearShareItems,
                    firstValidPosInList,
                    shareNum
                )
            } else {
                // Without system share, opens the preview-select page, which queries the media
                // table for the joined ids.
                IntentUtil.gotoPreviewSelectPage(
                    fragment,
                    GalleryContract.Media.URI,
                    firstValidPosition,
                    checkedItems.size,
                    "(sha1 NOT NULL AND alias_hidden = 0 AND alias_rubbish = 0 AND localGroupId != -1000) AND (_id IN (?))",
                    arrayOf(allMediaIds),
                    String.format("INSTR %s", allMediaIds),
                    imageLoadParams,
                    selectedIds,
                    adjustPositions
                )
            }

        }, 300L)
        // Finishes the mode at once; the delayed share or preview block still runs afterwards.
        mode?.finish()
    }

    /**
     * Colors the split action bar's children and the action context bar: transparent when
     * HyperMaterial is enabled for the activity, otherwise the search page background. The
     * navigation bar always gets the page background.
     */
    private fun resetActionModeBarColor() {
        DefaultLogger.w("SearchResultMultiChoiceHelper", "resetActionModeBarColor")
        var activity = fragment.activity ?: return
        var window = activity.window ?: return
        val decorView = window.decorView ?: return
        val isMiuixEnable =
            HyperMaterialUtils.isEnable() && HyperMaterialUtils.isFeatureEnable(activity)
        // The bar views are looked up when the posted block runs on the decor view, not at call
        // time.
        decorView.post {
            val backgroundColor = ContextCompat.getColor(
                activity,
                R.color.search_page_background
            )
            val splitActionBar = decorView.findViewById<View>(R.id.split_action_bar)
            if (splitActionBar is ViewGroup) {
                val childCount = splitActionBar.childCount
                for (i in 0 until childCount) {
                    splitActionBar.getChildAt(i)
                        .setBackgroundColor(if (isMiuixEnable) Color.TRANSPARENT else backgroundColor)
                }
            }
            val actionContextBar = decorView.findViewById<View>(R.id.action_context_bar)
            actionContextBar?.setBackgroundColor(if (isMiuixEnable) Color.TRANSPARENT else backgroundColor)
            // The window is read again inside the posted block rather than reusing the captured
            // one.
            window = activity.window
            window?.navigationBarColor = backgroundColor
        }
    }

    /**
     * Refreshes the indicators of attached SearchResultMediaView children only; other views are
     * skipped.
     */
    private fun refreshMediaView(mediaContent: GalleryRecyclerView) {
        val childCount: Int = mediaContent.childCount
        for (i in 0 until childCount) {
            val view = mediaContent.getChildAt(i)
            if (view is SearchResultMediaView) {
                view.refreshIndicator()
            }
        }
    }

    /**
     * The menu is enabled only while at least one item is checked, and the full checked position
     * list replaces the view model's selection.
     */
    private fun dealItemCheckedStateChange() {
        val wrapper = mEditableListViewWrapper ?: return
        val count = wrapper.checkedItemCount
        ensureActionMenuEnable(count > 0)
        val checkedItems = wrapper.checkedPositions
        viewModel.notifyItemCheckedStateChange(checkedItems)
        DefaultLogger.w("SearchResultMultiChoiceHelper", "onItemCheckedStateChanged count:$count")
    }

    /**
     * Clears the action bar background only when HyperMaterial is enabled for the app context;
     * otherwise the bar is left unchanged.
     */
    private fun refreshActionBar() {
        val activity = (fragment.activity ?: return) as? AppCompatActivity ?: return
        if (HyperMaterialUtils.isEnable() && HyperMaterialUtils.isFeatureEnable(
                GalleryApp.sGetAndroidContext()
            )
        ) {
            activity.appCompatActionBar?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    /**
     * Enables or disables the four actions together; nothing happens when no action mode is
     * active.
     */
    fun ensureActionMenuEnable(enable: Boolean) {
        val actionMode = mActionMode ?: return
        actionMode.menu.findItem(R.id.action_send).isEnabled = enable
        actionMode.menu.findItem(R.id.action_produce).isEnabled = enable
        actionMode.menu.findItem(R.id.add_to_album).isEnabled = enable
        actionMode.menu.findItem(R.id.delete).isEnabled = enable
    }

    companion object
}
