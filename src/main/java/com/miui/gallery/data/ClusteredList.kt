package com.miui.gallery.data

import com.miui.gallery.provider.cache.IRecord
import com.miui.gallery.ui.pictures.cluster.TimelineCluster

/**
 * A list of records that carries its timeline clusters: each cluster key's groups are made once, and
 * [select] names the key that the list is shown by (the view mode's), making its clusters ahead of the adapter.
 */
class ClusteredList<T : IRecord>(items: Collection<T>) : ArrayList<T>(items) {
    private val clusters = HashMap<Int, TimelineCluster>()

    /** The cluster key that the list is shown by. */
    var selectedKey: Int = TimelineCluster.CLUSTER_DAY
        private set

    /** Shows the list by the key; with [lazy] its clusters are made when first asked, else now. */
    fun select(key: Int, lazy: Boolean) {
        selectedKey = key
        if (!lazy) {
            getCluster(key)
        }
    }

    @Synchronized
    fun getCluster(key: Int): TimelineCluster = clusters.getOrPut(key) { TimelineCluster(this, key) }
}
