/*
 * Pending task that builds search guide word data when the feature is supported and power allows,
 * reposting itself when power is short. process checks feature support and power state, then
 * processInternal runs the creation and releases the manager; parseData and wrapData turn the JSON
 * payload into bytes and back.
 */
package com.miui.gallery.assistant.process

import com.miui.gallery.GalleryApp
import com.miui.gallery.assistant.utils.AnalyticUtils
import com.miui.gallery.pendingtask.PendingTaskManager
import com.miui.gallery.pendingtask.base.PendingTask
import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.search.guideword.SearchGuideWordCreateManage
import com.miui.gallery.search.guideword.isSupportSearchGuideWord
import com.miui.gallery.util.logger.DefaultLogger
import org.json.JSONObject

// 创建 Search Guide Word 数据
class SearchGuideWordCreateTask : PendingTask<JSONObject>(17) {

    override fun process(data: JSONObject?): Boolean {
        // Unsupported devices return at once without reposting the task.
        if (!isSupportSearchGuideWord()) {
            return false
        }
        // Called before the two Sync preference reads, which decide whether to run now.
        AnalyticUtils.initPowerState(GalleryApp.sGetAndroidContext())
        // Work is deferred only when power is too low to sync and the device is also unplugged;
        // either condition alone lets it run, and the deferral reposts the same type and data.
        if (!GalleryPreferences.Sync.getPowerCanSync() && !GalleryPreferences.Sync.getIsPlugged()) {
            DefaultLogger.e(TAG, "The power is weak and not charging,abort processing!")
            PendingTaskManager.getInstance().postTask(type, data, SearchGuideWordCreateTask::class.java.simpleName)
            return false
        }

        processInternal()
        return false
    }

    fun processInternal() {
        // Checked again because processInternal is public and can be called without going through
        // process.
        if (!isSupportSearchGuideWord()) {
            return
        }
        val startTime = System.currentTimeMillis()
        DefaultLogger.w(TAG, "ready to create search guide word")
        SearchGuideWordCreateManage.startCreate()
        // release follows startCreate in sequence, and the logged cost covers both calls.
        SearchGuideWordCreateManage.release()
        DefaultLogger.w(TAG, "create search guide word finish,cost time is ${System.currentTimeMillis() - startTime}")
    }

    override fun parseData(data: ByteArray?): JSONObject {
        // Null, empty or malformed bytes all become an empty JSONObject, so this path never yields
        // null.
        return if (data == null || data.isEmpty()) {
            JSONObject()
        } else {
            try {
                JSONObject(String(data))
            } catch (exception: Exception) {
                JSONObject()
            }
        }
    }

    override fun wrapData(data: JSONObject?): ByteArray? {
        // Inverse of parseData: a null object gives null bytes, otherwise its JSON text as bytes.
        return data?.toString()?.toByteArray()
    }

    override fun getNetworkType(): Int {
        return 0
    }

    override fun requireDeviceIdle(): Boolean {
        return true
    }

    override fun requireCharging(): Boolean {
        return true
    }

    companion object {
        private const val TAG = "SearchGuideWordCreateTask"
    }

}
