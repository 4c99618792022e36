/*
 * Loading the people tag just delegates to showOrHidePeopleTag and does nothing else.
 */
package com.miui.gallery.people

internal fun PeoplePageViewModel.loadDataPeopleTag() {
    showOrHidePeopleTag()
}
