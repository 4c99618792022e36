/*
 * Saves a changed people-and-pet title in the face preferences and logs it; a null title is passed
 * on unchanged.
 */
package com.miui.gallery.people

import com.miui.gallery.preference.GalleryPreferences
import com.miui.gallery.util.logger.DefaultLogger

internal fun PeoplePageViewModel.savePeopleAndPetTitle(title: String?) {
    GalleryPreferences.Face.setPeopleAndPetTitle(title)
    DefaultLogger.d("PeoplePageViewModel", "change title:$title")
}
