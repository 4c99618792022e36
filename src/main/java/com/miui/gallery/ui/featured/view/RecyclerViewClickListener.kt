package com.miui.gallery.ui.featured.view

import android.view.View
import com.miui.gallery.ui.featured.base.BaseChildItemData
import com.miui.gallery.ui.featured.type.MultiItemType

// 界面添加子项的监听，添加子项的点击，长按效果等
interface RecyclerViewClickListener {
    /**
     * 点击类型项的头部
     *
     * @param position 下标
     */
    fun onTypeItemHeadClick(type: MultiItemType, position: Int)

    /**
     * 点击子项数据
     *
     * @param position    当前下标位置
     * @param subPosition 子View下标
     * @param data        数据
     * @param parent      水平父布局
     * @param clickView   点击View
     */
    fun onSubItemClick(
        type: MultiItemType, position: Int, subPosition: Int, data: BaseChildItemData,
        parent: View, clickView: View? = null, onStartAnim: Runnable? = null
    )

    /**
     * 长按子项数据
     *
     * @param position    当前下标位置
     * @param subPosition 子View下标
     * @param data        数据
     * @param parent      水平父布局
     */
    fun onSubItemLongClick(type: MultiItemType, position: Int, subPosition: Int, data: BaseChildItemData, parent: View)

    /**
     * 落指的View
     *
     * @param view [RecyclerView.ViewHolder.itemView]
     */
    fun onTouchItemView(view: View)

}
