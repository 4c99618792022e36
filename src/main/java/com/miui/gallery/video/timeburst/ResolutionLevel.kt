package com.miui.gallery.video.timeburst

import com.miui.gallery.adapter.ChoiceListDialogAdapter

/**
 * The video sizes that a burst can be saved as, named by the length of the frame's short side; listed from the
 * smallest. Written from its callers (the burst page's resolution dialog, processor and view model).
 */
enum class ResolutionLevel(val shortSide: Int) : ChoiceListDialogAdapter.IChoiceListItem {
    P480(480),
    P720(720),
    P1080(1080);

    override val desc: String
        get() = "${shortSide}P"
}
