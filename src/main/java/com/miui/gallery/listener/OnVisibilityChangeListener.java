package com.miui.gallery.listener;

/**
 * A page that is told when it becomes visible or hidden in its pager.
 */
public interface OnVisibilityChangeListener {
    void onVisibleChange(boolean visible);
}
