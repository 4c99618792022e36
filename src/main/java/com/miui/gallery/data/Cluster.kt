package com.miui.gallery.data

/**
 * A list of media split into consecutive groups (by day, month, album...). Written from its caller
 * SectionedList, which puts each group's section item before the group's first content.
 */
interface Cluster {
    /** The position of each group's first content in the content list, in group order. */
    fun getGroupStartPositions(showTimeLine: Boolean): IntArray
}
