/*
 * Removes old files under DCIM/.deleteRecord on external storage: cleanExpiredRecord sets the
 * cutoff one day (86400000 ms) before now, and cleanFile walks the tree recursively, deleting
 * files modified earlier while keeping directories themselves.
 */
package com.miui.gallery.util.deleterecorder

import android.os.Environment
import java.io.File
import java.util.concurrent.LinkedBlockingDeque

class ExternalDeleteRecorder {
    companion object {
        val mRecordBlockingQueue = LinkedBlockingDeque<Any>()
        fun cleanExpiredRecord() {
            val pathFrom = Environment.getExternalStorageDirectory().absolutePath + "/DCIM/.deleteRecord/"
            val fileTo = File(pathFrom)
            if (!fileTo.exists()) {
                return
            }
            // 保留一天内的记录
            cleanFile(fileTo, System.currentTimeMillis() - 86400000L);
        }

        /**
         * expire is an absolute epoch-millisecond cutoff; for example, with now at 100000000,
         * files last modified before 13600000 are deleted.
         */
        fun cleanFile(fileTo: File, expire: Long) {
            if (fileTo.isDirectory) {
                val files = fileTo.listFiles();
                // listFiles returns null on an I/O error, in which case nothing below this
                // directory is visited.
                if (files != null) {
                    for (file in files) {
                        cleanFile(file, expire);
                    }
                }
            } else {
                if (fileTo.lastModified() < expire) {
                    fileTo.delete()
                }
            }
        }
    }
}
