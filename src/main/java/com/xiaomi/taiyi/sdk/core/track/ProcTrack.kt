/*
 * Records how one request/response exchange went, for tracking: the companion's start/end methods
 * stamp `bootMills()` readings and memory snapshots into the request or response under "track:"
 * keys while the call runs. After the response exists, `create` reads those keys back, turns each
 * start/end pair into a duration via `cost`, and fills a `ProcTrack`. `bundle` then flattens the
 * result into a Bundle. Each start method must run before its matching end method on the same
 * object, or that duration comes out as 0.
 */
package com.xiaomi.taiyi.sdk.core.track

import android.os.Bundle

import com.xiaomi.taiyi.sdk.base.utils.DeviceUtil
import com.xiaomi.taiyi.sdk.base.utils.MY_PROCESS_NAME
import com.xiaomi.taiyi.sdk.base.utils.bootMills
import com.xiaomi.taiyi.sdk.base.utils.timestamp
import com.xiaomi.taiyi.sdk.transfer.data.AIHeaders
import com.xiaomi.taiyi.sdk.transfer.data.AIRequest
import com.xiaomi.taiyi.sdk.transfer.data.AIResponse

/**
 * One tracking record; every field starts at a zero or empty default until `create` fills it.
 */
class ProcTrack {
    var api = ""

    var level = 0

    var name = ""

    var version = 0L

    var method = ""

    var code = 0

    var specCode = 0

    var enableLoad = false

    var loadCode = 0

    var bindCost = 0L

    var loadCost = 0L

    var appPreCost = 0L

    var appPostCost = 0L

    var servicePreCost = 0L

    var servicePostCost = 0L

    var totalCost = 0L

    var runCost = 0L

    var appProcess = ""

    var serviceProcess = ""

    var runInternal = false

    var loadAppMem = 0

    var loadServiceMem = 0

    var loadSysMem = 0

    var procAppMem = 0

    var procServiceMem = 0

    var procSysMem = 0

    /**
     * Set once when the object is built, not when `bundle` is called.
     */
    var timestamp: Long = timestamp()

    /**
     * Left at 1 by `create`; only a caller can change it.
     */
    var sample = 1

    /**
     * Writes each field under a key spelled the same as the field, so any field added to the class
     * also needs a line here.
     */
    fun bundle(): Bundle = Bundle().apply {
        putString("api", api)
        putInt("level", level)
        putString("name", name)
        putLong("version", version)
        putString("method", method)
        putInt("code", code)
        putInt("specCode", specCode)
        putBoolean("enableLoad", enableLoad)
        putInt("loadCode", loadCode)
        putLong("bindCost", bindCost)
        putLong("loadCost", loadCost)
        putLong("appPreCost", appPreCost)
        putLong("appPostCost", appPostCost)
        putLong("servicePreCost", servicePreCost)
        putLong("servicePostCost", servicePostCost)
        putLong("totalCost", totalCost)
        putLong("runCost", runCost)
        putString("appProcess", appProcess)
        putString("serviceProcess", serviceProcess)
        putBoolean("runInternal", runInternal)
        putInt("loadAppMem", loadAppMem)
        putInt("loadServiceMem", loadServiceMem)
        putInt("loadSysMem", loadSysMem)
        putInt("procAppMem", procAppMem)
        putInt("procServiceMem", procServiceMem)
        putInt("procSysMem", procSysMem)
        putLong("timestamp", timestamp)
        putInt("sample", sample)
    }

    /**
     * Adds up the seven phase durations. Because `cost` never returns a negative value, the sum is
     * never lowered by a bad pair; e.g. bind 5, load 20, run 100, others 0 gives 125.
     */
    fun computeTotalCost(): Long = bindCost + loadCost + appPreCost + appPostCost +
        servicePreCost + servicePostCost + runCost

