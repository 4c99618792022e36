/*
 * Reports device storage and memory: total storage comes from StatFs, and RAM figures come from
 * /proc/meminfo. The app's own PSS comes through Debug. ROM and RAM are each worked out lazily
 * once and rounded up to marketed size tiers in GB. Memory readings come back in kB, as the kernel
 * file gives them, and a missing key reads as 0.
 */
package com.xiaomi.taiyi.sdk.base.utils

import android.os.Debug
import android.os.Environment
import android.os.StatFs
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.util.HashMap

/**
 * 设备工具
 */
object DeviceUtil {

    /**
     * 获取存储总容量（单位：GB）
     */
    val ROM: Int by lazy {
        // Bytes become whole GiB by integer division and are then mapped to a tier; for example,
        // 118 GiB falls in 65 until 129 and reports 128. A result of 0 matches no range and falls
        // to else, reporting 4096.
        val totalStorage = getTotalStorage() / 1024 / 1024 / 1024
        when (totalStorage) {
            in 1L until 17L -> 16 // 16GB
            in 17L until 33L -> 32 // 32GB
            in 33L until 65L -> 64 // 64GB
            in 65L until 129L -> 128 // 128GB
            in 129L until 257L -> 256 // 256GB
            in 257L until 513L -> 512 // 512GB
            in 513L until 1025L -> 1024 // 1TB
            in 1025L until 2049L -> 2048 // 2TB
            else -> 4096 // 4TB
        }
    }

    /**
     * 获取RAM总量（单位：GB）
     */
    val RAM: Int by lazy {
        // MemTotal in kB is divided twice by 1024 and truncated; for example, 7,800,000 kB gives 7
        // GiB, which maps to 8. A MemTotal of 0 lands in the first range and reports 1.
        val sysTotalMem = getSysTotalMem() / 1024 / 1024L
        when (sysTotalMem) {
            in 0L until 1L -> 1    // 1GB
            in 1L until 2L -> 2    // 2GB
            in 2L until 4L -> 4    // 4GB
            in 4L until 6L -> 6    // 6GB
            in 6L until 8L -> 8    // 8GB
            in 8L until 10L -> 10  // 10GB
            in 10L until 12L -> 12 // 12GB
            in 12L until 16L -> 16 // 16GB
            in 16L until 24L -> 24 // 24GB
            in 24L until 32L -> 32 // 32GB
            in 32L until 64L -> 64 // 64GB
            in 64L until 128L -> 128 // 128GB
            in 128L until 256L -> 256 // 256GB
            in 256L until 512L -> 512 // 512GB
            in 512L until 1024L -> 1024 // 1TB
            else -> 2048 // 2TB
        }
    }

    /**
     * 获取应用RAM用量（单位：Kb）
     */
    @JvmStatic
    fun getAppTotalPss(): Int {
        return readAppMemInfo().totalPss
    }

    /**
     * 获取系统可用RAM（单位：Kb）
     */
    @JvmStatic
    fun getSysAvailMem(): Int {
        // Returns 0 when the line is missing or the file could not be read.
        return readSysMemInfo().getOrDefault("MemAvailable", 0)
    }

    /**
     * 获取系统RAM（单位：Kb）
     */
    @JvmStatic
    fun getSysTotalMem(): Int {
        return readSysMemInfo().getOrDefault("MemTotal", 0)
    }

    /**
     * 获取系统ROM容量（单位：Byte）
     */
    @JvmStatic
    fun getTotalStorage(): Long {
        // Measures the volume behind the external storage directory, in bytes.
        val statFs = StatFs(Environment.getExternalStorageDirectory().path)
        return statFs.totalBytes
    }

    @JvmStatic
    fun readAppMemInfo(): Debug.MemoryInfo {
        // Debug fills the fresh MemoryInfo in place, and it is returned with the current process's
        // figures.
        return Debug.MemoryInfo().apply {
            Debug.getMemoryInfo(this)
        }
    }

    /**
     * 读取系统内存信息
     */
    @JvmStatic
    fun readSysMemInfo(): Map<String, Int> {
        val memInfo: HashMap<String, Int> = HashMap()
        try {
            // Each line is split at the colon, and the first token after it is taken as the
            // number, so "MemTotal: 7800000 kB" stores 7800000 under MemTotal. Lines that fail to
            // parse are logged and skipped, and an unreadable file yields an empty map.
            BufferedReader(FileReader("/proc/meminfo")).use { br ->
                br.forEachLine { line ->
                    val parts = line.split(":")
                    if (parts.size >= 2) {
                        val key = parts[0].trim()
                        val valueStr = parts[1].trim().split("\\s+".toRegex())[0]
                        try {
                            memInfo[key] = valueStr.toInt()
                            if (key == "MemAvailable") {
                                // This return only ends the lambda for the current line, so
                                // reading carries on through the rest of the file.
                                return@forEachLine
                            }
                        } catch (ne: NumberFormatException) {
                            SdkLog.e("DeviceUtil", "readMemInfo parse $line error. ${ne.message}")
                        }
                    }
                }
            }
        } catch (e: IOException) {
            SdkLog.e("DeviceUtil", "readMemInfo IOException. ${e.message}")
        }
        return memInfo
    }

}
