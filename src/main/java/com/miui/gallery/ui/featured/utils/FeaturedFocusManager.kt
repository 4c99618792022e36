/*
 * Decides which featured-list cards get focus and which get visible or invisible exposure
 * callbacks, by comparing each attached RecyclerView child's global visible rectangle with the
 * visible rectangle of the enclosing nested scroll view. Both paths use the same full-visibility
 * test: the item rect must lie inside the container rect, and its visible height must reach its
 * height minus the header height, while the today-of-year type gets a 220-pixel allowance instead
 * of the header deduction. One holder is tracked in mCurrentFocusedItem, which removeItemFocus
 * releases.
 */
package com.miui.gallery.ui.featured.utils

import android.graphics.Rect
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.miui.gallery.R
import com.miui.gallery.ui.featured.base.BaseViewHolder
import com.miui.gallery.ui.featured.type.MultiItemType
import com.miui.gallery.ui.featured.view.FeaturedNestedScrollView
import com.miui.gallery.util.FragmentJumpUtil
import com.miui.gallery.util.ResourceUtils
import com.miui.gallery.util.logger.DefaultLogger
import com.miui.gallery.widget.recyclerview.GalleryRecyclerView

/**
 * 管理精选页item的焦点和曝光
 */
class FeaturedFocusManager(activity: FragmentActivity) {

    var activity: FragmentActivity = activity
    /**
     * The holder that last received onGainFocus; handleItemFocus checks it to detect a same-type
     * item, and removeItemFocus calls onLoseFocus on it without clearing the reference.
     */
    var mCurrentFocusedItem: BaseViewHolder<*>? = null
    /**
     * Header height in pixels, subtracted from each non-today-of-year item's height and, in NC
     * mode, added to the item's top before the containment check.
     */
    var mItemHeadHeight =
        ResourceUtils.getDimentionPixelsSize(R.dimen.featured_type_item_layout_height)

    /**
     * 处理焦点滑动到某个item
     */
    fun handleItemFocus(
        featuredNestedScrollView: FeaturedNestedScrollView,
        recyclerView: GalleryRecyclerView
    ) {

        // In NC mode the container's top is lowered by the head height from FeaturedUiUtils, so
        // items under that header are not counted as fully shown.
        val ncMode = FragmentJumpUtil.isNCMode(activity)

        val rect = Rect()
        featuredNestedScrollView.getGlobalVisibleRect(rect)
        val resultRec = if (ncMode) {
            Rect(rect.left, rect.top + FeaturedUiUtils.getHeadHeight(activity), rect.right, rect.bottom)
        } else {
            rect
        }
        val childCount = recyclerView.childCount
        // Walks only the currently attached children in layout order and returns at the first
        // fully shown holder that takes focus.
        for (i in 0 until childCount) {
            val view = recyclerView.getChildAt(i)
            val viewHolder = recyclerView.getChildViewHolder(view)
            if (viewHolder is BaseViewHolder<*>) {
                if (viewHolder.isNeedRequestFocus()) {
                    val itemRect = Rect()
                    view.getGlobalVisibleRect(itemRect)
                    var visualHeight = view.height
                    //扣除单条item的头部
                    if (!isTodayOfYear(viewHolder.itemType())) {
                        // Example: a 600-pixel item with a 100-pixel header must show at least 500
                        // pixels.
                        visualHeight -= mItemHeadHeight
                    }
                    val resultItemRect = if (ncMode) {
                        Rect(itemRect.left, itemRect.top + mItemHeadHeight, itemRect.right, itemRect.bottom)
                    } else {
                        itemRect
                    }

                    //今日往年类型允许少露出220像素
                    val expandTopBottomHeight: Int =
                        if (isTodayOfYear(viewHolder.itemType())) 220 else 0
                    // For a today-of-year item 600 pixels tall, no header is subtracted and 220 is
                    // allowed, so 380 visible pixels are enough.
                    val isFullShow: Boolean =
                        kotlin.math.abs(resultItemRect.bottom - resultItemRect.top) >= visualHeight - expandTopBottomHeight

                    if (resultRec.contains(resultItemRect) && isFullShow) {
                        if (mCurrentFocusedItem != null) {
                            // When the previous holder still needs focus and has the same item
                            // type, focus moves to the new holder without calling onLoseFocus on
                            // the old one.
                            if (mCurrentFocusedItem!!.isNeedRequestFocus() && mCurrentFocusedItem!!.itemType() == viewHolder.itemType()){
                                mCurrentFocusedItem = viewHolder
                                viewHolder.onGainFocus()
                                DefaultLogger.e("FeaturedFragment", "same focused item return")
                                return
                            }
                        }
                        mCurrentFocusedItem?.onLoseFocus()
                        if (viewHolder.isNeedRequestFocus()) {
                            viewHolder.onGainFocus()
                            mCurrentFocusedItem = viewHolder
                            return
                        }
                    } else {
                        // Holders that need focus but are not fully shown are told to lose focus,
                        // whether or not they held it.
                        viewHolder.onLoseFocus()
                    }
                }
            }
        }
    }

