/*
 * Fills in BaseSyncProcessInfo from the global backup backend instead of the platform sync
 * framework. The sync, upload and backup flags and the syncable counts come from
 * GlobalSyncStateFactory, which picks the backend again on every call. Dirty sizes come from a
 * grouped query on the cloud table. Master sync is always reported on, and a sync is never
 * reported pending.
 */
package com.miui.gallery.cloud.syncstate.google

import android.content.Context

import com.miui.gallery.cloud.CloudUtils
import com.miui.gallery.cloud.syncstate.BaseSyncProcessInfo
import com.miui.gallery.cloud.syncstate.DirtyCount
import com.miui.gallery.cloud.syncstate.GlobalSyncStateFactory
import com.miui.gallery.cloud.syncstate.SyncStateUtil
import com.miui.gallery.provider.GalleryContract

import java.util.Locale

import miui.cloud.MiCloudCompat

class GlobalSyncProcessInfoImpl: BaseSyncProcessInfo() {

    override fun isMasterSyncAutomatically(): Boolean {
        return true
    }

    override fun isSyncPending(): Boolean {
        return false
    }

    /**
     * The backend is looked up on each call, so a change in display priority takes effect without
     * rebuilding this object.
     */
    override fun isSyncActive(): Boolean {
        return GlobalSyncStateFactory.getGlobalSyncState().isSyncing
    }

    override fun isUploading(): Boolean {
        return GlobalSyncStateFactory.getGlobalSyncState().isUploading
    }

    override fun isSyncAutomatically(): Boolean {
        return GlobalSyncStateFactory.getGlobalSyncState().isBackupEnabled
    }

    override fun getCloudSpaceInfo(context: Context): SyncStateUtil.CloudSpaceInfo {
        return SyncStateUtil.CloudSpaceInfo(context)
    }

    override fun getDirtySize(context: Context): LongArray {
        // Items of server type 1 or 2 whose local flag is 7 or 8, grouped by server type
        val selection = String.format(
            Locale.US, "(%s) AND (%s = %s OR %s = %s) AND (%s = %s OR %s = %s) GROUP BY %s",
            CloudUtils.getSelectionOwnerNeedSync(),
            "serverType", 1,
            "serverType", 2,
            "localFlag", 7,
            "localFlag", 8,
            "serverType"
        )
        // Only entries 0 and 1 of the query result are kept, so querySize must return at least two
        // values.
        val results = querySize(context, GalleryContract.Cloud.CLOUD_URI, selection);
        val size = longArrayOf(results[0], results[1])
        return size
    }

    /**
     * Counts as synced only rows whose local flag is 0 and whose server status is 'custom'.
     */
    override fun getSyncedFilter(): String {
        return "(localFlag = 0 AND serverStatus = 'custom')"
    }

    /**
     * A null count leaves that DirtyCount field at its default. Long.toInt keeps only the low 32
     * bits, so a count above Int.MAX_VALUE would wrap.
     */
    override fun getDirtyCount(context: Context): DirtyCount {
        val dirtyCount = DirtyCount()
        val globalSyncState = GlobalSyncStateFactory.getGlobalSyncState()

        val syncableImageCount: Long? = globalSyncState.syncableImageCount()
        syncableImageCount?.let {
            dirtyCount.setSyncableImageCount(it.toInt())
        }
        val syncableVideoCount: Long? = globalSyncState.syncableVideoCount()
        syncableVideoCount?.let {
            dirtyCount.setSyncableVideoCount(it.toInt())
        }
        return dirtyCount
    }

    override fun getQuantityStringWithUnit(size: Long): String {
        return MiCloudCompat.getQuantityStringWithUnit(size)
    }
}
