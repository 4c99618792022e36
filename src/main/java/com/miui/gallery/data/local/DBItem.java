/*
 * Contract for objects that expose a string identifier through getId.
 */
package com.miui.gallery.data.local;

public interface DBItem {

    public String getId();
}
