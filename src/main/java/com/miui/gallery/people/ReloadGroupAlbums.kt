/*
 * Reloading group albums runs the same loadGroupData call as loadGroupAlbums.
 */
package com.miui.gallery.people

import com.miui.gallery.adapter.PeopleDataFactory

internal suspend fun PeoplePageViewModel.reloadGroupAlbums(): List<PeopleDataFactory.PeopleAlbum> {
    return loadGroupData()
}
