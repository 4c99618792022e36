/*
 * Chooses which singleton sync-state implementation callers see: a numeric type code selects
 * GoogleSyncStateImpl or OneDriveSyncStateImpl, and the no-argument form derives that code from
 * GlobalBackupDisplayHelper.
 */
package com.miui.gallery.base.syncstate

import com.miui.gallery.base.syncstate.google.GoogleSyncStateImpl
import com.miui.gallery.base.syncstate.onedrive.OneDriveSyncStateImpl
import com.miui.gallery.ui.globalbackup.GlobalBackupDisplayHelper

object GlobalSyncStateFactory {
    
    fun getGlobalSyncState(): IGlobalSyncState {
        val syncStateType: Int =  if (GlobalBackupDisplayHelper.getInstance().isGooglePhotosPriorityDisplay()) {
             0
        } else {
            1
        }
        return getGlobalSyncState(syncStateType)
    }

    fun getGlobalSyncState(syncStateType: Int): IGlobalSyncState {
        // Codes other than 0 and 1 fall back to GoogleSyncStateImpl, so an unknown code never
        // fails.
        return if (syncStateType == 0) {
            GoogleSyncStateImpl
        } else if (syncStateType == 1) {
            OneDriveSyncStateImpl
        } else {
            GoogleSyncStateImpl
        }
    }
}
