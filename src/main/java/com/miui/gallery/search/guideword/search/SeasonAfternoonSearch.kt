/*
 * Keeps season media whose local hour of dateTaken, compared as two-digit text, is 14 through 16.
 */
package com.miui.gallery.search.guideword.search

class SeasonAfternoonSearch : BaseSeasonDayPartSearch() {
    override fun getPartSection(): String {
        return "strftime('%H', datetime(dateTaken/1000, 'unixepoch','localtime')) BETWEEN '14' AND '16'"
    }
}
