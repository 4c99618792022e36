/*
 * Process-wide LRU cache of PreferMember keyed by sha1, shared through the lazy instance. Reads
 * reorder entries by access, and the least recently used entry is evicted once the size passes
 * capacity.
 */
package com.miui.gallery.biz.prefer.util

import com.miui.gallery.biz.prefer.data.db.PreferMember

/**
 * LRU Cache
 */
class PreferCacheUtil {
    val capacity = 10000
    /**
     * The initial size is 10000 / 0.75 = 13333, so the map never rehashes before it reaches
     * capacity. The final true makes iteration order follow access.
     */
    private var imageIaaCache = object : LinkedHashMap<String, PreferMember>(
        (capacity / 0.75f).toInt(),
        0.75f, true
    ) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, PreferMember>): Boolean {
            // Runs after each insert; the 10001st entry evicts the least recently used one.
            return size > capacity
        }
    }

    fun getFromCache(sha1: String): PreferMember? = imageIaaCache[sha1]

    fun putToCache(imageIaa: PreferMember) {
        // An existing entry is never replaced. containsKey does not count as an access, so a
        // duplicate put leaves the entry's position unchanged.
        if (!imageIaa.mSha1.isNullOrEmpty() && !imageIaaCache.containsKey(imageIaa.mSha1)) {
            imageIaaCache[imageIaa.mSha1] = imageIaa
        }
    }

    fun putToCacheBatch(imageIaaList: List<PreferMember>) {
        if (imageIaaList.isEmpty()) return
        imageIaaList.forEach { putToCache(it) }
    }

    companion object {
        val instance by lazy { SingletonHolder.holder }
    }

    object SingletonHolder {
        val holder = PreferCacheUtil()
    }
}
