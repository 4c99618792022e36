/*
 * Keeps a journal card list cached in shared preferences under one key and mirrors it to and from
 * the Card table, fetches a cloud support flag, and starts the compute job. triggerCompute
 * refreshes the cloud flag and, if both the stored flag and the device setting allow it, schedules
 * the job. executeTask runs a PendingJournalTask inline and reschedules the job when it reports
 * retry. The cache-to-DB sync writes first, so edits held in the cache reach the table before the
 * table's rows replace the cache.
 */
package com.miui.gallery.journal

import android.provider.Settings
import android.util.Log
import com.miui.gallery.GalleryApp
import com.miui.gallery.journal.db.DBHelper
import com.miui.gallery.journal.model.JournalEntity
import com.miui.gallery.journal.network.CloudManager
import com.miui.gallery.journal.utils.SharedPreferencesUtils
import com.miui.gallery.pendingtask.base.PendingTask
import com.miui.gallery.preference.BaseGalleryPreferences
import com.miui.gallery.util.concurrent.ThreadManager

object JournalManager {
    private const val TAG = "JournalManager"

    /**
     * 数据同步到DB
     */
    fun syncCacheToDB() {
        val dbHelper = DBHelper()

        dbHelper.updateJournalList(getJournalList())
    }

    /**
     * DB同步到缓存
     */
    fun syncDBToCache() {
        val dbHelper = DBHelper()

        updateCache(dbHelper.getJournalList())
    }

    /**
     * 更新日记列表缓存
     */
    fun updateCache(list: MutableList<JournalEntity>) {
        SharedPreferencesUtils.putJournalList("journal_list", list)
    }

    /**
     * 获取日记列表
     */
    fun getJournalList(): MutableList<JournalEntity> {
        return SharedPreferencesUtils.getJournalList("journal_list")
    }

    /**
     * 更新云端数据
     */
    fun updateCloudData() {
        // Returns before any network work when the CTA preference forbids connections, so the
        // stored journal_support flag keeps its previous value.
        if (!BaseGalleryPreferences.CTA.canConnectNetwork()) {
            Log.w(TAG, "CTA not allowed, couldn't connect to network!")
            return
        }

        // The fetch runs on the request pool and this method returns at once; the returned value
        // is only stored in preferences and is not awaited here.
        ThreadManager.getRequestPool().submit {
            val support = CloudManager().getCloudData()
            SharedPreferencesUtils.putBooleanData("journal_support", support)
            support
        }
    }

    /**
     * 获取设备是否支持
     */
    fun isDeviceSupport():Boolean {
        // Reads a secure setting with default 0, so the device counts as supported only when the
        // setting exists and equals 1.
        return Settings.Secure.getInt(GalleryApp.sGetAndroidContext().contentResolver, "is_ai_version", 0) == 1
    }

    /**
     * 获取是否支持（云端开关且设备支持）
     */
    fun isSupport(): Boolean {
        return SharedPreferencesUtils.getBooleanData("journal_support") && isDeviceSupport()
    }

    /**
     * 触发计算
     */
    fun triggerCompute() {
        // The fetch runs asynchronously, so the isSupport check below may read the flag stored by
        // an earlier fetch.
        updateCloudData()
        //判断是否支持
        if (!isSupport()) {
            Log.i(TAG, "triggerComputer fail, is not support!")
            return
        }

        JournalJobService().setSchedule()
    }

    /**
     * 执行日记任务
     */
    fun executeTask(delayTime: Int = -1, callback: PendingTask.Callback) {
        Log.d(TAG, "executeTask")

        val task = PendingJournalTask(delayTime)
        task.setCallback(callback)

        // Stays false if process throws, so a failing task is logged and not rescheduled.
        var retry = false
        try {
            Log.d(TAG, "journal task begin process.\n")
            retry = task.process(null)
        } catch (e: Exception) {
            Log.e(TAG, "journal task process error.\n", e)
        }
        if (retry) {
            JournalJobService().setSchedule()
        }
        Log.d(TAG, "execute PendingJournalTask done, retry is $retry")
    }
}
