/*
 * Noon day-part factory: gives the base class its second word, its word type and a SQL count of
 * media whose local capture hour is 11 to 13.
 */
package com.miui.gallery.search.guideword

import com.miui.gallery.search.guideword.utils.WordTypeUtils

class SeasonNoonFactory : BaseSeasonDayPartWordFactory() {
    override fun getSecondWord(): String {
        return "中午"
    }

    override fun getWordType(): String {
        return WordTypeUtils.SEASON_NOON_TYPE
    }

    /**
     * Hours compare as zero-padded strings; rangMediaStr is inserted verbatim as the id list.
     */
    override fun getQuerySQL(rangMediaStr: String): String {
        return "SELECT count(*) FROM cloud WHERE strftime('%H', datetime(dateTaken/1000, 'unixepoch','localtime')) BETWEEN '11' AND '13' AND _id IN (${rangMediaStr})"
    }

    companion object
}
