/*
 * Presents contents with section headers interleaved as one read-only list, or the contents alone
 * when isFlatten is true. In sectioned mode, each group start position from the cluster is shifted
 * by the headers before it. A binary search on an index then tells whether it is a header or a
 * content item.
 */
package com.miui.gallery.data

import kotlin.collections.AbstractList

class SectionedList<ITEM, CONTENT : ITEM, SECTION : ITEM>(
    private val contents: List<CONTENT>,
    private val sections: List<SECTION>,
    private val cluster: Cluster,
    private val isFlatten: Boolean
) : AbstractList<ITEM>() {
    private val groupStartPos: IntArray?

    init {
        groupStartPos = if (!isFlatten) {
            val startPos = cluster.getGroupStartPositions(true)
            val sectionedPos = IntArray(startPos.size)
            for (i in sectionedPos.indices) {
                // For example, group starts 0, 3 and 5 become 0, 4 and 7 once each earlier header
                // takes a slot.
                sectionedPos[i] = startPos[i] + i
            }
            sectionedPos
        } else {
            null
        }
    }

    override fun get(index: Int): ITEM {
        return if (!isFlatten) {
            val sectionIndex = groupStartPos!!.binarySearch(index)
            if (sectionIndex >= 0) {
                sections[sectionIndex]
            } else {
                // A miss returns minus the insertion point minus 1, so this subtracts the headers
                // before index; for example, index 5 with headers 0 and 4 gives -3, which maps to
                // content 3.
                contents[index + sectionIndex + 1]
            }
        } else {
            contents[index]
        }
    }

    override val size: Int
        get() = if (!isFlatten) {
            contents.size + sections.size
        } else {
            contents.size
        }
}
