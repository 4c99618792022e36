/*
 * Abstract DisplayItem subtype giving subclasses two fixed cover indexes, 1 and 2.
 */
package com.miui.gallery.ui;

public abstract class CoverDisplayItem extends DisplayItem {
    /**
     * These are final instance fields, not static, so each object holds its own copy.
     */
    public final int FIRST_COVER_INDEX = 1;
    public final int SECOND_COVER_INDEX = 2;
}
