/*
 * Read-only query result that reports its column names, row count and extras, copies rows into a
 * CursorWindow, and is released with close.
 */
package com.miui.gallery.provider.cache;

import android.database.CursorWindow;
import android.os.Bundle;

public interface ResultSet {

    void close();

    Bundle getExtras();

    String[] getColumnNames();

    int getCount();

    int fillWindow(CursorWindow cursorWindow);
}
