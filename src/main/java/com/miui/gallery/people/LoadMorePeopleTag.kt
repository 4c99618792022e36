/*
 * Loading more people tags delegates to showOrHidePeopleTag, as the first load and the reload do.
 */
package com.miui.gallery.people

internal fun PeoplePageViewModel.loadMorePeopleTag() {
    showOrHidePeopleTag()
}
