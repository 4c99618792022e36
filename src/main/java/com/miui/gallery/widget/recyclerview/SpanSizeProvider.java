/*
 * Default span size is 1 and default span index is -1, per position.
 */
package com.miui.gallery.widget.recyclerview;

/**
 * 提供每个item占用的span数及其span index.
 */
public interface SpanSizeProvider {
    default int getSpanSize(int position) {
        return 1;
    }
    default int getSpanIndex(int position, int spanCount) {
        return -1;
    }
}
