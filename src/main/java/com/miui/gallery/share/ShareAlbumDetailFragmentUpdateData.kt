/*
 * Regroups a clustered photo list by the current view mode's cluster key, records a view event,
 * then gives the list to the adapter.
 */
package com.miui.gallery.share

import com.miui.gallery.data.ClusteredList
import com.miui.gallery.provider.cache.IRecord

suspend fun updateData(fragment: ShareAlbumDetailFragment, photoList: List<IRecord>) {
    val sortBy = fragment.mViewMode.getClusterKey()
    // Only a ClusteredList can be regrouped; any other list is submitted as it is.
    if (photoList is ClusteredList<*>) {
        (photoList as ClusteredList<*>).select(sortBy, false)
    }
    fragment.trackView("")
    fragment.adapter.submitList(photoList, true, null)
}
