/*
 * Empty interface declaring no methods for implementers to provide.
 */
package com.miui.gallery.picker.albumdetail;

public interface ShowSortImmersionMenuListener {
}
