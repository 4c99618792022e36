/*
 * Declares storage operations on DocumentFile objects and path strings: opening input and output
 * streams or file descriptors, copying, moving and setting the modification time, each taking an
 * optional ActionDependent.
 */
package com.miui.gallery.storage.strategies.base

import android.os.ParcelFileDescriptor
import androidx.documentfile.provider.DocumentFile
import com.miui.gallery.storage.ActionDependent
import java.io.InputStream
import java.io.OutputStream

interface IExtendedStorageOperator {

    fun openInputStream(file: DocumentFile, dependent: ActionDependent?): InputStream?

    fun openOutputStream(file: DocumentFile, dependent: ActionDependent?): OutputStream?

    fun openFileDescriptor(file: DocumentFile, mode: String, dependent: ActionDependent?): ParcelFileDescriptor?

    fun copyFile(src: String, dst: String, label: String?, dependent: ActionDependent?): Boolean

    fun moveFile(src: String, dst: String, label: String?, dependent: ActionDependent?): Boolean

    fun setLastModified(file: DocumentFile, lastModified: Long, dependent: ActionDependent?): Boolean

    /**
     * Holds a source path, a destination path, an invoker tag and a non-null ActionDependent; none
     * of the four type parameters appears in its properties.
     */
    data class MultiArgs<T, U, V, W>(val src: String, val dst: String, val invokerTag: String, val dependent: ActionDependent)
}
