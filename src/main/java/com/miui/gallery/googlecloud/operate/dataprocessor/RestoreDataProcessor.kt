/*
 * Handles a cloud id being restored by refreshing the restored cloud data and recording a file
 * recovery for it, then passing the id to the next processor in the chain.
 */
package com.miui.gallery.googlecloud.operate.dataprocessor

import com.miui.gallery.googlecloud.utils.DataNotifyHelper
import com.miui.gallery.util.FileHandleRecordHelper

/**
 * 通知被还原的 cloud 数据刷新，并记录文件的还原
 */
class RestoreDataProcessor : BaseDataProcessor<String, Boolean>() {
    override fun process(data: String): Boolean? {
        restoreCloudData(arrayListOf(data))
        return super.processorNext(data)
    }

    /**
     * Every id is parsed with toLong, so an id that is not numeric throws NumberFormatException
     * after the trash notification has already been sent.
     */
    fun restoreCloudData(restoresId: List<String>){
        // 3: restore
        DataNotifyHelper.notifyTrashByCloudIds(restoresId, 3)
        restoresId.forEach {
            val sourceTag = getTag()
            val destTag = sourceTag
            val bizIMGId = it.toLong()
            // The source and destination tags are the same value, because the recovery happens
            // inside this processor.
            FileHandleRecordHelper.recordFileRecovery(null, null, destTag, bizIMGId, 0, 0)
        }
    }

    fun getTag(): String {
        return "GlobalSync--" + RestoreDataProcessor::class.java.simpleName
    }
}
