/*
 * Keeps season media whose local hour of dateTaken, compared as two-digit text, is 17 or 18.
 */
package com.miui.gallery.search.guideword.search

class SeasonEveningSearch : BaseSeasonDayPartSearch() {
    override fun getPartSection(): String {
        return "strftime('%H', datetime(dateTaken/1000, 'unixepoch','localtime')) BETWEEN '17' AND '18'"
    }
}
