/*
 * Base type for scanner model entries, holding only a public numeric id.
 */
package com.miui.gallery.scanner.core.model;

public abstract class Entry {
    public long mId;
}
