/*
 * Returns the sync-state object for the active global backup backend. The no-argument call asks
 * GlobalBackupDisplayHelper whether Google Photos has display priority, maps the answer to a
 * private type code, and passes it to the second overload, which returns one of two singleton
 * objects.
 */
package com.miui.gallery.cloud.syncstate

import com.miui.gallery.cloud.syncstate.google.GoogleSyncStateImpl
import com.miui.gallery.cloud.syncstate.onedrive.OneDriveSyncStateImpl
import com.miui.gallery.ui.globalbackup.GlobalBackupDisplayHelper

object GlobalSyncStateFactory {
    private const val TYPE_GOOGLE = 0
    private const val TYPE_ONE_DRIVE = 1

    fun getGlobalSyncState(): IGlobalSyncState {
        val type: Int = if (GlobalBackupDisplayHelper.getInstance().isGooglePhotosPriorityDisplay()) {
            TYPE_GOOGLE
        } else {
            TYPE_ONE_DRIVE
        }
        return getGlobalSyncState(type)
    }

    /**
     * Any type code other than the two constants falls back to the Google implementation.
     */
    fun getGlobalSyncState(type: Int): IGlobalSyncState {
        return when (type) {
            TYPE_GOOGLE -> GoogleSyncStateImpl
            TYPE_ONE_DRIVE -> OneDriveSyncStateImpl
            else -> GoogleSyncStateImpl
        }
    }
}
