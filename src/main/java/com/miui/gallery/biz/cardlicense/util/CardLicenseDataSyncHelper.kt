/*
 * Copies card and license recognition rows from an external content provider into the local
 * repository in pages, and keeps its progress in CardLicensePrefsUtil. cardLicenseDataSync guards
 * against overlapping runs with an atomic flag and checks shouldQuery. It then pages through rows
 * whose id is above the saved row id and whose tag is in the cloud tag list, and finally stores
 * the cloud rule version. The version functions compare the stored version with the cloud one, so
 * refreshDataByConfidenceVersion can rebuild data for categories that both the cloud rules and
 * CardLicenseSystemType name.
 */
package com.miui.gallery.biz.cardlicense.util

import android.net.Uri
import com.miui.gallery.GalleryApp
import com.miui.gallery.biz.cardlicense.data.common.CardLicenseMediaAlgoInfo
import com.miui.gallery.biz.cardlicense.data.common.CardLicenseSystemType
import com.miui.gallery.biz.cardlicense.data.repository.CardLicenseRepositoryImpl
import com.miui.gallery.biz.cardlicense.data.repository.ICardLicenseRepository
import com.miui.gallery.cloudcontrol.CloudControlStrategyHelper
import com.miui.gallery.permission.core.PermissionUtils
import com.miui.gallery.util.logger.DefaultLogger
import java.util.concurrent.atomic.AtomicBoolean

object CardLicenseDataSyncHelper {

    private const val TAG = "CardLicenseDataSyncHelper"
    private const val QUERY_TAG = "CardLicenseQuery"

    @JvmField
    val prefs = CardLicensePrefsUtil
    @JvmField
    val URI: Uri = Uri.parse("content://com.xiaomi.aicr.provider.NLSCapabilityProvider/card_license")
    @JvmField
    val PROJECTION = arrayOf("id", "file_path", "tag", "confidence")
    @JvmField
    val CARD_LICENSE_TAGS = arrayOf(
        "145", "2008", "2009", "146", "2010", "2011", "2403", "141", "2006", "142", "2361",
        "2390", "2001", "2359", "2354", "959", "144", "2119", "969", "970", "2360", "2002",
        "972", "960",

        "2366", "2369", "2370", "2387", "2388",

        "957", "952", "2356", "2357",

        "971", "962", "2012", "2013", "965", "2365", "2386", "955", "2362", "2404",
    )

    @JvmField
    val repository: ICardLicenseRepository = CardLicenseRepositoryImpl.getInstance()

    @JvmField
    var dataSyncLock = AtomicBoolean(false)

    /**
     * Flattens every rule's tag codes into one array and drops null codes; when the rules or tags
     * are missing, the result is an empty array.
     */
    fun getTagCodeArrayFromCloud(): Array<String> {
        return CloudControlStrategyHelper.getTagRuleData()
            ?.flatMap { rule -> rule.tags?.mapNotNull { it.tagCode } ?: emptyList() }
            ?.toTypedArray()
            ?: emptyArray()
    }

    fun cardLicenseDataSync() {
        // compareAndSet lets only one caller flip the flag from false to true. The finally block
        // clears it on the early return and when a query throws.
        if (!dataSyncLock.compareAndSet(false, true)) {
            DefaultLogger.d(TAG, "cardLicenseDataSync is running, just return")
            return
        }
        try {
            if (!shouldQuery()) {
                DefaultLogger.d(TAG, "CardLicense data sync skipped: no need to query.")
                return
            }
            val hasNewData = queryCardLicenseAndSave()
            if (hasNewData) {
                DefaultLogger.d(TAG, "CardLicense data synced: new data available.")
            } else {
                DefaultLogger.d(TAG, "CardLicense data synced: no new data.")
            }
            // The version is stored after any completed sync, with or without new rows; -1 is
            // stored when the cloud version is missing or not numeric.
            prefs.cloudVersion = getCloudControlConfidenceVersion()
        } finally {
            dataSyncLock.set(false)
        }
    }

    /**
     * Needs storage access, then queries if five or more rows are pending, if more than 12 hours
     * (43,200,000 ms) have passed since the last query, or if no active entries exist. For
     * example, 3 pending rows, 2 hours elapsed and stored entries give false.
     */
    fun shouldQuery(): Boolean {
        if (!PermissionUtils.canAccessStorage(GalleryApp.sGetAndroidContext(), true)) {
            DefaultLogger.d(TAG, "not have file read permission")
            return false
        }
        val currentTime = System.currentTimeMillis()

        // 达到 5 条
        if (prefs.pendingCount >= 5) return true
        // 超过12小时
        if (currentTime - prefs.lastQueryTime > 12 * 60 * 60 * 1000L) return true
        // 卡证列表为空
        return repository.queryAllActiveCardLicenseMediaCount() <= 0
    }

