// Stand-in for the vendor's extension of androidx.sqlite (not served by any registry): how a query's
// cursor is to be read. FORWARD_ONLY says the caller only moves forward through the rows, a hint that
// lets the vendor's SQLite hand out a lighter cursor; the framework's SQLite has no such cursor, so
// the hint changes nothing here.
package androidx.sqlite.db;

public enum CursorSpec {
    FORWARD_ONLY
}
