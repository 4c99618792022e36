package org.sqlite.database.sqlite;

/** Holds whether the native library has been loaded; touches no other sqlite classes. */
final class SqliteXInitializationProbe {
    /**
     * Static, so the flag is shared by the whole process; false until something sets it.
     */
    static boolean libLoaded = false;

    public SqliteXInitializationProbe() {}
}
