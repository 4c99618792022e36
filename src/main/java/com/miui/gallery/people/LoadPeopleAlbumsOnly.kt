/*
 * Queries the uri with no projection, selection or sort order and builds albums from the cursor;
 * unlike loadPeopleAlbums, it never reads originalDataSize or sets a footer flag.
 */
package com.miui.gallery.people

import android.content.Context
import android.net.Uri

import com.miui.gallery.adapter.PeopleDataFactory
import com.miui.gallery.util.SafeDBUtil

internal fun loadPeopleAlbumsOnly(context: Context, uri: Uri): List<PeopleDataFactory.PeopleAlbum> {
    return SafeDBUtil.safeQuery(context, uri, null, null, null, null) { cursor ->
        PeopleDataFactory.buildAlbumsFromCursor(cursor, false)
    }
}
