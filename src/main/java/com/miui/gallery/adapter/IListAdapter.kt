package com.miui.gallery.adapter

/**
 * 支持提交异步计算内容的列表adapter
 */
interface IListAdapter<T : Any> {

    /**
     * 异步提交列表
     *
     * @param newList 新的数据
     */
    suspend fun submitList(newList: List<T?>, initialRun: Boolean = true, runnable: Runnable? = null)
}
