/*
 * Moves a file from a source path to a destination path using one of two strategies kept in
 * moveActions: a plain rename, or a copy followed by deleting the source. Each strategy returns
 * whether the move succeeded. Both rely on the given ActionDependent: the rename reports the old
 * and new files to it through markDirty, and the copy path asks it for DocumentFiles with delete
 * permission.
 */
package com.miui.gallery.storage.strategies.android26

import android.content.Context

import androidx.documentfile.provider.DocumentFile
import androidx.documentfile.provider.GalleryRawDocumentFile

import com.miui.gallery.storage.ActionDependent
import com.miui.gallery.storage.strategies.IStoragePermissionStrategy
import com.miui.gallery.storage.strategies.base.AbsExtendedStorageOperator
import com.miui.gallery.storage.strategies.base.IExtendedStorageOperator

import java.io.File

class OExtendedStorageOperator(context: Context) : AbsExtendedStorageOperator(context) {
    override val moveActions: List<(IExtendedStorageOperator.MultiArgs<String, String, String, ActionDependent>) -> Boolean> =
            listOf(
                { params -> moveFileInner1(params.src, params.dst, params.invokerTag, params.dependent) },  // rename
                { params -> moveFileInner2(params.src, params.dst, params.invokerTag, params.dependent) } // copy and delete
            )

    fun moveFileInner1(src: String, dst: String, invokerTag: String, dependent: ActionDependent): Boolean {
        val srcFile = File(src)
        // The timestamp is read before renaming because afterwards srcFile no longer exists and
        // lastModified would return 0.
        val lastModified = srcFile.lastModified()
        val dstFile = File(dst)
        val result = srcFile.renameTo(dstFile)
        if (result) {
            dstFile.setLastModified(lastModified)
            dependent.markDirty(GalleryRawDocumentFile(null, srcFile), GalleryRawDocumentFile(null, dstFile))
        }
        return result
    }

    fun moveFileInner2(src: String, dst: String, invokerTag: String, dependent: ActionDependent): Boolean {
        var success = false
        val srcDf: DocumentFile? = dependent.getDocumentFile(src, IStoragePermissionStrategy.Permission.DELETE)
        // Recorded before copying, since the copy itself would make dst exist.
        val dstExisted = File(dst).exists()
        if (srcDf != null && copyFile(src, dst, invokerTag, dependent)) {
            // Success depends on deleting the source, so if that delete fails a newly created dst
            // is removed below and only the source remains.
            success = srcDf.delete()
        }
        // Also reached when the copy fails partway, so no partial new dst file is left behind; a dst
        // that existed before is kept.
        if (!success && !dstExisted) { // move failed clean dst file
            val dstDf: DocumentFile? = dependent.getDocumentFile(dst, IStoragePermissionStrategy.Permission.DELETE)
            dstDf?.delete()
        }
        return success
    }

    companion object
}
