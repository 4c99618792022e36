package com.miui.gallery.widget.tsd;

/**
 * Where a two-stage drawer stands.
 */
public enum DrawerState {
    CLOSE
}
