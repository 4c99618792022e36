/*
 * Runs every guide-word generator that fits the device mode. The factory list is fixed on first
 * access: lite-search devices get location and daily factories, and others get ten combination
 * factories. startCreate loads the existing version-1 words once and passes them to each available
 * factory in list order. release releases every factory. Both methods lock on this object, so a
 * release cannot interleave with a creation run.
 */
package com.miui.gallery.search.guideword

import com.miui.gallery.dao.GalleryInfoEntityManager
import com.miui.gallery.search.SearchGuideWord
import com.miui.gallery.search.utils.SearchUtils

object SearchGuideWordCreateManage {
    /**
     * List order is the order in which factories create words.
     */
    val guideCreatorFactories: ArrayList<IWordFactory> = arrayListOf()

    init {
        if (SearchUtils.isOnlySupportLiteSearch()) {
            guideCreatorFactories.add(LocationWordFactory())
            guideCreatorFactories.add(DailyWordFactory())
        } else {
            guideCreatorFactories.add(TimeLocationWordFactory())
            guideCreatorFactories.add(PeopleLocationWordFactory())
            guideCreatorFactories.add(DoublePeopleWordFactory())
            guideCreatorFactories.add(TagWordFactory())
            guideCreatorFactories.add(YearSeasonWordFactory())
            guideCreatorFactories.add(SeasonMorningFactory())
            guideCreatorFactories.add(SeasonNoonFactory())
            guideCreatorFactories.add(SeasonAfternoonFactory())
            guideCreatorFactories.add(SeasonEveningFactory())
            guideCreatorFactories.add(SeasonNightFactory())
        }
    }

    fun startCreate() {
        synchronized(this@SearchGuideWordCreateManage) {
            // One load of version-1 words is shared by all factories in this run.
            val oldGuideWordList = GalleryInfoEntityManager.getInstance().query(
                SearchGuideWord::class.java,
                "version = 1",
                null
            )
            for (factory in guideCreatorFactories) {
                // Unavailable factories are skipped here but are still released by release.
                if (factory.isAvailable()) {
                    factory.createWords(oldGuideWordList)
                }
            }
        }
    }

    fun release() {
        synchronized(this@SearchGuideWordCreateManage) {
            for (factory in guideCreatorFactories) {
                factory.release()
            }
        }
    }
}