    /**
     * 处理item的曝光信息：包括Visible和InVisible的回调
     * @param forceExpose 是否强制曝光或刷新
     */
    fun handleItemExpose(
        featuredNestedScrollView: FeaturedNestedScrollView,
        recyclerView: GalleryRecyclerView,
        forceExpose: Boolean,
    ) {
        // Nothing is filtered, so every BaseViewHolder child gets exactly one of onVisible or
        // onInvisible, with forceExpose passed to onVisible.
        traversalChild(getViewRect(featuredNestedScrollView),recyclerView, object : Callback<BaseViewHolder<*>> {
            override fun onVisible(viewHolder: BaseViewHolder<*>) {
                viewHolder.onVisible(forceExpose)
            }

            override fun onInvisible(viewHolder: BaseViewHolder<*>) {
                viewHolder.onInvisible()
            }

            override fun onFilter(viewHolder: BaseViewHolder<*>): Boolean {
                return false
            }
        })
    }

    fun isTodayOfYear(type: MultiItemType): Boolean {
        return type == MultiItemType.TODAY_OF_YEAR
    }

    fun removeItemFocus() {
        mCurrentFocusedItem?.onLoseFocus()
    }

    /**
     * Returns the view's global visible rectangle, top lowered by the head height in NC mode;
     * handleItemExpose uses it for the scroll view's bounds.
     */
    fun getViewRect(
        firstItem: View
    ):Rect{
        val ncMode = FragmentJumpUtil.isNCMode(activity)
        val firstItemRect = Rect()
        firstItem.getGlobalVisibleRect(firstItemRect)
        return if (ncMode) {
            Rect(firstItemRect.left, firstItemRect.top + FeaturedUiUtils.getHeadHeight(activity), firstItemRect.right, firstItemRect.bottom)
        } else {
            firstItemRect
        }
    }

    fun traversalChild(
        firstItemRect: Rect,
        recyclerView: GalleryRecyclerView,
        callback: Callback<BaseViewHolder<*>>
    ){
        val ncMode = FragmentJumpUtil.isNCMode(activity)
        val childCount = recyclerView.childCount
        for (i in 0 until childCount) {
            val child = recyclerView.getChildAt(i)
            val viewHolder = recyclerView.getChildViewHolder(child)
            if (viewHolder is BaseViewHolder<*>) {
                // A true result skips the holder, so it receives neither callback.
                if (callback.onFilter(viewHolder)) continue
                val itemRect = Rect()
                child.getGlobalVisibleRect(itemRect)
                var visualHeight = child.height
                //扣除单条item的头部
                if (!isTodayOfYear(viewHolder.itemType())) {
                    visualHeight -= mItemHeadHeight
                }
                val resultItemRect = if (ncMode) {
                    Rect(itemRect.left, itemRect.top + mItemHeadHeight, itemRect.right, itemRect.bottom)
                } else {
                    itemRect
                }

                //今日往年类型允许少露出220像素
                val expandTopBottomHeight: Int =
                    if (isTodayOfYear(viewHolder.itemType())) 220 else 0
                val height = kotlin.math.abs(resultItemRect.bottom - resultItemRect.top)
                // Unlike the focus check, this also requires a positive visualHeight, so an item
                // no taller than its header is always reported invisible.
                val isFullShow: Boolean = (height >= (visualHeight - expandTopBottomHeight)) && visualHeight > 0
                if (firstItemRect.contains(resultItemRect) && isFullShow) {
                    callback.onVisible(viewHolder)
                } else {
                    callback.onInvisible(viewHolder)
                }
            }

        }
    }

}
