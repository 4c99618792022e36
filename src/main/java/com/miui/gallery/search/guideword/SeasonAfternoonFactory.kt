/*
 * Afternoon day-part factory: gives the base class its second word, its word type and a SQL count
 * of media whose local capture hour is 14 to 16.
 */
package com.miui.gallery.search.guideword

import com.miui.gallery.search.guideword.utils.WordTypeUtils

class SeasonAfternoonFactory : BaseSeasonDayPartWordFactory() {
    override fun getSecondWord(): String {
        return "下午"
    }

    override fun getWordType(): String {
        return WordTypeUtils.SEASON_AFTERNOON_TYPE
    }

    /**
     * dateTaken is in milliseconds, hence /1000. The zero-padded hour strings make the BETWEEN
     * string comparison work.
     */
    override fun getQuerySQL(rangMediaStr: String): String {
        return "SELECT count(*) FROM cloud WHERE strftime('%H', datetime(dateTaken/1000, 'unixepoch','localtime')) BETWEEN '14' AND '16' AND _id IN (${rangMediaStr})"
    }

    companion object
}
