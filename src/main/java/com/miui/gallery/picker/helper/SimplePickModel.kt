/*
 * Keeps the picked items of a multi-select picker in a LinkedHashSet, so order follows the order
 * items were added and each item appears once. On creation the set is reloaded from a
 * SavedStateHandle bundle. The handle is then given a provider that writes the set back, so the
 * selection survives recreation. pick and unpick route every change through checkCondition,
 * addItem and removeItem, each of which calls the PickModel base first. There are no positional
 * slots: the focus position is always -1 and removals return -1.
 */
package com.miui.gallery.picker.helper

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import java.util.LinkedHashSet

/**
 * 最简单的PickerModel，按选择顺序保存结果
 *
 * 任何条目可多选
 */
class SimplePickModel(savedStateHandle: SavedStateHandle) : PickModel() {
    /**
     * BasePickItem equality decides duplicates; insertion order is what getResultList, the saved
     * state and saveResult all see.
     */
    private val mResults = LinkedHashSet<BasePickItem>()

    init {
        // A missing bundle or list leaves the set empty.
        savedStateHandle.get<Bundle>(PICKER_MODEL_SAVED_STATE)?.also { savedState ->
            savedState.getParcelableArrayList<BasePickItem>(INTERNAL_SIMPLE_PICKER_RESULT)
                ?.also {
                    mResults.addAll(it)
                }
        }
        setSavedStateProvider(savedStateHandle)
    }

    fun setSavedStateProvider(handle: SavedStateHandle) {
        // The lambda builds a new bundle each time the handle saves, so it holds the selection as
        // of that moment, under the key init reads.
        handle.setSavedStateProvider(PICKER_MODEL_SAVED_STATE) { buildSavedState(this) }
    }

    private fun buildSavedState(instance: SimplePickModel): Bundle {
        return Bundle().apply {
            putParcelableArrayList(
                INTERNAL_SIMPLE_PICKER_RESULT,
                ArrayList(instance.mResults)
            )
        }
    }

    override fun getFocusPos(): Int {
        // No positional focus exists here; setFocusPos likewise ignores its argument.
        return -1
    }

    override fun setFocusPos(pos: Int) {}

    override fun count(): Int {
        return mResults.size
    }

    override fun getResultList(): List<BasePickItem> {
        // A copy, so callers cannot change the selection through the returned list.
        return ArrayList(mResults)
    }

    override fun contains(item: BasePickItem): Boolean {
        return mResults.contains(item)
    }

    override fun addItem(item: BasePickItem, position: Int) {
        super.addItem(item, position)
        mResults.add(item)
    }

    override fun removeItem(item: BasePickItem, position: Int): Int {
        super.removeItem(item, position)
        mResults.remove(item)
        // Always -1, whether or not the item was present.
        return -1
    }

    override fun checkCondition(item: BasePickItem, position: Int): PickCondition.PickHint {
        // Already-picked items are rejected before the base conditions are consulted.
        return if (mResults.contains(item)) {
            PickCondition.PickHint.REPEATED_ADD
        } else {
            super.checkCondition(item, position)
        }
    }

    override fun pick(item: BasePickItem): PickResult {
        // Position -1 is passed because this model has no slots.
        val hint = checkCondition(item, -1)
        return if (hint == PickCondition.PickHint.SUCCESS) {
            addItem(item, -1)
            PickResult(true, hint)
        } else {
            PickResult(false, hint)
        }
    }

    override fun pick(items: List<BasePickItem>): PickResult {
        // The hint with the largest ordinal is kept, starting from SUCCESS, while every passing
        // item is still added. E.g. [a, a] on an empty model: the first a is added, so the second
        // hits REPEATED_ADD and the result is true with whichever of the two hints has the larger
        // ordinal.
        var finalState = PickCondition.PickHint.SUCCESS
        var hasResult = false
        for (item in items) {
            val state = checkCondition(item, -1)
            if (finalState.ordinal < state.ordinal) {
                finalState = state
            }
            if (state == PickCondition.PickHint.SUCCESS) {
                addItem(item, -1)
                hasResult = true
            }
        }
        return PickResult(hasResult, finalState)
    }

    override fun unpick(item: BasePickItem): Boolean {
        if (!contains(item)) {
            return false
        }

        removeItem(item, -1)
        return true
    }

    override fun unpick(items: List<BasePickItem>): Boolean {
        // True if at least one listed item was removed; absent items are skipped.
        var hasResult = false
        for (item in items) {
            if (contains(item)) {
                removeItem(item, -1)
                hasResult = true
            }
        }
        return hasResult
    }

    override fun saveResult(): Bundle {
        val result = Bundle()
        // The result carries the ordered items and, under a second key, their ids as strings.
        result.putParcelableArrayList(
            INTERNAL_SIMPLE_PICKER_RESULT,
            ArrayList(mResults)
        )
        // 同时返回所选条目的id集合
        val updatedList = HashSet<String>(mResults.size)
        // A HashSet drops the pick order, and items whose ids print the same collapse into one
        // entry.
        mResults.forEach {
            updatedList.add(it.id.toString())
        }
        result.putSerializable(INTERNAL_KEY_UPDATED_SELECTION, updatedList)
        return result
    }

    override fun clear() {
        // Base state is cleared first, then the set.
        super.clear()
        mResults.clear()
    }

    override fun toString(): String {
        return mResults.toString()
    }

    companion object {
        /**
         * Qualified with the class name so it differs from TemplatePickModel's key; a provider
         * registered under a key already used on the same handle replaces the earlier one.
         */
        private const val PICKER_MODEL_SAVED_STATE =
            "com.miui.gallery.picker.helper.SimplePickModel.saved_state"
        private const val INTERNAL_SIMPLE_PICKER_RESULT = "internal_simple_picker_result"
        private const val INTERNAL_KEY_UPDATED_SELECTION = "internal_key_updated_selection"
    }
}
