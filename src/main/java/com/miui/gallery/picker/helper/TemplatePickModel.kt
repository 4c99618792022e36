/*
 * Places picked items into a fixed number of numbered slots, 0 to capacity minus one, mapping each
 * item to its slot. Free slots sit in a min-heap. The focus position names the slot the next pick
 * fills: after a pick it moves to the lowest free slot, and after a single unpick it moves to the
 * slot just freed. The slot map and focus are restored from a SavedStateHandle bundle in init, and
 * a provider registered there writes them back. Every change goes through checkCondition, addItem
 * and removeItem, each calling the PickModel base first.
 */
package com.miui.gallery.picker.helper

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import java.util.PriorityQueue
import java.util.stream.Collectors
import java.util.stream.IntStream

/**
 * 采用Map形式保存多选结果（条目 -> 位置）
 *
 * 空位按顺序存放在PriorityQueue中，可通过setFocusPos自定义当前选择的位置
 */
class TemplatePickModel(
    private val capacity: Int,
    savedStateHandle: SavedStateHandle
) : PickModel() {
    /**
     * Item to slot index; getResultList places each item at this index.
     */
    private val mSelectedMap = HashMap<BasePickItem, Int>()
    /**
     * Free slots, kept so that peek returns the lowest one.
     */
    private val mPosQue = PriorityQueue<Int>()

    /**
     * Slot the next pick fills, or Int.MAX_VALUE when there is no free slot.
     */
    private var mCurrentPos: Int

    init {
        // Every slot starts free, e.g. capacity 3 gives {0, 1, 2}; a capacity of 0 or less leaves
        // it empty, so focus falls to Int.MAX_VALUE.
        mPosQue.addAll(IntStream.range(0, capacity).boxed().collect(Collectors.toList()))

        val restoredState = savedStateHandle.get<Bundle>(PICKER_MODEL_SAVED_STATE)
        mCurrentPos = if (restoredState == null) {
            mPosQue.peek() ?: Int.MAX_VALUE
        } else {
            (restoredState.getSerializable(RESTORE_VIDEO_EDITOR) as HashMap<BasePickItem, Int>?)?.also { savedMap ->
                mSelectedMap.putAll(savedMap)
                // Restored slots are taken out of the free heap. E.g. capacity 3 with a saved map
                // {x: 1} and no saved focus leaves {0, 2} free and focus 0.
                savedMap.values.forEach {
                    mPosQue.remove(it)
                }
            }
            (restoredState.get(INTERNAL_VIDEO_EDITOR_CURRENT) as Int?)
                ?: mPosQue.peek() ?: Int.MAX_VALUE
        }

        setSavedStateProvider(savedStateHandle)
    }

    private fun setSavedStateProvider(savedStateHandle: SavedStateHandle) {
        savedStateHandle.setSavedStateProvider(PICKER_MODEL_SAVED_STATE) { buildSavedState(this) }
    }

    private fun buildSavedState(instance: TemplatePickModel): Bundle {
        return Bundle().apply {
            // Copies the map so the saved bundle does not follow later picks; the focus is saved
            // with it.
            putSerializable(RESTORE_VIDEO_EDITOR, HashMap<BasePickItem, Int>(instance.mSelectedMap))
            putInt(INTERNAL_VIDEO_EDITOR_CURRENT, instance.mCurrentPos)
        }
    }

    override fun count(): Int {
        return mSelectedMap.size
    }

    override fun getResultList(): List<BasePickItem> {
        // Empty slots stay null despite the cast, and every stored slot must be below capacity or
        // indexing throws. E.g. capacity 3 with {a: 2} gives [null, null, a].
        val arr = arrayOfNulls<BasePickItem>(capacity)
        for ((key, value) in mSelectedMap) {
            arr[value] = key
        }
        return arr.toList() as List<BasePickItem>
    }

    override fun getFocusPos(): Int {
        return mCurrentPos
    }

    override fun setFocusPos(pos: Int) {
        // Not range-checked; the next pick stores the item at exactly this slot.
        mCurrentPos = pos
    }

    override fun contains(item: BasePickItem): Boolean {
        return mSelectedMap.containsKey(item)
    }

    override fun addItem(item: BasePickItem, position: Int) {
        super.addItem(item, position)
        mSelectedMap[item] = position
        // Removing a slot that is not in the heap leaves the heap unchanged.
        mPosQue.remove(position)
    }

    override fun removeItem(item: BasePickItem, position: Int): Int {
        super.removeItem(item, position)
        // The item's own slot is freed, not the position argument, which goes only to the base.
        val index = mSelectedMap.remove(item)
        return if (index != null) {
            mPosQue.add(index)
            index
        } else {
            -1
        }
    }

    override fun checkCondition(item: BasePickItem, position: Int): PickCondition.PickHint {
        return if (contains(item)) {
            PickCondition.PickHint.REPEATED_ADD
        } else {
            super.checkCondition(item, position)
        }
    }

    override fun pick(item: BasePickItem): PickResult {
        // The item goes to the focus slot, then focus moves to the lowest free slot rather than
        // the next higher one. E.g. capacity 4 with 0 and 2 filled and focus set to 3: the item
        // lands at 3 and focus becomes 1.
        val hint = checkCondition(item, mCurrentPos)
        return if (hint == PickCondition.PickHint.SUCCESS) {
            addItem(item, mCurrentPos)
            mCurrentPos = mPosQue.peek() ?: Int.MAX_VALUE
            PickResult(true, hint)
        } else {
            PickResult(false, hint)
        }
    }

    override fun pick(items: List<BasePickItem>): PickResult {
        var finalState = PickCondition.PickHint.SUCCESS
        var hasResult = false
        for (item in items) {
            // Each passing item fills the current focus, which moves before the next item is
            // checked; failing items leave it in place, and the largest-ordinal hint is returned.
            val state = checkCondition(item, mCurrentPos)
            if (finalState.ordinal < state.ordinal) {
                finalState = state
            }
            if (state == PickCondition.PickHint.SUCCESS) {
                addItem(item, mCurrentPos)
                hasResult = true
                mCurrentPos = mPosQue.peek() ?: Int.MAX_VALUE
            }
        }
        return PickResult(hasResult, finalState)
    }

    override fun unpick(item: BasePickItem): Boolean {
        if (!contains(item)) {
            return false
        }

        // contains was checked, so removeItem returns the freed slot and focus jumps there for the
        // next pick to refill.
        mCurrentPos = removeItem(item, -1)
        return true
    }

    override fun unpick(items: List<BasePickItem>): Boolean {
        var hasResult = false
        for (item in items) {
            if (contains(item)) {
                removeItem(item, -1)
                hasResult = true
            }
        }
        // Focus moves only when something was freed, and then to the lowest free slot, which may
        // lie below every removed one.
        if (hasResult) {
            mCurrentPos = mPosQue.peek() ?: Int.MAX_VALUE
        }
        return hasResult
    }

    override fun clear() {
        super.clear()
        // Occupied slots go back into the heap before the map is cleared, since clearing first
        // would lose them; focus then becomes the lowest slot.
        mPosQue.addAll(mSelectedMap.values)
        mCurrentPos = mPosQue.peek() ?: Int.MAX_VALUE
        mSelectedMap.clear()
    }

    override fun saveResult(): Bundle {
        val result = Bundle()
        // Only the slot map is returned; the focus is not part of the result.
        result.putSerializable(RESTORE_VIDEO_EDITOR, HashMap<BasePickItem, Int>(mSelectedMap))
        return result
    }

    companion object {
        private const val PICKER_MODEL_SAVED_STATE =
            "com.miui.gallery.picker.helper.TemplatePickModel.saved_state"
        /**
         * The same key serves both the saved state and saveResult's bundle.
         */
        private const val RESTORE_VIDEO_EDITOR = "internal_video_editor_picker_result"
        private const val INTERNAL_VIDEO_EDITOR_CURRENT = "video_editor_picker_current_position"
    }
}
