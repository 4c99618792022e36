package com.miui.gallery.widget.tsd;

/**
 * Told of a two-stage drawer's scrolling: its state, its offset within its range, and offset updates.
 */
public interface InestedScrollerStateListener {
    void onScrollerStateChanged(DrawerState state, int progress);

    void onScrollerUpdate(DrawerState state, int offset, int range);

    void onOffsetUpdate();
}
