/*
 * Extension that builds a ContentLiveData for a content uri, with optional projection, selection
 * and sort order. The query runs on the given executor, which is the AsyncTask thread pool by
 * default, and the converter maps each cursor to a list. The result is registered with the
 * ViewModel through ViewModelUtils.closeOnClear and then returned.
 */
@file:JvmName("ContentLiveDataKt")

package com.miui.gallery.arch.livedata

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.AsyncTask
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelUtils
import java.util.concurrent.Executor

fun <T>ViewModel.contentLiveData(
    context: Context,
    uri: Uri,
    projection: Array<String>? = null,
    selection: String? = null,
    selectionArgs: Array<String>? = null,
    sortOrder: String? = null,
    executor: Executor = AsyncTask.THREAD_POOL_EXECUTOR,
    converter: (Cursor) -> List<T>
): ContentLiveData<T> = ViewModelUtils.closeOnClear(this, ContentLiveData(
    context,
    uri,
    projection,
    selection,
    selectionArgs,
    sortOrder,
    executor,
    converter
))