    fun queryCardLicenseAndSave(): Boolean {
        var maxRowId = prefs.engineRowId
        DefaultLogger.d(TAG, "startId is $maxRowId")

        val limit = 100
        var hasNewData = false
        var patchSize = 0
        val cardLicenseTagArray = getTagCodeArrayFromCloud()

        do {
            // The limit of 100 goes into the URI path rather than the selection; the loop ends
            // when a page returns fewer than 100 rows.
            val nextBatchUri = URI.buildUpon()
                .appendPath(limit.toString())
                .build()

            val selection = "id > ? AND tag IN (" +
                    cardLicenseTagArray.joinToString { "?" } + ")"
            // The first placeholder takes the row id and the rest take the tags in order. With
            // tags ["145","146"], the selection reads id > ? AND tag IN (?, ?) and the args are
            // [maxRowId, "145", "146"].
            val selectionArgs = arrayOf(maxRowId.toString()) + cardLicenseTagArray

            patchSize++
            DefaultLogger.d(QUERY_TAG, "patchSize = $patchSize")
            val cursor = GalleryApp.sGetAndroidContext().contentResolver.query(
                nextBatchUri,
                PROJECTION,
                selection,
                selectionArgs,
                null
            )

            val batch = mutableListOf<CardLicenseMediaAlgoInfo>()
            // maxId advances over every row read, filtered ones included, so the next page starts
            // after them.
            var maxId: Long = maxRowId
            val count = cursor?.use {
                var rowCount = 0
                if (it.moveToFirst()) {
                    do {
                        val id = it.getLong(it.getColumnIndexOrThrow("id"))
                        val filePath = it.getString(it.getColumnIndexOrThrow("file_path"))
                        val tag = it.getString(it.getColumnIndexOrThrow("tag"))
                        val confidence = it.getString(it.getColumnIndexOrThrow("confidence"))

                        DefaultLogger.d(QUERY_TAG, "Raw cursor -> id=$id, filePath=$filePath, tag=$tag, confidence=$confidence")
                        rowCount++

                        if (
                            !filePath.isNullOrEmpty() &&
                            !tag.isNullOrEmpty() &&
                            !confidence.isNullOrEmpty() &&
                            !filePath.contains("_BURST")
                        ) {
                            // Only rows with a non-empty path, tag and confidence and with no
                            // _BURST in the path are saved; the other rows are still counted
                            // toward the page size.
                            batch.add(CardLicenseMediaAlgoInfo(id, filePath, tag, confidence))
                        }

                        if (id > maxId) {
                            maxId = id
                        }
                    } while (it.moveToNext())
                }
                rowCount
            } ?: 0

            if (batch.isNotEmpty()) {
                hasNewData = true
                repository.addSystemCardLicenseMediaFromEngin(batch)
            }

            // 更新 startRowId
            maxRowId = maxId

        } while (count >= limit)

        // Progress is written only when some row was saved. If every row was filtered out, the
        // saved row id stays the same and those rows are read again on the next sync.
        if (hasNewData) {
            prefs.updateAll(0, System.currentTimeMillis(), maxRowId)
        }
        return hasNewData
    }

    /**
     * Stores the provider's row count after the saved row id as the pending count, replacing the
     * stored value.
     */
    fun getPendingCount() {
        val startRowId = prefs.engineRowId
        val cardLicenseTagArray = getTagCodeArrayFromCloud()

        val selection = "id > ? AND tag IN (" +
                cardLicenseTagArray.joinToString { "?" } + ")"
        val selectionArgs = arrayOf(startRowId.toString()) + cardLicenseTagArray

        // Uses the plain URI with no page limit and asks for COUNT(*) aliased as count, read from
        // the first row; a null or empty cursor gives 0.
        val cursor = GalleryApp.sGetAndroidContext().contentResolver.query(
            URI,
            arrayOf("COUNT(*) AS count"),
            selection,
            selectionArgs,
            null
        )

        val count = cursor?.use {
            if (it.moveToFirst()) {
                it.getInt(it.getColumnIndexOrThrow("count"))
            } else 0
        } ?: 0

        val pendingCount = count
        DefaultLogger.d(TAG, "pendingCount : $pendingCount")

        prefs.updatePendingCount(pendingCount)
    }

    fun getLocalConfidenceVersion(): String {
        return CloudControlStrategyHelper.getTagStrategyFromLocal().version
    }

    /**
     * Parses the cloud rule version as an integer: "12" gives 12, while a missing value or "v12"
     * gives -1.
     */
    fun getCloudControlConfidenceVersion(): Int {
        val version = CloudControlStrategyHelper.getTagRuleVersion()?.toIntOrNull()
        return version ?: -1
    }

    fun checkCardLicenseConfidenceVersion(): Boolean {
        val localVersion = CardLicensePrefsUtil.cloudVersion
        val cloudVersion = getCloudControlConfidenceVersion()
        DefaultLogger.d(TAG, "localVersion is $localVersion, cloudVersion is $cloudVersion")
        // Only a strictly higher cloud version counts as a change, so with both versions at -1 it
        // returns false.
        return cloudVersion > localVersion
    }

    fun refreshDataByConfidenceVersion() {
        DefaultLogger.w(TAG, "cloud control changed, refresh db")
        val cloudCategory = CloudControlStrategyHelper.getTagRuleData()
            ?.map { it.name }
            ?.toSet()
            ?: emptySet()
        // Intersecting the rule names with the CardLicenseSystemType names keeps only categories
        // the app defines; cloud {A, B} against entries {B, C} passes [B].
        val allowedCategory = CardLicenseSystemType.entries.map { it.name }.toSet()

        val validCategories = cloudCategory.intersect(allowedCategory).toList()
        repository.refreshDataByConfidenceVersion(validCategories)
        CardLicensePrefsUtil.cloudVersion = getCloudControlConfidenceVersion()
    }
}
