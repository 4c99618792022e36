/*
 * Evening day-part factory: gives the base class its second word, its word type and a SQL count of
 * media whose local capture hour is 17 to 18.
 */
package com.miui.gallery.search.guideword

import com.miui.gallery.search.guideword.utils.WordTypeUtils

class SeasonEveningFactory : BaseSeasonDayPartWordFactory() {
    override fun getSecondWord(): String {
        return "傍晚"
    }

    override fun getWordType(): String {
        return WordTypeUtils.SEASON_EVENING_TYPE
    }

    /**
     * rangMediaStr goes verbatim inside IN (...), so it must be a comma-separated id list.
     */
    override fun getQuerySQL(rangMediaStr: String): String {
        return "SELECT count(*) FROM cloud WHERE strftime('%H', datetime(dateTaken/1000, 'unixepoch','localtime')) BETWEEN '17' AND '18' AND _id IN (${rangMediaStr})"
    }

    companion object
}
