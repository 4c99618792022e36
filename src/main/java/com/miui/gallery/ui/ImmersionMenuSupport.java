package com.miui.gallery.ui;

import android.view.View;

/**
 * A home page whose actions the home pager's immersion menu ("more" button) offers: the actions it supports
 * (a bit mask), what a chosen action does, and the view that the menu's compat entry goes into.
 */
public interface ImmersionMenuSupport {
    int getSupportedAction();

    void onActionClick(int actionId);

    View getCompatInsertView();
}
