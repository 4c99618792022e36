/*
 * Base for pick models. Subclasses keep the picked items and the focus slot, while this class
 * keeps a list of pick conditions. It forwards every add, remove and clear to each condition so
 * their state follows the picks. Subclasses that override addItem, removeItem or clear must call
 * super to keep the conditions in step.
 */
package com.miui.gallery.picker.helper

import android.os.Bundle

abstract class PickModel {

    /**
     * Conditions are kept in registration order; adding the same one twice means it is notified
     * twice.
     */
    private val mPickConditions: ArrayList<PickCondition> = ArrayList()

    abstract fun count(): Int

    abstract fun getFocusPos(): Int

    abstract fun setFocusPos(pos: Int)

    abstract fun contains(item: BasePickItem): Boolean

    abstract fun pick(item: BasePickItem): PickResult

    abstract fun pick(item: List<BasePickItem>): PickResult

    abstract fun unpick(item: BasePickItem): Boolean

    abstract fun unpick(items: List<BasePickItem>): Boolean

    abstract fun getResultList(): List<BasePickItem>

    abstract fun saveResult(): Bundle

    fun addPickCondition(pickCondition: PickCondition) {
        mPickConditions.add(pickCondition)
    }

    open fun addItem(item: BasePickItem, position: Int) {
        for (condition: PickCondition in mPickConditions) {
            condition.addItem(item)
        }
    }

    /**
     * After every condition has dropped the item, this base version always returns -1.
     */
    open fun removeItem(item: BasePickItem, position: Int): Int {
        for (condition: PickCondition in mPickConditions) {
            condition.removeItem(item)
        }
        return -1
    }

    open fun clear() {
        for (condition: PickCondition in mPickConditions) {
            condition.clear()
        }
    }

    /**
     * Conditions are asked in the order they were added, and the first non-SUCCESS hint is
     * returned at once. For example, with conditions A and B, if A fails then B is never asked.
     * With no conditions the loop is skipped and SUCCESS is returned.
     */
    open fun checkCondition(toAdd: BasePickItem, position: Int): PickCondition.PickHint {
        var hint = PickCondition.PickHint.SUCCESS
        for (condition: PickCondition in mPickConditions) {
            hint = condition.checkCondition(toAdd, position)
            if (hint != PickCondition.PickHint.SUCCESS) {
                return hint
            }
        }
        return hint
    }

    companion object {}
}

/** The picks in order; the models give them through getResultList. */
val PickModel.resultList: List<BasePickItem>
    get() = getResultList()

/** The slot that the next pick fills, through the model's getFocusPos and setFocusPos. */
var PickModel.focusPos: Int
    get() = getFocusPos()
    set(value) = setFocusPos(value)
