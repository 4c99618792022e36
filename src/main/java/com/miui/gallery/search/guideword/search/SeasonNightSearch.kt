/*
 * Supplies an SQL condition that matches media taken from local hour 19 through 23.
 */
package com.miui.gallery.search.guideword.search

class SeasonNightSearch : BaseSeasonDayPartSearch() {
    companion object {}

    override fun getPartSection(): String {
        // The hours are compared as two-digit strings, so BETWEEN '19' AND '23' covers 19:00
        // through 23:59 local time.
        return "strftime('%H', datetime(dateTaken/1000, 'unixepoch','localtime')) BETWEEN '19' AND '23'"
    }
}
