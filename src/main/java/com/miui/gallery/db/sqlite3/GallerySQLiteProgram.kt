/*
 * Adapts a program of the bundled SQLite bindings to the androidx interface, so code written
 * against SupportSQLiteProgram can fill in its arguments; the wrapped program is the only state
 * held.
 */
package com.miui.gallery.db.sqlite3

import androidx.sqlite.db.SupportSQLiteProgram
import org.sqlite.database.sqlite.SQLiteProgram

/** Exposes a bundled-bindings program as a SupportSQLiteProgram; each bind forwards to it. */
open class GallerySQLiteProgram(private val program: SQLiteProgram) : SupportSQLiteProgram {
    /**
     * Indexes pass through unchanged, so they follow SQLite's numbering, where the first argument
     * is 1.
     */
    override fun bindNull(index: Int) {
        program.bindNull(index)
    }

    override fun bindLong(index: Int, value: Long) {
        program.bindLong(index, value)
    }

    override fun bindDouble(index: Int, value: Double) {
        program.bindDouble(index, value)
    }

    override fun bindString(index: Int, value: String) {
        program.bindString(index, value)
    }

    override fun bindBlob(index: Int, value: ByteArray) {
        program.bindBlob(index, value)
    }

    override fun clearBindings() {
        program.clearBindings()
    }

    override fun close() {
        program.close()
    }
}
