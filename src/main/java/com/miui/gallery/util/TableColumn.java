/*
 * Holds a table column's index, name and type, all fixed once the column is built.
 */
package com.miui.gallery.util;

public class TableColumn
{
    public final int mIndex;
    public final String mName;
    public final String mColumType;

    /**
     * Protected, so only subclasses and this package can build one.
     */
    protected TableColumn(int index, String name, String columType) {
        this.mIndex = index;
        this.mName = name;
        this.mColumType = columType;
    }
}
