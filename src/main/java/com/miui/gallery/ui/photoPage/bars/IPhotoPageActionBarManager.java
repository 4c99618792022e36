package com.miui.gallery.ui.photoPage.bars;

/**
 * What the photo page's top bars ask of the page that holds them. Written from its callers
 * (PhotoPageChoiceModeTopBar).
 */
public interface IPhotoPageActionBarManager {

    /** Whether the page's video player moves the top bar itself (then the bar keeps no height of its own). */
    boolean isVideoPlayerSupportActionBarAdjust();
}
