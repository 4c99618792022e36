package com.miui.gallery.provider.cache

import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelUtils
import com.miui.gallery.provider.GalleryContract
import java.io.Closeable
import java.util.concurrent.Executor

/**
 * create a CacheLiveData instance in ViewModel, closed when the ViewModel is cleared
 */
fun <T : CacheItem, R> ViewModel.cacheLiveData(
    context: Context,
    uri: Uri? = null,
    projection: Array<String>? = null,
    selection: String? = null,
    selectionArgs: Array<String>? = null,
    sortOrder: String? = null,
    executor: Executor = AsyncTask.THREAD_POOL_EXECUTOR,
    processor: IMediaProcessor<in T, R>
) =
    ViewModelUtils.closeOnClear(
        this,
        CacheLiveData(
            context,
            uri,
            projection,
            selection,
            selectionArgs,
            sortOrder,
            executor,
            processor
        )
    )

/**
 * The media rows of a provider uri as live data for the lists (written from its builder and its callers): while
 * observed it queries the uri with the current query args on the executor, turns the rows into records with the
 * processor and posts them, and queries again when the uri's content changes or the args are updated and
 * invalidated. Nothing is queried while no uri is set. Until its first rows come it holds none (observers see that
 * first). Closing it stops listening for changes.
 */
class CacheLiveData<T : CacheItem, R>(
    context: Context,
    private var uri: Uri?,
    private var projection: Array<String>?,
    private var selection: String?,
    private var selectionArgs: Array<String>?,
    sortOrder: String?,
    private val executor: Executor,
    private val processor: IMediaProcessor<in T, R>
) : LiveData<List<R>>(emptyList()), Closeable {
    var sortOrder: String? = sortOrder
        private set
    private val resolver = context.applicationContext.contentResolver
    private var observedUri: Uri? = null
    private val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            invalidate()
        }
    }

    fun setUri(uri: Uri?) {
        this.uri = uri
    }

    fun setSelection(selection: String?) {
        this.selection = selection
    }

    fun setSelectionArgs(selectionArgs: Array<String>?) {
        this.selectionArgs = selectionArgs
    }

    /** Sets all query args at once; with reload the rows are queried again at once. */
    fun updateQueryArgs(
        uri: Uri?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?,
        reload: Boolean = false
    ) {
        this.uri = uri
        this.selection = selection
        this.selectionArgs = selectionArgs
        this.sortOrder = sortOrder
        if (reload) {
            invalidate()
        }
    }

    /** Queries again with the current args, if anyone observes. */
    fun invalidate() {
        if (hasActiveObservers()) {
            load()
        }
    }

    override fun onActive() {
        load()
    }

    private fun load() {
        val queryUri = uri ?: return
        if (observedUri != queryUri) {
            if (observedUri != null) {
                resolver.unregisterContentObserver(observer)
            }
            resolver.registerContentObserver(queryUri, true, observer)
            observedUri = queryUri
        }
        val projection = projection
        val selection = selection
        val selectionArgs = selectionArgs
        val sortOrder = sortOrder
        executor.execute {
            val records = resolver.query(queryUri, projection, selection, selectionArgs, sortOrder)
                ?.use { processor.processCursor(it) }
            postValue(withCameraEntry(queryUri, records ?: emptyList()))
        }
    }

    /** A pick's uri that asks for the camera entry ("param_show_camera_entry") lists it first. */
    @Suppress("UNCHECKED_CAST")
    private fun withCameraEntry(queryUri: Uri, records: List<R>): List<R> =
        if (queryUri.getBooleanQueryParameter("param_show_camera_entry", false)) {
            listOf(GalleryContract.MediaBase.CAMERA_ENTRY as R) + records
        } else records

    override fun close() {
        if (observedUri != null) {
            resolver.unregisterContentObserver(observer)
            observedUri = null
        }
    }
}
