/*
 * Holds a PinnedCollections value and an action code that starts at -1.
 */
package com.miui.gallery.pinned.model

import com.miui.gallery.ui.pinned.model.PinnedCollections

/**
 * Pinned页集合包装数据
 */
class PinnedCollectionWrapper {
    var mPinnedCollections: PinnedCollections? = null
    var action = -1

    companion object
}
