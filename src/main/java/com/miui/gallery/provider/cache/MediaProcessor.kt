package com.miui.gallery.provider.cache

import android.database.Cursor
import android.os.Bundle

/**
 * Makes the lists' media records of media rows (written from its callers, the photo lists' view models): each row
 * is a [MediaCacheItem]; with [foldBurst], the shots of one burst (rows with the same burst group) become one
 * [MediaGroup] in the place of the first of them, which is its cover.
 */
class MediaProcessor(private val foldBurst: Boolean) : IMediaProcessor<MediaCacheItem, IRecord> {

    override fun processCache(cache: List<MediaCacheItem>, extras: Bundle): List<IRecord> = fold(cache)

    override fun processCursor(cursor: Cursor): List<IRecord> {
        val items = ArrayList<MediaCacheItem>(cursor.count)
        while (cursor.moveToNext()) {
            items.add(MediaCacheItem.fromMediaCursor(cursor))
        }
        return fold(items)
    }

    private fun fold(items: List<MediaCacheItem>): List<IRecord> {
        if (!foldBurst) {
            return items
        }
        val bursts = items.filter { it.burstGroupKey != 0L }.groupBy { it.burstGroupKey }
        val records = ArrayList<IRecord>(items.size)
        for (item in items) {
            val burst = bursts[item.burstGroupKey]
            when {
                burst == null || burst.size < 2 -> records.add(item)
                burst[0] === item -> records.add(MediaGroup(burst))
            }
        }
        return records
    }
}
