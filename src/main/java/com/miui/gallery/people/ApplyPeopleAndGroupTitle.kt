/*
 * Publishes a fetched title to the view model and logs how long the query took.
 */
package com.miui.gallery.people

import com.miui.gallery.util.logger.DefaultLogger

internal fun PeoplePageViewModel.applyPeopleAndGroupTitle(title: String?, queryStart: Long) {
    peopleAndPetTitle.value = title
    DefaultLogger.d("PeoplePageViewModel", "tag title:$title")
    // Elapsed milliseconds, so queryStart must come from System.currentTimeMillis.
    val queryTimes = System.currentTimeMillis() - queryStart
    DefaultLogger.d("PeoplePageViewModel", "query title time:${queryTimes}")
}
