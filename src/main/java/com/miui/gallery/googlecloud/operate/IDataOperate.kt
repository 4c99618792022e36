package com.miui.gallery.googlecloud.operate

import android.content.Context
import android.database.Cursor

/**
 * @Description: Collection of data operations
 */
interface IDataOperate {

    // Get sync token from sharedpreference
    fun getSyncTokenFromDataStore(context: Context): ByteArray?

    // Write sync token to sharedpreference
    fun writeSyncTokenToDataStore(token: ByteArray?)

    // Handle downloaded metadata
    fun handleMetadata(context: Context, cursor: Cursor)

    // Handle metadata to be destroyed
    fun handlePurgeMetadata(purgedCloudIds: List<String?>)

    // Update setting retention days
    fun updateTrashRetentionPolicyDays(data: Int)
}
