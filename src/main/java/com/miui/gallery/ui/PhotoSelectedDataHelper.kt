/*
 * Keeps one process-wide photo selection that the preview page and its observers share. It
 * enforces a count cap and, depending on the picker type, either a minimum duration per slot or a
 * total video duration budget. Callers configure it through the WhenInit setters and
 * setLimitCount, seed it with addAllWhenInit, then add and remove items. Each add or remove
 * updates mSelectedMap, posts the delta to mChangeData, republishes the ordered keys to
 * mSelectedList and logs a tracking event. Set the picker type before the time-limit list and the
 * initial items, since both read it to fill or drain the free-slot queue.
 */
package com.miui.gallery.ui

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.miui.gallery.analytics.TrackController
import com.miui.gallery.model.BaseDataItem
import com.miui.gallery.picker.helper.BasePickItem
import com.miui.gallery.picker.helper.PickTrackUtil
import com.miui.gallery.picker.helper.PickViewModel
import com.miui.gallery.ui.photoPage.bars.data.DataProvider
import com.miui.gallery.util.BaseMiscUtil
import java.util.PriorityQueue

object PhotoSelectedDataHelper {
    /**
     * Insertion-ordered selection whose key order is what mSelectedList publishes. In type 1 each
     * value is the slot index the item occupies; in the other types it is -1.
     */
    private var mSelectedMap = LinkedHashMap<BasePickItem, Int>()
    private var mTimeLimitList = ArrayList<Int>()
    /**
     * Min-heap of free slot indices in type 1, so peek returns the lowest empty slot.
     */
    private val mPosQueue = PriorityQueue<Int>()
    /**
     * Any value of 0 or below means no count cap, since every check requires it to be positive.
     */
    private var mLimitCount = -1
    /**
     * Slot that the next type 1 add fills. When it is -1, isTimeAllowed rejects every type 1 item.
     */
    private var mCurrentPos = -1
    /**
     * Budget in type 2, compared against the summed durations of selected videos plus the
     * candidate.
     */
    private var mTotalDurationLimit: Long = -1L

    private var mIsFromPick: Boolean = false

    // 0: normal picking, 1: one item per time-limited slot, 2: total video duration limit
    private var mPickerType = 0

    val mSelectedList: MutableLiveData<List<BasePickItem>> by lazy {
        MutableLiveData()
    }

    val mChangeData: MutableLiveData<ChangeModel> by lazy {
        MutableLiveData()
    }

    fun isOnlyTakeOneWhenBurst(): Boolean {
        return if (mIsFromPick) PickViewModel.isBurstSingleChoice()
        else mPickerType == 1
    }

    fun setCurrentPosWhenInit(pos: Int) {
        mCurrentPos = pos
    }

    fun setTotalDuration(duration: Long) {
        mTotalDurationLimit = duration
    }

    /**
     * Stores the caller's list itself, not a copy, so unRegister later clears that same list. In
     * type 1 every index starts as a free slot, so call this after setPickerTypeWhenInit and
     * before addAllWhenInit.
     */
    fun setTimeLimitListWhenInit(timeLimitList: ArrayList<Int>) {
        mTimeLimitList = timeLimitList
        if (mPickerType == 1) {
            mPosQueue.clear()
            mPosQueue.addAll(timeLimitList.indices)
        }
    }

    fun setPickerTypeWhenInit(pickerType: Int) {
        mPickerType = pickerType
    }

    fun setIsFromPick(isFromPick: Boolean) {
        mIsFromPick = isFromPick
    }

    fun getIsFromPick(): Boolean {
        return mIsFromPick
    }

    fun addAllWhenInit(data: List<BasePickItem>) {
        mSelectedMap.clear()
        for (i in data.indices) {
            if (data[i] != null) {
                // In type 1 the list index is the slot, so a null entry leaves its slot free in
                // the queue. mCurrentPos is not moved here; setCurrentPosWhenInit sets it.
                if (mPickerType == 1) {
                    mSelectedMap[data[i]!!] = i
                    mPosQueue.remove(i)
                } else {
                    mSelectedMap[data[i]!!] = -1
                }
            }
        }
        mSelectedList.value = mSelectedMap.keys.toList()
    }

