package com.miui.gallery.provider.cache

import com.miui.gallery.data.LocationUtil
import com.miui.gallery.provider.TimelineHeadersGroup

/**
 * groups a media list into timeline headers, one level per comparator
 */
object MediaGroupingHelper {
    /**
     * generate headerInfo lists from one media list
     * @return for each comparator its sort type paired with the groups found on that level
     */
    @JvmStatic
    fun generateGroups(
        data: List<MediaCacheItem>,
        comparators: List<Pair<Int, Comparator<MediaCacheItem>>>,
        caterLocation: Boolean
    ): Array<Pair<Int, MutableList<TimelineHeadersGroup>>> {
        val size = comparators.size
        // last holds the first item of each level's open group, and every item is compared with
        // that, not with its predecessor.
        var last = arrayOfNulls<MediaCacheItem>(size)
        // Counts start at 1 because the item that opens a group belongs to it.
        val counts = IntArray(size) { 1 }
        val results = Array(size) {
            comparators[it].first to mutableListOf<TimelineHeadersGroup>()
        }
        val cur = arrayOfNulls<TimelineHeadersGroup>(size)

        var isFirst = true
        var index = 0
        data.forEach {
            // unless caterLocation, drop invalid locations and those of items with a source package
            var location = if (caterLocation) {
                it.location
            } else {
                if (LocationUtil.isLocationValidate(it.location) && it.sourcePkg.isNullOrEmpty()) it.location else ""
            }
            if (isFirst) {
                repeat(size) { i ->
                    last[i] = it
                    cur[i] = TimelineHeadersGroup().also { group ->
                        group.start = index
                        // sort type 4 keeps no location
                        if (results[i].first != 4 && !location.isNullOrEmpty()) {
                            group.validLocation = location
                            group.itemLocations.add(location)
                        }
                    }
                }
                isFirst = false
            } else {
                // Example with levels day then month, items Jan 1, Jan 1, Jan 2, Feb 1: day counts
                // are 2,1,1 and month counts are 3,1.
                for (i in 0 until size) {
                    val comparator = comparators[i].second
                    val previous = last[i]
                    if (comparator.compare(it, previous) != 0) {
                        // close the group on this level and start a new one with the current item
                        cur[i]?.apply {
                            count = counts[i]
                            results[i].second.add(this)
                        }
                        cur[i] = TimelineHeadersGroup().also { group ->
                            group.start = index
                            if (results[i].first != 4 && !location.isNullOrEmpty()) {
                                group.validLocation = location
                                group.itemLocations.add(location)
                            }
                        }
                        counts[i] = 1
                        last[i] = it
                    } else {
                        // the item joins the current groups of this level and all deeper ones
                        for (j in i until size) {
                            counts[j]++
                            if (results[j].first != 4 && !location.isNullOrEmpty()) {
                                val c = cur[j]
                                // validLocation keeps the first non-empty location in the group.
                                if (c?.validLocation.isNullOrEmpty()) {
                                    cur[j]?.validLocation = location
                                }
                                cur[j]?.itemLocations?.add(location)
                            }
                        }
                        // An equal compare on level i already counted the item on every later
                        // level, so comparators must run from finest to coarsest.
                        break
                    }
                }
            }

            index++
            if (index == data.size) {
                // The last open group of each level is added only here, on the final item, and
                // empty data yields empty lists.
                for (i in 0 until size) {
                    cur[i]?.let {
                        results[i].second.add(it.apply {
                            count = counts[i]
                        })
                    }
                }
            }
        }

        return results
    }
}
