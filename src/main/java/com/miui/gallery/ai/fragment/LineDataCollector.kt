/*
 * Fills the three scrolling image rows from the map entries line1 to line3, then starts each row
 * scrolling. The middle row gets true and the outer rows get false.
 */
package com.miui.gallery.ai.fragment

import com.miui.gallery.ai.bean.AiUploadBaseImageInfo

internal fun collectLineData(
    fragment: AiImageProgressFragment,
    it: Map<String, List<AiUploadBaseImageInfo>>?
) {
    // A null map is skipped. A map missing any of the three keys throws at the !! lookup.
    it?.run {
        fragment.fillRecycleData(fragment.mLineContainer1, it["line1"]!!)
        fragment.fillRecycleData(fragment.mLineContainer2, it["line2"]!!)
        fragment.fillRecycleData(fragment.mLineContainer3, it["line3"]!!)
        fragment.startScroll(fragment.mLineContainer1, false)
        fragment.startScroll(fragment.mLineContainer2, true)
        fragment.startScroll(fragment.mLineContainer3, false)
    }
}
