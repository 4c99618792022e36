/*
 * Gives the extended storage operations a shared base: streams and file descriptors open through
 * the content resolver by the DocumentFile's uri, while copy and timestamp changes work on plain
 * java.io files. A move is handed to the subclass's moveActions, tried in list order until one
 * returns true.
 */
package com.miui.gallery.storage.strategies.base

import android.content.Context
import android.os.ParcelFileDescriptor
import androidx.documentfile.provider.DocumentFile
import androidx.documentfile.provider.GalleryRawDocumentFile
import com.miui.gallery.storage.ActionDependent
import java.io.File
import java.io.InputStream
import java.io.OutputStream

/**
 * The extended storage operations on DocumentFiles of paths; a subclass names the ways a move is tried
 * (moveActions), in order, until one succeeds.
 */
abstract class AbsExtendedStorageOperator(protected val context: Context) : IExtendedStorageOperator {

    abstract val moveActions: List<(IExtendedStorageOperator.MultiArgs<String, String, String, ActionDependent>) -> Boolean>

    override fun openInputStream(file: DocumentFile, dependent: ActionDependent?): InputStream? =
        context.contentResolver.openInputStream(file.uri)

    override fun openOutputStream(file: DocumentFile, dependent: ActionDependent?): OutputStream? =
        context.contentResolver.openOutputStream(file.uri)

    override fun openFileDescriptor(file: DocumentFile, mode: String, dependent: ActionDependent?): ParcelFileDescriptor? =
        context.contentResolver.openFileDescriptor(file.uri, mode)

    override fun copyFile(src: String, dst: String, label: String?, dependent: ActionDependent?): Boolean {
        val srcFile = File(src)
        val dstFile = File(dst)
        // Only a regular file is copied; a missing source or a directory gives false before any
        // folder is made.
        if (!srcFile.isFile) return false
        dstFile.parentFile?.mkdirs()
        srcFile.inputStream().use { input -> dstFile.outputStream().use { output -> input.copyTo(output) } }
        // The copy keeps the source's modification time.
        dstFile.setLastModified(srcFile.lastModified())
        // Tells the dependent that the new file changed.
        dependent?.markDirty(GalleryRawDocumentFile(null, dstFile))
        return true
    }

    override fun moveFile(src: String, dst: String, label: String?, dependent: ActionDependent?): Boolean {
        // No move action runs without a dependent, so the move fails at once.
        if (dependent == null) return false
        val args = IExtendedStorageOperator.MultiArgs<String, String, String, ActionDependent>(src, dst, label ?: "", dependent)
        // any stops at the first action that returns true; an empty list gives false.
        return moveActions.any { it(args) }
    }

    override fun setLastModified(file: DocumentFile, lastModified: Long, dependent: ActionDependent?): Boolean {
        // The uri's path is taken as a file path; a uri without one gives false.
        val path = file.uri.path ?: return false
        return File(path).setLastModified(lastModified)
    }
}
