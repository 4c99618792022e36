package com.miui.gallery.googlecloud.operate.dataprocessor

import android.content.ContentValues
import com.miui.gallery.util.BaseFileUtils

/**
 * @Description: Add new cloud data processor
 */
class NewCloudDataProcessor : BaseDataProcessor<ContentValues, String?>() {
    override fun process(data: ContentValues): String? {
        // Title and dateModified are filled before forwarding, so later processors see them.
        addSomeInfoForCloudImage(data)
        return super.processorNext(data)
    }

    /**
     * Adds the title and the modified date to cloud data
     */
    private fun addSomeInfoForCloudImage(contentValue: ContentValues) {
        contentValue.put("title", BaseFileUtils.getFileTitle(contentValue.getAsString("fileName")))
        // dateModified is set to the same value as dateTaken.
        contentValue.put("dateModified", contentValue.getAsLong("dateTaken"))
    }
}
