/*
 * Defines the pending task behind a journal compute run. Its constraints ask for charging and
 * device idle, and it carries no payload. process logs a tracking event, syncs the cache to the
 * Card table and back, then posts card generation to a background thread. process always returns
 * true, so JournalManager.executeTask reschedules the job after every run that does not throw.
 */
package com.miui.gallery.journal

import android.util.Log
import com.miui.gallery.analytics.JournalOneTrackHelper
import com.miui.gallery.journal.db.GalleryBaseDBHelper
import com.miui.gallery.journal.dbEntity.JournalDBEntity
import com.miui.gallery.journal.network.JournalAccountManager
import com.miui.gallery.pendingtask.base.PendingTask
import com.miui.gallery.util.ThreadUtils
import org.json.JSONObject

/**
 * 日记待处理任务
 */
class PendingJournalTask(delayTime: Int) : PendingTask<JSONObject>(delayTime) {
    override fun getNetworkType(): Int {
        return 2
    }

    override fun requireCharging(): Boolean {
        return true
    }

    override fun requireDeviceIdle(): Boolean {
        return true
    }

    override fun parseData(bytes: ByteArray?): JSONObject? {
        // Ignores the bytes because the task holds no stored data; wrapData likewise returns an
        // empty array.
        return JSONObject()
    }

    override fun wrapData(data: JSONObject?): ByteArray? {
        return ByteArray(0)
    }

    override fun process(data: JSONObject?): Boolean {
        Log.d(TAG, "process...")

        JournalOneTrackHelper.trackComputeTriggered(JournalAccountManager.getUserId())

        val manager = JournalManager
        //同步Cache至DB
        manager.syncCacheToDB()
        //同步DB至Cache
        manager.syncDBToCache()

        ThreadUtils.postOnBackgroundThread {
            GalleryBaseDBHelper.instance.generateNewCardQuery()
            JournalDBEntity.getInstance().onGenerateCard()
        }

        return true
    }

    companion object {
        private const val TAG = "PendingJournalTask"
    }
}
