/*
 * Carries out each sync data operation by handing it to a shared helper. The sync token is read
 * and saved through one preferences helper. Pulled metadata rows are applied one at a time, purged
 * ids go to the pull purge handler, and the trash retention days are stored as an int preference.
 */
package com.miui.gallery.googlecloud.operate

import android.content.Context
import android.database.Cursor
import com.miui.gallery.bus.persist.observer.collection.TrashPersistObserver
import com.miui.gallery.googlecloud.utils.SyncDataHelper
import com.miui.gallery.preference.PreferenceHelper
import com.miui.gallery.sync.google.utils.GoogleSyncUtil
import com.miui.gallery.transfer.logic.sharedpreferences.GoogleSyncSPHelper

class GoogleDataOperateImpl : IDataOperate {

    companion object {}

    override fun getSyncTokenFromDataStore(context: Context): ByteArray? {
        return GoogleSyncSPHelper.getSyncToken()
    }


    override fun writeSyncTokenToDataStore(token: ByteArray?) {
        GoogleSyncSPHelper.saveSyncToken(token)
    }

    override fun handleMetadata(context: Context, cursor: Cursor) {
        // When the cursor has no rows, nothing runs, not even the trash count update. Otherwise
        // rows are applied in order, and the loop stops early once the backup status check returns
        // false, so later rows are left unprocessed.
        if (cursor.moveToFirst()) {
            do {
                SyncDataHelper.handleSingleItem(context, cursor)
            } while (cursor.moveToNext() && GoogleSyncUtil.checkBackupStatus())
            TrashPersistObserver.postIfNeedUpdateTrashCount()
        }
    }

    override fun handlePurgeMetadata(cloudIds: List<String?>) {
        SyncDataHelper.handlePurgeMetadataForPull(cloudIds as List<String>)
    }

    override fun updateTrashRetentionPolicyDays(days: Int) {
        PreferenceHelper.putInt("TRASH_RETENTION_POLICY_DAYS", days)
    }
}