    companion object {
        /**
         * Returns end minus start, or 0 if either stamp is unusable.
         */
        fun cost(startKey: String, endKey: String, headers: AIHeaders): Long {
            val start = headers.getLong(startKey, 0L)
            // A missing start key reads as 0, so that phase counts as not measured.
            if (start == 0L) return 0L
            val end = headers.getLong(endKey, 0L)
            // A missing end also reads as 0, which is below any real start, so it gives 0 as well;
            // e.g. start 1000, end 1250 gives 250, but start 1000 with no end gives 0.
            if (end < start) return 0L
            return end - start
        }

        /**
         * Stored in the request body rather than its headers, which is where `create` reads these
         * flags.
         */
        fun enableLoad(request: AIRequest, loadCode: Int) {
            request.body.putBoolean("track:enable_load", true)
            request.body.putInt("track:load_code", loadCode)
        }

        fun startBind(request: AIRequest) {
            request.headers.putLong("track:start_bind", bootMills())
        }

        fun endBind(request: AIRequest) {
            request.headers.putLong("track:end_bind", bootMills())
        }

        /**
         * Takes a memory snapshot at load start; `create` takes a second one later, so the two can
         * be compared.
         */
        fun startLoad(request: AIRequest) {
            request.headers.putLong("track:start_load", bootMills())
            request.body.putInt("track:load_sys_mem", DeviceUtil.getSysAvailMem())
            request.body.putInt("track:load_app_mem", DeviceUtil.getAppTotalPss())
        }

        fun endLoad(request: AIRequest) {
            request.headers.putLong("track:end_load", bootMills())
        }

        fun startAppPreProcess(request: AIRequest) {
            request.headers.putLong("track:start_app_pre_proc", bootMills())
        }

        fun endAppPreProcess(request: AIRequest) {
            request.headers.putLong("track:end_app_pre_proc", bootMills())
        }

        /**
         * Post-processing stamps go on the response headers, so this needs the response object,
         * not the request.
         */
        fun startAppPostProcess(response: AIResponse) {
            response.headers.putLong("track:start_app_post_proc", bootMills())
        }

        fun endAppPostProcess(response: AIResponse) {
            response.headers.putLong("track:end_app_post_proc", bootMills())
        }

        fun runInternal(response: AIResponse, runInternal: Boolean) {
            response.headers.putBoolean("track:run_internal", runInternal)
        }

        /**
         * Call only after the response is complete, because it reads stamps and values from both
         * sides.
         */
        fun create(request: AIRequest, response: AIResponse): ProcTrack {
            val procTrack = ProcTrack()
            procTrack.api = request.api
            procTrack.level = request.headers.apiLevel
            procTrack.name = response.headers.abilityName
            procTrack.version = response.headers.abilityVersion
            procTrack.method = request.headers.method
            procTrack.code = response.code
            procTrack.specCode = response.body.specCode
            // Bind, load and app pre-processing pairs are read from the request headers; the
            // remaining pairs come from the response headers.
            procTrack.bindCost = cost("track:start_bind", "track:end_bind", request.headers)
            procTrack.loadCost = cost("track:start_load", "track:end_load", request.headers)
            procTrack.appPreCost =
                cost("track:start_app_pre_proc", "track:end_app_pre_proc", request.headers)
            procTrack.appPostCost =
                cost("track:start_app_post_proc", "track:end_app_post_proc", response.headers)
            // This file never writes the service and run keys; if they are absent, these costs
            // stay 0.
            procTrack.servicePreCost = cost(
                "track:start_service_pre_proc", "track:end_service_pre_proc", response.headers)
            procTrack.servicePostCost = cost(
                "track:start_service_post_proc", "track:end_service_post_proc", response.headers)
            procTrack.runCost = cost("track:run_start", "track:run_end", response.headers)
            // Must come after all seven cost fields are assigned, or the total would leave some of
            // them out.
            procTrack.totalCost = procTrack.computeTotalCost()
            // Defaults of false and 0 mean `enableLoad` was never called for this request.
            procTrack.enableLoad = request.body.getBoolean("track:enable_load", false)
            procTrack.loadCode = request.body.getInt("track:load_code", 0)
            procTrack.runInternal = response.headers.getBoolean("track:run_internal", false)
            procTrack.loadSysMem = request.body.getInt("track:load_sys_mem", 0)
            procTrack.loadAppMem = request.body.getInt("track:load_app_mem", 0)
            procTrack.loadServiceMem = response.body.getInt("track:load_service_mem", 0)
            // Memory is read now, at report time, not taken from the request.
            procTrack.procSysMem = DeviceUtil.getSysAvailMem()
            procTrack.procAppMem = DeviceUtil.getAppTotalPss()
            procTrack.procServiceMem = response.body.getInt("track:proc_service_mem", 0)
            procTrack.appProcess = MY_PROCESS_NAME
            // `appProcess` is this process's name, while `serviceProcess` is the name carried in
            // the response headers.
            procTrack.serviceProcess = response.headers.processName
            return procTrack
        }
    }
}
