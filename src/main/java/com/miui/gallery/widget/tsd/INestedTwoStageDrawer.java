package com.miui.gallery.widget.tsd;

/**
 * A drawer over a page's content that opens in two stages, telling its listeners as it scrolls.
 */
public interface INestedTwoStageDrawer {
    void addScrollerStateListener(InestedScrollerStateListener listener);
}
