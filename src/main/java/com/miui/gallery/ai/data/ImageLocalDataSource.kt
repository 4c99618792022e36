/*
 * Keeps the local PersonImage table in step with a list of AiImage items. Reads return rows newest
 * first and tag each one with its position. Saving matches stored rows against the new list by
 * token: matched rows are updated, unmatched rows are deleted, and any leftover items are
 * inserted.
 */
package com.miui.gallery.ai.data

import com.miui.gallery.ai.bean.PersonImage
import com.miui.gallery.ai.utils.AiImageDBHelper
import com.miui.gallery.ai.viewmodel.AiImage
import com.miui.gallery.dao.GalleryEntityManager

class ImageLocalDataSource {

    fun queryImages(): List<AiImage> {
        return queryImages(null)
    }

    fun queryImages(count: Int?): List<AiImage> {
        //_id 越大，越是新建的人物
        val result =
            GalleryEntityManager.getInstance()
                .query(PersonImage::class.java, null, null, "_id DESC", count?.toString())

        val list = mutableListOf<AiImage>()
        for (i in result.indices) {
            val aiImage = AiImageDBHelper.imageDoTOVo(result[i], i)
            list.add(aiImage)
        }

        return list
    }

    fun save(items: List<AiImage>) {
        val oldData = queryImages()

        //combine,数据库相对items 是老数据，比较更新
        val workList = mutableListOf<AiImage>()
        workList.addAll(items)

        for (old in oldData) {
            // If items holds duplicate tokens, only the first one updates the row, but all of them
            // are removed, so none of the duplicates is inserted later.
            val update = workList.filter { old.aiImageToken == it.aiImageToken }
            if (!update.isNullOrEmpty()) {
                //此条为更新操作,更新一个之后，剔除内存列表，保证数据库中一条数据对应列表中一条数据
                AiImageDBHelper.updateImage(update[0], old)
                workList.removeAll(update)
            } else {
                //此条为删除操作
                AiImageDBHelper.deleteByTrainId(old.aiImageToken)
            }
        }

        for (work in workList) {
            //新增集合，剩余的就是新建的数据
            AiImageDBHelper.insertNewImage(work)
        }

    }

}
