// Stand-in for the vendor's extension of androidx.sqlite (not served by any registry): a query that is
// read as the CursorSpec says. The framework's SQLite has no lighter cursor, so the query runs as is.
package androidx.sqlite.db

import android.database.Cursor

fun SupportSQLiteDatabase.query(query: SupportSQLiteQuery, spec: CursorSpec): Cursor = query(query)
