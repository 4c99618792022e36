package com.miui.gallery.provider.cache

import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelUtils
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
