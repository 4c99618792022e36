package com.miui.gallery.trash

import android.net.Uri

/**
 * 回收站查询功能的Model基类，用以定义和查询回收站的Uri、Selection、Projection等条件
 */
interface ITrashQueryModel {
    /**
     * 回收站的总量
     * @return 总量
     */
    fun queryTrashCount(): Long

    /**
     * 获取回收站的全集数据
     * @return [TrashBinItem]列表
     */
    fun queryAllTrashItemList(): List<TrashBinItem>

    /**
     * 获取回收站的部分数据，或称为预览回收站
     * @return [TrashBinItem]列表
     */
    fun queryPartTrashItemList(): List<TrashBinItem>

    /**
     * 检索回收站数据
     * @param trashIdList 回收站表中记录的id列表
     * @return [TrashBinItem]列表
     */
    fun queryTrashItemByIdList(trashIdList: List<Long>): List<TrashBinItem>

    /**
     * 构造完整的trashSelection，包含核心的过滤条件和扩展条件
     */
    fun buildSelection(list: List<Long>? = null): String

    /**
     * 计算回收站内项目占用的空间大小
     * @return 回收站内项目占用的空间大小，单位为byte
     */
    fun computeTrashSize(): Long

    /**
     * True when at least one row matches the trash selection.
     */
    fun queryTrashNotEmpty(): Boolean

    /**
     * Sorts in place, newest deletion first, in the same order that getSortTrashListBy gives as
     * SQL.
     */
    fun sortTrashList(trashList: ArrayList<TrashBinItem>)

    //用作 query 后面的 sortOrder 字段
    fun getSortTrashListBy(): String

    //查询回收站相关数据的uri
    val queryUri: Uri

    companion object
}
