package com.miui.gallery.widget.recyclerview;

/**
 * Contract between an adapter and {@link FastScrollerCapsule}.
 */
public interface FastScrollerCapsuleViewProvider {

    FastScrollerCapsule createFastScrollerCapsule();

    /**
     * Lets the adapter decide whether the capsule is shown at all.
     */
    boolean isShowCapsule();
}