    fun isTimeAllowed(item: BasePickItem): Boolean {
        if (mPickerType == 1) {
            // The current slot's limit is compared with duration times 1000, and images pass any
            // slot. Example: with limits [3000, 5000] and mCurrentPos 0, a video of duration 4
            // gives 4000 >= 3000 and is allowed; at slot 1 it is refused.
            return mCurrentPos >= 0 && mCurrentPos < mTimeLimitList.size && (item.isImage
                || item.duration * 1000 >= mTimeLimitList[mCurrentPos])
        } else if (mPickerType == 2) {
            // Only videos already selected count toward the total. Example: with a limit of 60 and
            // videos of 20 and 25 selected, a 10 passes (55) and a 20 fails (65).
            var currentDuration = 0L
            for (it in mSelectedMap.keys) {
                if (!it.isImage) {
                    currentDuration += it.duration
                }
            }
            return item.isImage || currentDuration + item.duration <= mTotalDurationLimit
        }
        return true
    }

    fun isCheckBoxNeedEnabled(item: BaseDataItem): Boolean {
        if (mPickerType == 0) return true
        // contain looks items up by map key, so a freshly built item matches a selected one only
        // through BasePickItem's equality.
        val pickItem = genPickItem(item)
        // A selected item stays enabled so it can still be unchecked. An unselected one is
        // disabled once the cap is reached or the duration check fails.
        return if (!contain(pickItem)) {
            if (mLimitCount > 0 && mSelectedMap.size >= mLimitCount) {
                return false
            }
            isTimeAllowed(pickItem)
        } else {
            true
        }
    }

    fun add(item: BasePickItem) {
        if (contain(item)) return
        if (mLimitCount > 0) {
            if (mSelectedMap.size >= mLimitCount) return
        }

        // Example: with free slots {0,1,2} and mCurrentPos 0, adding fills slot 0, leaves {1,2}
        // and moves mCurrentPos to 1.
        if (mPickerType == 1) {
            if (!isTimeAllowed(item)) return
            mSelectedMap[item] = mCurrentPos
            mPosQueue.remove(mCurrentPos)
            mCurrentPos = mPosQueue.peek() ?: -1
        } else if (mPickerType == 0) {
            mSelectedMap[item] = -1
        } else if (mPickerType == 2) {
            if (!isTimeAllowed(item)) return
            mSelectedMap[item] = -1
        }

        // Observers of mChangeData get the delta before mSelectedList publishes the full list.
        mChangeData.value = ChangeModel(1, arrayListOf(item))
        mSelectedList.value = mSelectedMap.keys.toList()

        track(true)
    }

    fun add(items: List<BasePickItem>) {
        // Batch entries would get no slot, so batch changes are refused in type 1.
        if (mPickerType == 1) return
        if (!BaseMiscUtil.isValid(items)) return
        // Only the first item is checked for membership.
        if (contain(items[0])) return
        // All-or-nothing: if the whole batch would pass the cap, none of it is added. The single
        // add instead stops at the cap.
        if (mLimitCount > 0) {
            if (mSelectedMap.size + items.size > mLimitCount) return
        }
        for (i in items.indices) {
            mSelectedMap[items[i]] = -1
        }

        mChangeData.value = ChangeModel(1, items)
        mSelectedList.value = mSelectedMap.keys.toList()

        track(true)
    }

    fun setLimitCount(limit: Int) {
        mLimitCount = limit
    }

    fun remove(item: BasePickItem) {
        if (mSelectedMap.isEmpty()) return
        if (!contain(item)) return

        // The change is posted while the item is still in mSelectedMap, so those observers see the
        // selection as it was before removal.
        mChangeData.value = ChangeModel(0, arrayListOf(item))
        val pos = mSelectedMap.remove(item)
        // The freed slot returns to the queue and becomes mCurrentPos, so the next add refills it
        // even when a lower slot is also free.
        if (mPickerType == 1) {
            mPosQueue.add(pos)
            mCurrentPos = pos!!
        }
        mSelectedList.value = mSelectedMap.keys.toList()

        track(false)
    }

    fun remove(items: List<BasePickItem>) {
        if (mPickerType == 1) return
        if (!BaseMiscUtil.isValid(items)) return
        if (mSelectedMap.isEmpty()) return
        if (!contain(items[0])) return

        // As in the single remove, the delta is posted before the items leave the map.
        mChangeData.value = ChangeModel(0, items)
        for (i in items.indices) {
            mSelectedMap.remove(items[i])
        }
        mSelectedList.value = mSelectedMap.keys.toList()

        track(false)
    }

