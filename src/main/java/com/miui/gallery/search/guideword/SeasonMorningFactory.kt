/*
 * Morning day-part factory: gives the base class its second word, its word type and a SQL count of
 * media whose local capture hour is 06 to 10.
 */
package com.miui.gallery.search.guideword

import com.miui.gallery.search.guideword.utils.WordTypeUtils

class SeasonMorningFactory : BaseSeasonDayPartWordFactory() {
    override fun getSecondWord(): String {
        return "上午"
    }

    override fun getWordType(): String {
        return WordTypeUtils.SEASON_MORNING_TYPE
    }

    /**
     * '%H' yields zero-padded text, so '06' to '10' compares correctly as strings; dateTaken is
     * converted from milliseconds.
     */
    override fun getQuerySQL(rangMediaStr: String): String {
        return "SELECT count(*) FROM cloud WHERE strftime('%H', datetime(dateTaken/1000, 'unixepoch','localtime')) BETWEEN '06' AND '10' AND _id IN (${rangMediaStr})"
    }

    companion object
}
