/*
 * Immutable value holding a bucket id and its backup-enabled flag, with data-class equality.
 */
package com.miui.gallery.base.syncstate.google

data class DeviceFolderStatus(val bucketId: String, val isBackupEnabled: Boolean)
