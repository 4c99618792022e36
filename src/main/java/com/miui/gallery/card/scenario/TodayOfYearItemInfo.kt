package com.miui.gallery.card.scenario

/**
 * One photo or video of "that day in history": its file, media id, time, size and the values that
 * fold a burst into one entry (a folded burst keeps its members in [todayOfYearItemInfos]).
 */
class TodayOfYearItemInfo {
    var filePath: String? = null
    var id: Long? = null
    var time: Long? = null
    var size: Long? = null
    var mimeType: String? = null
    var orientation: Int = 0
    var sha1: String? = null
    var width: Long = 0
    var height: Long = 0
    /** Greater than 0 for a member of a burst; the same for all members of one burst. */
    var burstGroupKey: Long = 0
    var burstIndex: Int = 0
    /** How far its month and day lie from the asked day, in milliseconds. */
    var diffWithToday: Long = 0
    var todayOfYearItemInfos: MutableList<TodayOfYearItemInfo>? = null

    override fun toString(): String {
        return "TodayOfYearItemInfo(id=$id, filePath=$filePath, time=$time, burstGroupKey=$burstGroupKey, " +
                "burstIndex=$burstIndex, diffWithToday=$diffWithToday)"
    }
}
