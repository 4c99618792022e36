package com.miui.gallery.ui.photoPage.bars.view;

/**
 * The photo page's own top bar views, by the kind of bar ({@link CustomViewType}) that {@link IViewProvider} gives.
 * Written from its callers (IViewProvider, PhotoPageChoiceModeTopBar).
 */
public class ActionBarCustomViewBuilder {

    /** The kinds of the page's top bar. */
    public enum CustomViewType {
        /** The bar of the page in choice mode: back, the item's title and its check box. */
        CHOICE_MODE
    }
}
