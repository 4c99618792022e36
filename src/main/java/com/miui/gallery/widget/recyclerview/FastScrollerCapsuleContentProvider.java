package com.miui.gallery.widget.recyclerview;

/**
 * Contract between a viewpager content and {@link FastScrollerCapsule}
 */
public interface FastScrollerCapsuleContentProvider<T> {
}
