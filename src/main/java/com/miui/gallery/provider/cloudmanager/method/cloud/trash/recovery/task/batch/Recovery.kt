/*
 * Batch step of trash recovery that works per task type. prepareType loads the extended_cloud rows
 * matching the trash items into RecoveryOperationData.cloudItemMap through queryRecoveryCloudItem.
 * executeType runs RecoveryLocal or RecoveryCloud for each trash index of the type and records
 * results that differ from the item's id in keyItemDataMap. Both methods read typeIndex[type],
 * which must hold an entry for the type, or the !! throws.
 */
package com.miui.gallery.provider.cloudmanager.method.cloud.trash.recovery.task.batch

import android.content.Context
import android.text.TextUtils
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import com.miui.gallery.provider.cache.MediaManager
import com.miui.gallery.provider.cloudmanager.method.cloud.recovery.task.batch.RecoveryOperationData
import com.miui.gallery.provider.cloudmanager.method.cloud.recovery.task.batch.RecoverySeparatorTask
import com.miui.gallery.provider.cloudmanager.method.cloud.recovery.task.batch.RecoverySeparatorTask.TaskType
import com.miui.gallery.provider.cloudmanager.method.cloud.recovery.task.id.RecoveryCloud
import com.miui.gallery.provider.cloudmanager.method.cloud.recovery.task.id.RecoveryLocal
import com.miui.gallery.trash.TrashBinItem
import com.miui.gallery.util.BaseMiscUtil

class Recovery(
    context: Context,
    userId: Set<Long>,
    ids: LongArray,
    args: Array<String>
) : RecoverySeparatorTask(context, userId, ids, args) {


    override fun executeType(
        type: TaskType,
        recoveryOperationData: RecoveryOperationData,
        userId: Set<Long>,
        db: SupportSQLiteDatabase,
        mediaManager: MediaManager
    ) {
        // typeIndex must contain the type; a missing entry throws NullPointerException.
        val indexes =
            recoveryOperationData.typeIndex[type]!!
        for (index in indexes) {
            val result = when (type) {
                TaskType.LOCAL -> RecoveryLocal(
                    mContext,
                    index,
                    userId,
                    recoveryOperationData.trashBinItemMap.get(index),
                    recoveryOperationData
                ).run(db, mediaManager)
                TaskType.CLOUD -> RecoveryCloud(
                    mContext,
                    index,
                    userId,
                    recoveryOperationData.trashBinItemMap.get(index),
                    recoveryOperationData
                ).run(db, mediaManager)
            }
            val item = recoveryOperationData.trashBinItemMap.get(index)
            // Only mismatches are recorded: with item.id 5 and result 5 nothing is stored, while a
            // different result is written to keyItemDataMap[5]. A null item looks up the null key.
            if (item == null || result != item.id) {
                recoveryOperationData.keyItemDataMap[item?.id]?.result = result
            }
        }
    }

    override fun prepareType(
        type: TaskType,
        recoveryOperationData: RecoveryOperationData,
        db: SupportSQLiteDatabase
    ) {
        val indexes =
            recoveryOperationData.typeIndex[type]!!
        // queryRecoveryCloudItem itself walks every index of the type. LOCAL pairs the trash
        // cloudId with the _id column, and CLOUD pairs the trash cloudServerId with serverId.
        for (index in indexes) {
            when (type) {
                TaskType.LOCAL -> queryRecoveryCloudItem(type,
                    recoveryOperationData, db, "_id",
                    { item -> item.cloudId }, { item -> item.cloudId })
                TaskType.CLOUD -> queryRecoveryCloudItem(type,
                    recoveryOperationData, db, "serverId",
                    { item -> item.cloudServerId }, { item -> item.serverId })
            }
        }
    }

    companion object{
        /**
         * Loads the cloud rows matching the trash items of [type] and stores them in
         * [RecoveryOperationData.cloudItemMap], keyed by the trash item index.
         */
         fun <T> queryRecoveryCloudItem(
            type: TaskType,
            data: RecoveryOperationData,
            database: SupportSQLiteDatabase,
            column: String,
            trashKey: (TrashBinItem) -> T,
            cloudKey: (RecoveryOperationData.RecoveryCloudItem) -> T
        ){
            val trashIds = data.typeIndex[type]!!
            // Maps each trash key to its index; duplicate keys keep the last index, and a null
            // item contributes a null key.
            val trashBinItemIds = HashMap<T?, Int>()
            if (BaseMiscUtil.isValid(trashIds)) {
                for (index in trashIds) {
                    val item = data.trashBinItemMap.get(index)
                    trashBinItemIds[item?.let(trashKey)] = index
                }
            }
            if (!BaseMiscUtil.isValid(trashBinItemIds)) return
            // Keys are joined into the SQL text with no bind arguments; for example, column _id
            // with keys 10 and 12 gives "_id IN (10, 12)".
            val query =
                SupportSQLiteQueryBuilder.builder("extended_cloud").columns(arrayOf(
                    "localFlag",
                    "isFavorite",
                    "serverType",
                    "serverId",
                    "localGroupId",
                    "_id",
                    "serverStatus"))
                    .selection(
                        String.format("%s IN (%s)", *arrayOf<Any>(column, TextUtils.join(", ",
                            trashBinItemIds.keys))), null).create()
            val cursor = database.query(query)
            val recoveryCloudItemMap = HashMap<Int?, RecoveryOperationData.RecoveryCloudItem?>(cursor.count)
            if (cursor.moveToFirst()) {
                do {
                    val recoveryCloudItem = RecoveryOperationData.RecoveryCloudItem()
                    recoveryCloudItem.fromCursor(cursor)
                    // The row's key finds its trash index. trashKey and cloudKey must yield equal
                    // values of the same type for the lookup to hit; otherwise the row is stored
                    // under a null index.
                    recoveryCloudItemMap[trashBinItemIds[cloudKey(recoveryCloudItem)]] =
                        recoveryCloudItem
                } while(cursor.moveToNext())
            }
            cursor.close()
            // Merges into cloudItemMap, replacing entries already present for the same index.
            data.cloudItemMap.putAll(recoveryCloudItemMap)

        }

    }

}
