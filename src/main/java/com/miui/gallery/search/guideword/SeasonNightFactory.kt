/*
 * Night day-part factory: gives the base class its second word, its word type and a SQL count of
 * media whose local capture hour is 19 to 23.
 */
package com.miui.gallery.search.guideword

import com.miui.gallery.search.guideword.utils.WordTypeUtils

class SeasonNightFactory : BaseSeasonDayPartWordFactory() {
    override fun getSecondWord(): String {
        return "晚上"
    }

    override fun getWordType(): String {
        return WordTypeUtils.SEASON_NIGHT_TYPE
    }

    /**
     * rangMediaStr is inserted verbatim into IN (...); hours use local time from dateTaken in
     * milliseconds.
     */
    override fun getQuerySQL(rangMediaStr: String): String {
        return "SELECT count(*) FROM cloud WHERE strftime('%H', datetime(dateTaken/1000, 'unixepoch','localtime')) BETWEEN '19' AND '23' AND _id IN (${rangMediaStr})"
    }

    companion object
}
