package com.miui.gallery.ui.photoPage.bars.menuitem;

/**
 * An item of the photo page's menu as its callers see it: whether the item is supported for the shown media
 * and visible, its title, and its state in the menu (its item id and its order).
 */
public interface IMenuItemDelegate {
    boolean isSupport();

    boolean isVisible();

    String getTitle();

    ItemDataState getItemDataState();

    /** The item's state as it was first saved (null until {@link #saveDefaultState()}). */
    AbstractMenuItemDelegate.ItemDataStateCache getDefaultState();

    void saveDefaultState();

    /** Takes what the menu filters decided for the item shown (support, visibility, title, icon, order). */
    void applyFilterResult(com.miui.gallery.model.FilterResult filterResult);

    /** The item's place in the menu: its menu item id and its order (the first items show in the bar). */
    interface ItemDataState {
        int getItemId();

        int getOrder();
    }
}