    fun getSize(): Int {
        return mSelectedMap.size
    }

    fun getLimitCount(): Int {
        return mLimitCount
    }

    fun isUpToLimit(): Boolean {
        return mLimitCount > 0 && getSize() >= mLimitCount
    }

    fun contain(item: BasePickItem): Boolean {
        return mSelectedMap.containsKey(item)
    }

    fun register(owner: LifecycleOwner, observer: Observer<in List<BasePickItem>>) {
        mSelectedList.observe(owner, observer)
    }

    /**
     * Picker type, free-slot queue, mCurrentPos and the from-pick flag are left untouched.
     */
    fun unRegister(observer: Observer<in List<BasePickItem>>) {
        mSelectedList.removeObserver(observer)
        mSelectedMap.clear()
        mTimeLimitList.clear()
        mSelectedList.value = null
        mLimitCount = -1
    }

    fun registerDataChange(owner: LifecycleOwner, observer: Observer<in ChangeModel>) {
        mChangeData.observe(owner, observer)
    }

    fun unRegisterDataChange(observer: Observer<in ChangeModel>) {
        mChangeData.removeObserver(observer)
        mChangeData.value = null
    }

    /**
     * status is true for an add and false for a remove.
     */
    fun track(status: Boolean) {
        val trackMap = HashMap<String, Any>().apply {
            put("tip", "403.88.2.1.23631")
            put("page_type", "multiple_choice_preview")
        }
        TrackController.trackClick(trackMap)
        PickTrackUtil.trackPhotoSelectedClick(status)
    }

    // changeType: 1 for added items, 0 for removed items
    data class ChangeModel(val changeType: Int, val changeKeys: List<BasePickItem>)

    fun onSaveInstanceState(outState: Bundle, viewModelData: DataProvider.ViewModelData) {
        /**
         * The list is copied, so a later unRegister clearing mTimeLimitList does not empty the
         * saved one.
         */
        val currentTimeLimitList = ArrayList<Int>(mTimeLimitList)
        outState.run {
            putInt("com.miui.gallery.ui.PhotoSelectedDataHelper.limit_count", mLimitCount)
            putBoolean("com.miui.gallery.ui.PhotoSelectedDataHelper.is_from_pick", mIsFromPick)
            viewModelData.run {
                setSelectedMap(mSelectedMap)
                timeLimitList = currentTimeLimitList
            }
            putInt("com.miui.gallery.ui.PhotoSelectedDataHelper.picker_type", mPickerType)
        }
    }

    fun restoreInstanceState(savedInstanceState: Bundle, viewModelData: DataProvider.ViewModelData) {
        savedInstanceState.run {
            mPickerType =
                getInt("com.miui.gallery.ui.PhotoSelectedDataHelper.picker_type", 0)
            // Bundle.getInt returns 0 when the key is absent, which the checks treat as no cap.
            mLimitCount = getInt("com.miui.gallery.ui.PhotoSelectedDataHelper.limit_count")
            mIsFromPick = getBoolean("com.miui.gallery.ui.PhotoSelectedDataHelper.is_from_pick")

            val keys = viewModelData.getmSelectedMap().keys.toList()
            val values = viewModelData.getmSelectedMap().values.toList()
            mSelectedMap = LinkedHashMap<BasePickItem, Int>()
            // Keys and values are paired by iteration order. If their counts differ, the selection
            // is restored empty.
            if (keys.size == values.size) {
                for (i in keys.indices) {
                    mSelectedMap[keys[i]] = values[i]
                }
            }

            mTimeLimitList = viewModelData.timeLimitList
            mSelectedList.value = mSelectedMap.keys.toList()

            // Free slots are rebuilt as all indices minus those held by selected items. The -1
            // values of the other types remove nothing. mCurrentPos is not restored here.
            mPosQueue.clear()
            mPosQueue.addAll(mTimeLimitList.indices)
            for (entry in mSelectedMap) {
                val removePos = entry.value
                mPosQueue.remove(removePos)
            }
        }
    }

    /**
     * Builds a new BasePickItem from the data item's key, duration as Long, display path, download
     * URI, file size and MIME type.
     */
    fun genPickItem(item: BaseDataItem): BasePickItem {
        return BasePickItem(
            item.key, item.duration.toLong(), item.pathDisplayBetter, item.downloadUri,
            item.displayBetterFileSize, item.mimeType
        )
    }
}
