/*
 * Forwards scenario start and end notifications to the ScenarioRecognition singleton. Each call is
 * logged and stamped with SystemClock.elapsedRealtime() when it is made. One overload also passes
 * a package name and drops the call when that name is null.
 */
package com.miui.gallery.util

import android.os.SystemClock
import com.miui.gallery.glide.util.DefaultLogger
import com.scenariorecognition.ScenarioRecognition

object ScenarioRecognitionUtil {
    private const val TAG = "ScenarioRecognitionUtil"

    fun setScenarioState(type: Long, isStart: Boolean) {
        DefaultLogger.i(TAG, "setScenarioState, type: $type, isStart: $isStart")
        // elapsedRealtime counts from boot and includes deep sleep, so changes to the wall clock
        // do not shift the timestamp.
        val enterTime = SystemClock.elapsedRealtime()
        ScenarioRecognition.getInstance().setScenarioState(type, enterTime, isStart)
    }

    fun setScenarioState(type: Long, isStart: Boolean, packageName: String?) {
        // A null package name is logged as an error, and nothing is sent to ScenarioRecognition.
        if(packageName == null) {
            DefaultLogger.e(TAG, "setScenarioState, packageName is null")
            return
        }
        DefaultLogger.i(TAG, "setScenarioState, type:$type, isStart: $isStart, packageName: $packageName")
        val enterTime = SystemClock.elapsedRealtime()
        ScenarioRecognition.getInstance().setScenarioState(type, enterTime, isStart, packageName)
    }
}
