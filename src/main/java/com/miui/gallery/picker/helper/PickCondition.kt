/*
 * Defines checks that a picker runs before adding or removing an item, each returning a PickHint
 * where SUCCESS permits the action. The per-slot duration check keeps no state, while the
 * total-time and total-count checks keep running totals. A caller must update those totals through
 * addItem and removeItem after each change and reset them through clear. checkCondition only reads
 * the totals, so checking and updating are separate steps.
 */
package com.miui.gallery.picker.helper

/**
 * 判断选择项是否符合条件
 */
sealed class PickCondition{
    open fun clear(){}

    /**
    * 在添加或删除单项前先检查添加或删除后是否会影响此项,同时检查之前该此项是否也造成了影响
    * @param item PickItem里的数据项
    * @param position item在pickInput里的索引位置
    * @see PickHint
    */
    abstract fun checkCondition(item: BasePickItem, position: Int): PickHint

    /**
     * item 被添加后在此更新 PickCondition
     */
    open fun addItem(item: BasePickItem){}

    /**
     * item 被删除后在此更新 PickCondition
     */
    open fun removeItem(item: BasePickItem){}

    enum class PickHint{
        SUCCESS,// 可以进行这此动作
        REPEATED_ADD,// 不能添加相同的项
        EXCEED_ITEM_DURATION_LIMIT,// 视频时长不符合单项时长限制
        EXCEED_TOTAL_DURATION_LIMIT,// 总时长超过限制
        EXCEED_TOTAL_COUNT_LIMIT// 总选择项超过数量限制
    }

    /**
     * Each entry is a minimum for the item at the same pick position, compared against the item's
     * duration times 1000.
     */
    class ItemDurationLimitCondition(private val mLimitList: ArrayList<Int>) : PickCondition() {
        override fun checkCondition(item: BasePickItem, pickInputPosition: Int): PickHint {
            // Positions outside the list, including negative ones, always pass.
            if (pickInputPosition in 0 until mLimitList.size) {
                // Example: duration 3 and limit 5000 give 3000 < 5000, so the item is rejected;
                // images always pass.
                if (!item.isImage() && (item.duration * 1000 < mLimitList[pickInputPosition])) {
                    return PickHint.EXCEED_ITEM_DURATION_LIMIT
                }
            }
            return PickHint.SUCCESS
        }
    }

    class TotalTimeLimitCondition(private val mTotalTimeLimit: Long, private var mTotalTime: Long) : PickCondition() {

        override fun checkCondition(item: BasePickItem, pickInputPosition: Int): PickHint {
            if(!item.isImage()) {
                // Reaching the limit exactly passes: limit 60, total 50 and duration 10 give
                // SUCCESS.
                if (item.duration + mTotalTime > mTotalTimeLimit) {
                    return PickHint.EXCEED_TOTAL_DURATION_LIMIT
                }
            }
            return PickHint.SUCCESS
        }

        override fun addItem(item: BasePickItem) {
            super.addItem(item)
            // The check skips only images, but the total grows only for items where isVideo is
            // true.
            if(item.isVideo()) {
                mTotalTime += item.duration
            }
        }

        override fun removeItem(item: BasePickItem) {
            super.removeItem(item)
            if(item.isVideo()) {
                mTotalTime -= item.duration
            }
        }

        /**
         * Resets to zero, not to the starting total given to the constructor.
         */
        override fun clear() {
            mTotalTime = 0
        }
    }

    class TotalCountLimitCondition(private val mCapacity: Int, private var mCount: Int) : PickCondition() {

        override fun checkCondition(item: BasePickItem, pickInputPosition: Int): PickHint {
            // The item is ignored; with capacity 9 and count 9 the result is
            // EXCEED_TOTAL_COUNT_LIMIT.
            return if (mCount >= mCapacity) PickHint.EXCEED_TOTAL_COUNT_LIMIT else PickHint.SUCCESS
        }

        override fun addItem(item: BasePickItem) {
            super.addItem(item)
            ++mCount
        }

        override fun removeItem(item: BasePickItem) {
            super.removeItem(item)
            --mCount
        }

        override fun clear() {
            mCount = 0
        }
    }
}
