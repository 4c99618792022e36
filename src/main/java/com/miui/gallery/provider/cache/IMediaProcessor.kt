/*
 * Maps either cached items with extras, or cursor rows, to output records.
 */
package com.miui.gallery.provider.cache

import android.database.Cursor
import android.os.Bundle

interface IMediaProcessor<T : CacheItem, R> {
    fun processCache(cache: List<T>, extras: Bundle): List<R>

    fun processCursor(cursor: Cursor): List<R>
}
