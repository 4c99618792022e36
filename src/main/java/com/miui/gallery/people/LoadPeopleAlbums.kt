package com.miui.gallery.people

import android.content.Context
import android.net.Uri

import com.miui.gallery.adapter.PeopleDataFactory
import com.miui.gallery.util.SafeDBUtil

import kotlin.jvm.internal.Ref

/**
 * Sets [flagRef] when the cursor reports more original rows than [peopleCount],
 * so the caller knows to show the footer.
 */
internal fun loadPeopleAlbums(context: Context, uri: Uri, peopleCount: Int, flagRef: Ref.BooleanRef): List<PeopleDataFactory.PeopleAlbum> {
    return SafeDBUtil.safeQuery(context, uri, null, null, null, null) { cursor ->
        if (cursor != null && cursor.extras != null && cursor.extras.getInt("originalDataSize") > peopleCount) {
            flagRef.element = true
        }
        PeopleDataFactory.buildAlbumsFromCursor(cursor, false)
    }
}
