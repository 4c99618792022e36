/*
 * Supplies the sync-progress answers that BaseSyncProcessInfo declares. Live flags and counts come
 * from whichever IGlobalSyncState GlobalSyncStateFactory picks at call time, while sizes are read
 * from the local cloud table through querySize with a grouped selection.
 */
package com.miui.gallery.base.syncstate.google

import android.content.Context
import com.miui.gallery.base.syncstate.BaseSyncProcessInfo
import com.miui.gallery.base.syncstate.DirtyCount
import com.miui.gallery.base.syncstate.GlobalSyncStateFactory
import com.miui.gallery.base.syncstate.SyncStateUtil
import com.miui.gallery.cloud.utils.CloudUtils
import com.miui.gallery.provider.GalleryContract
import miui.cloud.MiCloudCompat
import java.util.Locale

class GlobalSyncProcessInfoImpl : BaseSyncProcessInfo() {
    override fun isSyncActive(): Boolean {
        // Asks the factory on every call instead of caching, so a change of backend shows up on
        // the next query.
        return GlobalSyncStateFactory.getGlobalSyncState().isSyncing
    }

    override fun isSyncPending(): Boolean {
        // 始终为false
        return false
    }

    override fun getQuantityStringWithUnit(size: Long): String {
        return MiCloudCompat.getQuantityStringWithUnit(size)
    }

    override fun getSyncedFilter(): String {
        return "(localFlag = 0 AND serverStatus = 'custom')"
    }

    override fun getCloudSpaceInfo(context: Context): SyncStateUtil.CloudSpaceInfo {
        return SyncStateUtil.CloudSpaceInfo(context)
    }

    override fun getDirtySize(context: Context): LongArray {
        // Builds, for example, "(<owner filter>) AND (serverType = 1 OR serverType = 2) AND
        // (localFlag = 7 OR localFlag = 8) GROUP BY serverType"; the GROUP BY rides inside the
        // selection so each serverType yields its own row.
        val syncSelection = String.format(
            Locale.US, "(%s) AND (%s = %s OR %s = %s) AND (%s = %s OR %s = %s) GROUP BY %s", CloudUtils.getSelectionOwnerNeedSync(),
            "serverType", 1, "serverType", 2,
            "localFlag", 7, "localFlag", 8,
            "serverType"
        )
        val results = querySize(context, GalleryContract.Cloud.CLOUD_URI, syncSelection)
        return longArrayOf(results[0], results[1])
    }

    override fun getDirtyCount(context: Context): DirtyCount {
        val syncStatus = GlobalSyncStateFactory.getGlobalSyncState()
        val dirtyCount = DirtyCount()
        // A null count leaves that DirtyCount field at its default; toInt keeps only the low 32
        // bits of a larger Long.
        syncStatus.syncableImageCount()?.run {
            dirtyCount.setSyncableImageCount(toInt())
        }
        syncStatus.syncableVideoCount()?.run {
            dirtyCount.setSyncableVideoCount(toInt())
        }
        return dirtyCount
    }

    override fun isUploading(): Boolean {
        return GlobalSyncStateFactory.getGlobalSyncState().isUploading
    }

    override fun isSyncAutomatically(): Boolean {
        return GlobalSyncStateFactory.getGlobalSyncState().isBackupEnabled
    }

    override fun isMasterSyncAutomatically(): Boolean {
        return true
    }
}
