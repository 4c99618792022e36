/*
 * Base for providers that describe a media query by URI, selection, arguments and sort order,
 * follow lifecycle events, and report loaded data through the given LoaderCallback.
 */
package com.miui.gallery.picker.parameterprovider

import android.database.DatabaseUtils
import android.net.Uri
import androidx.lifecycle.DefaultLifecycleObserver
import java.io.Closeable

abstract class PickDataProvider(val loaderCallback: LoaderCallback) : DefaultLifecycleObserver,Closeable {


    abstract fun getUri():Uri

    abstract fun getSelection(): String?

    abstract fun getSelectionArgs(): Array<String>?

    abstract fun removeObserver()

    fun getFilterSelectionWithMimeType(mimeTypes: Array<String>?): String{
        // Null or empty input gives an empty string; otherwise each type is SQL-quoted, so
        // [image/gif] gives mimeType NOT IN ('image/gif').
        if(mimeTypes.isNullOrEmpty())
            return ""
        return String.format("%s NOT IN (%s)", "mimeType", mimeTypes.joinToString(",") { DatabaseUtils.sqlEscapeString(it) })
    }
    abstract fun getSortOrder(): String
}
