/*
 * Keeps weakly held carousel views keyed by position so that only one plays: playCache removes
 * every other position's entry and pauses its view, then stores the given view if the position had
 * none. stopCache forgets a position without pausing its view.
 */
package com.miui.gallery.carouse

import com.miui.gallery.carouse.view.GalleryCarouseView
import java.lang.ref.WeakReference

object CarouseViewManager {
    @JvmField
    var cacheCarouseViews = mutableMapOf<Int, WeakReference<GalleryCarouseView>>()
    fun playCache(position: Int, carouseView: GalleryCarouseView) {
        val viewRef = WeakReference<GalleryCarouseView>(carouseView)
        // If position is already cached, its old view stays and carouseView is not stored.
        if (!cacheCarouseViews.containsKey(position)) {
            stopOtherCarouse(position)
            cacheCarouseViews[position] = viewRef
        } else {
            stopOtherCarouse(position)
        }
    }

    fun stopOtherCarouse(position: Int) {
        val iterator = cacheCarouseViews.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            if (entry.key != position) {
                iterator.remove()
                // get() returns null once the view has been collected, and the entry is removed
                // either way.
                entry.value.get()?.pauseSliderShow()
            }
        }
    }

    fun stopCache(position: Int) {
        if (cacheCarouseViews.containsKey(position)) {
            cacheCarouseViews.remove(position)
        }
    }
}
