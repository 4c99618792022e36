/*
 * Contract for fetchers that answer a provider-style query with a Cursor, or null.
 */
package com.miui.gallery.search.data

import android.content.Context
import android.database.Cursor
import android.net.Uri

interface IAlgoCursorDataFetcher{
    fun fetchData(context: Context?, uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor?
}
