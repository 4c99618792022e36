/*
 * Keeps season media whose local hour of dateTaken, compared as two-digit text, is 06 through 10.
 */
package com.miui.gallery.search.guideword.search

class SeasonMorningSearch : BaseSeasonDayPartSearch() {
    override fun getPartSection(): String {
        return "strftime('%H', datetime(dateTaken/1000, 'unixepoch','localtime')) BETWEEN '06' AND '10'"
    }
}
