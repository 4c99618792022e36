/*
 * Reloading the people tag delegates to showOrHidePeopleTag, the same as loadDataPeopleTag.
 */
package com.miui.gallery.people

internal fun PeoplePageViewModel.reloadPeopleTag() {
    showOrHidePeopleTag()
}
