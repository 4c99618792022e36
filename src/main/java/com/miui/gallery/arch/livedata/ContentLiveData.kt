package com.miui.gallery.arch.livedata

import android.content.Context
import android.database.ContentObserver
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import java.io.Closeable
import java.util.concurrent.Executor

/**
 * The rows of a content uri as live data (written from its builder, ViewModel.contentLiveData): while observed it
 * queries the uri on the executor, turns the cursor into a list with the converter and posts it, and queries again
 * whenever the uri's content changes. Closing it stops listening for changes.
 */
class ContentLiveData<T>(
    context: Context,
    private val uri: Uri,
    private val projection: Array<String>?,
    private val selection: String?,
    private val selectionArgs: Array<String>?,
    private val sortOrder: String?,
    private val executor: Executor,
    private val converter: (Cursor) -> List<T>
) : LiveData<List<T>>(), Closeable {
    private val resolver = context.applicationContext.contentResolver
    private var observerRegistered = false
    private val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            load()
        }
    }

    override fun onActive() {
        if (!observerRegistered) {
            resolver.registerContentObserver(uri, true, observer)
            observerRegistered = true
        }
        load()
    }

    private fun load() {
        executor.execute {
            val rows = resolver.query(uri, projection, selection, selectionArgs, sortOrder)?.use(converter)
            postValue(rows ?: emptyList())
        }
    }

    override fun close() {
        if (observerRegistered) {
            resolver.unregisterContentObserver(observer)
            observerRegistered = false
        }
    }
}
