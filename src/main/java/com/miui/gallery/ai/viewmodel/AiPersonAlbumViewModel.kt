/*
 * Loads the person albums to show, orders them so people without an AI image come first, and
 * publishes them through StateFlows together with the selected position. loadAlbumList fills the
 * list off the main thread, and both selectItem members read or write the position against that
 * list. ensureCreateImageAlbum marks a person as having an AI image and re-sorts, which moves that
 * person toward the end.
 */
package com.miui.gallery.ai.viewmodel

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.ViewModel
import com.miui.gallery.ai.AiPersonAlbumDataHelper
import com.miui.gallery.ai.ext.launch
import com.miui.gallery.ai.utils.AiGalleryUtil
import com.miui.gallery.ai.utils.AiImageDBHelper
import com.miui.gallery.ai.utils.AiJumpGuideHelper
import com.miui.gallery.util.face.PeopleItem
import com.miui.gallery.util.logger.DefaultLogger
import java.util.ArrayList
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow

class AiPersonAlbumViewModel : ViewModel() {

    companion object {
        private const val TAG = "AiPersonAlbumViewModel"
    }

    /**
     * Null until the first load finishes, so observers can tell a list that is not yet loaded from
     * an empty result.
     */
    private val _peopleItemList = MutableStateFlow<List<PeopleItem>?>(null)
    val peopleItemList: SharedFlow<List<PeopleItem>?>
        get() = _peopleItemList

    private val _selectPosition = MutableStateFlow(-1)
    val selectPosition: SharedFlow<Int>
        get() = _selectPosition


    fun loadAlbumList(context: Context) {
        launch({
            withContext(Dispatchers.IO) {
                // Builds a fresh list on the IO dispatcher, skipping any item already present by
                // PeopleItem equality, then sorts and publishes it and logs the count and elapsed
                // milliseconds.
                mutableListOf<PeopleItem>().apply {
                    val startTime = System.currentTimeMillis()
                    AiImageDBHelper.queryPeopleImageList().also { faceRelationTable ->
                        // The minimum album size is left at its default value
                        AiPersonAlbumDataHelper.queryShownPersonAlbum(
                            context = context,
                            imageList = faceRelationTable
                        ).forEach {
                            if (!this.contains(it)) {
                                this.add(it)
                            }
                        }
                    }.also {
                        sortAndNotifyList(this)
                    }
                    DefaultLogger.d(TAG, "loadAlbumList:shown album list is ${this.size}, and query cost time is ${System.currentTimeMillis() - startTime}")
                }
            }
        })
    }

    /**
     * Collections.sort is stable, so each group keeps its incoming order; for example [A(ai), B,
     * C(ai), D] becomes [B, D, A, C]. A StateFlow value may be set from any thread, so
     * loadAlbumList can call this on the IO dispatcher.
     */
    fun sortAndNotifyList(list: List<PeopleItem>) {
        // Items that already have an AI image are moved to the end
        Collections.sort(list) { o1, o2 ->
            when {
                o1.isHasAiImage && !o2.isHasAiImage -> {
                    return@sort 1
                }
                !o1.isHasAiImage && o2.isHasAiImage -> {
                    return@sort -1
                }
                else -> {
                    return@sort 0
                }
            }
        }
        _peopleItemList.value = list
    }

    fun selectItem(position: Int) {
        launch({
            if (position != _selectPosition.value) {
                _selectPosition.emit(position)
            }
        })
    }

    fun getSelectPosition(): Int {
        return _selectPosition.value
    }



    val selectItem: PeopleItem?
        get() {

            val list = _peopleItemList.value
            // Returns null for a null or empty list and for any position outside the list,
            // including the initial -1.
            return if (list != null && list.size > 0 && _selectPosition.value >= 0 && _selectPosition.value < list.size) {
                list[_selectPosition.value]
            } else null
        }

    fun gotoSelectPhotoByManual(context: Context?){
        // The picker opens only when the context is an Activity and the guide-page jump returned
        // false.
        if (context is Activity && !AiJumpGuideHelper.getInstance().jumpToSelectGuidePage(context, "com.miui.gallery.action.AI_SELECT_PHOTO")) {
            AiGalleryUtil.goToPickerGallery(
                context,
                null,
                25,
                35,
                "com.miui.gallery.action.AI_SELECT_PHOTO",
                null
            )

        }
    }

    /**
     * Matches personId against each item's "serverId,localId"; for example, serverId 12 and
     * localId 5 give "12,5".
     */
    fun ensureCreateImageAlbum(personId: String) {
        if (TextUtils.isEmpty(personId)) {
            return
        }
        var isAdjust = false
        val itemList = _peopleItemList.value
        if (itemList != null && itemList.isNotEmpty()) {
            // A new list instance is sorted and published, so the list the flow holds is not
            // reordered in place. The PeopleItem objects are shared between the two lists, so the
            // flag change shows in both.
            val newItemList = ArrayList<PeopleItem>()
            newItemList.addAll(itemList)
            for (item in newItemList) {
                val itemId = TextUtils.join(",", arrayOf(item.serverId, item.localId))
                if (TextUtils.equals(personId, itemId)) {
                    if (!item.isHasAiImage) {
                        item.isHasAiImage = true
                        isAdjust = true
                    }
                    break
                }
            }
            // Re-sorts only when a flag actually changed, which places that person after everyone
            // still without an AI image.
            if (isAdjust) {
                sortAndNotifyList(newItemList)
            }
        }
    }
}
