/*
 * Shows the footer by setting footState to true; nothing here sets it back.
 */
package com.miui.gallery.people

internal fun PeoplePageViewModel.showFootState() {
    footState.value = true
}
