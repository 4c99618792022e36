/*
 * Adapts a SQLite statement to the androidx SupportSQLiteStatement interface; each execute or
 * query call forwards unchanged to the wrapped delegate, which is also passed to the
 * GallerySQLiteProgram superclass.
 */
package com.miui.gallery.db.sqlite3

import androidx.sqlite.db.SupportSQLiteStatement
import org.sqlite.database.sqlite.SQLiteStatement

class GallerySQLiteStatement(@JvmField val delegate: SQLiteStatement) : GallerySQLiteProgram(delegate), SupportSQLiteStatement {
    public override fun execute() {
        delegate.execute()
    }

    /**
     * Returns the delegate's count of rows changed by the statement.
     */
    public override fun executeUpdateDelete(): Int {
        return delegate.executeUpdateDelete()
    }

    /**
     * Returns the delegate's row ID for the inserted row.
     */
    public override fun executeInsert(): Long {
        return delegate.executeInsert()
    }

    public override fun simpleQueryForLong(): Long {
        return delegate.simpleQueryForLong()
    }

    public override fun simpleQueryForString(): String? {
        return delegate.simpleQueryForString()
    }
}
