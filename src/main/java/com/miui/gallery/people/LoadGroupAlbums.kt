/*
 * The first group album load delegates to loadGroupData and returns its list unchanged.
 */
package com.miui.gallery.people

import com.miui.gallery.adapter.PeopleDataFactory

internal suspend fun PeoplePageViewModel.loadGroupAlbums(): List<PeopleDataFactory.PeopleAlbum> {
    return loadGroupData()
}
