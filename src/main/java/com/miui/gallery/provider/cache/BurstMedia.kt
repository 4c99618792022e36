/*
 * Wraps a media item with its burst index and position, ordering by descending burst index.
 */
package com.miui.gallery.provider.cache

class BurstMedia<T : IMedia>(
    val burstIndex: Int,
    val position: Int,
    val media: T
) : Comparable<BurstMedia<T>> {
    override fun compareTo(other: BurstMedia<T>): Int {
        return - burstIndex.compareTo(other.burstIndex)
    }
}
