/*
 * Supplies an SQL condition that matches media taken around local noon, hours 11 through 13.
 */
package com.miui.gallery.search.guideword.search

class SeasonNoonSearch : BaseSeasonDayPartSearch() {
    companion object {}

    override fun getPartSection(): String {
        // The hours are compared as two-digit text, so '11' to '13' includes every minute up to
        // 13:59.
        return "strftime('%H', datetime(dateTaken/1000, 'unixepoch','localtime')) BETWEEN '11' AND '13'"
    }
}
