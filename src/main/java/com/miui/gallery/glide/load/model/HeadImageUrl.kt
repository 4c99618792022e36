/*
 * Glide URL keyed in the cache by the ID extracted from it, not the full URL string.
 */
package com.miui.gallery.glide.load.model

import com.bumptech.glide.load.model.GlideUrl
import com.miui.gallery.glide.util.GlideUtils

class HeadImageUrl(private val mUrl: String) : GlideUrl(mUrl) {

    override fun getCacheKey(): String {
        return GlideUtils.extractIdFromUrl(mUrl)
    }
}
