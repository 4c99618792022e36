/*
 * Exposes a content provider whose only working entry point is call, which checks the caller and
 * then empties the gallery trash. Query, insert, update, delete and getType return null or zero. A
 * call must first pass hasPermission and is then dispatched on its method name to clearTrash,
 * which loads every trash item through the lazily created query model and purges them with
 * TrashUtils.
 */
package com.miui.gallery.provider.mishow

import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.miui.gallery.trash.ITrashQueryModel
import com.miui.gallery.trash.TrashQueryModelImpl
import com.miui.gallery.trash.TrashUtils
import com.miui.gallery.util.logger.DefaultLogger

class MiShowProvider : ContentProvider() {
    /**
     * Built on first access, which happens only inside clearTrash.
     */
    val trashQueryModel: ITrashQueryModel by lazy {
        TrashQueryModelImpl()
    }

    override fun onCreate(): Boolean {
        return false
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    /**
     * Returns null for a denied caller, an unrecognised method name or any exception raised while
     * handling it; a successful clear returns the result bundle from clearTrash.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        DefaultLogger.i(TAG, "receiver method = $method")

        if (!hasPermission()) {
            DefaultLogger.e(TAG, "call error, has no permission")
            return null
        }
        return try {
            when (method) {
                "method_clear_trash" -> {
                    clearTrash()
                }

                else -> {
                    null
                }
            }
        } catch (e: Exception) {
            DefaultLogger.e(TAG, "method $method occurs error, ${e.message}")
            null
        }
    }

    /**
     * Three checks run in order and any failure returns false: the device must pass hasMiShowDemo,
     * the calling package must match one fixed name, and the caller must hold the gallery MI_SHOW
     * permission. A null context makes the last comparison false, and any exception is logged and
     * also yields false.
     */
    fun hasPermission(): Boolean {
        return try {
            if (!MiShowHelperUtils.hasMiShowDemo(context)) {
                DefaultLogger.w(TAG, "check permission, device is invalid")
                return false
            }
            if (callingPackage != "com.xiaomi.mihomemanager") {
                DefaultLogger.w(TAG, "check permission, caller is invalid")
                return false
            }
            context?.checkCallingPermission("com.miui.gallery.permission.MI_SHOW") == PackageManager.PERMISSION_GRANTED
        } catch (e: Exception) {
            DefaultLogger.e(TAG, "check permission occurs error, ${e.message}")
            false
        }
    }

    /**
     * Returns null only when the provider has no context; with an empty trash nothing is purged,
     * yet the bundle still reports true, as it does after purging items.
     */
    fun clearTrash(): Bundle? {
        val context = context ?: return null
        val trashes = trashQueryModel.queryAllTrashItemList()
        if (trashes.isEmpty()) {
            DefaultLogger.w(TAG, "has no trash")
        } else {
            TrashUtils.doPurge(context, trashes)
            DefaultLogger.w(TAG, "clear trash finish, deleted ${trashes.size} items")
        }
        return Bundle().apply {
            putBoolean("key_common_result", true)
        }
    }

    companion object {
        private const val TAG = "MiShowProvider"
    }
}
