/*
 * Stores one card-license record and a cloud version number in a private SharedPreferences file.
 * The record is kept as a single JSON string, so every read parses it again and every update
 * writes the whole record back. The cloud version is a plain int stored separately.
 */
package com.miui.gallery.biz.cardlicense.util

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.miui.gallery.util.StaticContext

object CardLicensePrefsUtil {
    @JvmField
    val gson = Gson()

    fun getPreferences(): SharedPreferences {
        return StaticContext.sGetAndroidContext().getSharedPreferences("card_License", Context.MODE_PRIVATE)
    }

    /**
     * An absent or empty string gives a default all-zero record. A JSON parse failure is logged
     * and also gives a default record, so callers never see an exception.
     */
    fun getData(): CardLicenseRecord {
        val string = getPreferences().getString(KEY_RECORD, null)

        return if (string.isNullOrEmpty()) {
            CardLicenseRecord()
        } else {
            try {
                gson.fromJson(string, CardLicenseRecord::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                CardLicenseRecord()
            }
        }
    }

    fun saveData(record: CardLicenseRecord) {
        val json = gson.toJson(record)
        getPreferences().edit().putString(KEY_RECORD, json).apply()
    }

    /**
     * Overwrites all three fields at once. In contrast, updatePendingCount keeps the stored
     * lastQueryTime and engineRowId.
     */
    fun updateAll(pendingCount: Int, lastQueryTime: Long, engineRowId: Long) {
        saveData(CardLicenseRecord(pendingCount, lastQueryTime, engineRowId))
    }

    fun updatePendingCount(pendingCount: Int) {
        // Read-modify-write: the current record is parsed, only pendingCount is changed, and the
        // whole record is saved back.
        val data = getData()
        data.pendingCount = pendingCount
        saveData(data)
    }

    /**
     * Each of these getters parses the stored JSON again on every access.
     */
    val pendingCount get() = getData().pendingCount

    val lastQueryTime get() = getData().lastQueryTime

    val engineRowId get() = getData().engineRowId

    var cloudVersion: Int
        get() = getPreferences().getInt(KEY_CLOUD_VERSION, CardLicenseDataSyncHelper.getLocalConfidenceVersion().toInt())
        set(version) {
            getPreferences().edit().putInt(KEY_CLOUD_VERSION, version).apply()
        }

    private const val KEY_RECORD = "card_license_record"
    private const val KEY_CLOUD_VERSION = "card_license_cloud_version"

    data class CardLicenseRecord(
        var pendingCount: Int = 0,
        val lastQueryTime: Long = 0L,
        val engineRowId: Long = 0L
    )
}
