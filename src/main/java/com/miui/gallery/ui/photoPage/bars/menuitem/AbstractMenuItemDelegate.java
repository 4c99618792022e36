package com.miui.gallery.ui.photoPage.bars.menuitem;

import android.text.TextUtils;

import com.miui.gallery.model.FilterResult;
import com.miui.gallery.view.menu.IMenuItem;

/**
 * A menu item's delegate that keeps the item's state in the menu: whether it is supported, shown and enabled for
 * the item shown, its title, icon, favourite mark and order. The menu's pre-load saves the first state as the
 * item's default ({@link ItemDataStateCache}) and applies the filters' result to it.
 */
public abstract class AbstractMenuItemDelegate extends BaseMenuItemDelegate implements IMenuItemDelegate {
    private final MenuItemDataState mItemDataState;
    private ItemDataStateCache mDefaultState;

    public AbstractMenuItemDelegate(IMenuItem item) {
        super(item);
        mItemDataState = new MenuItemDataState(item != null ? item.getItemId() : 0);
    }

    @Override
    public boolean isSupport() {
        return mItemDataState.isSupport;
    }

    @Override
    public boolean isVisible() {
        return mItemDataState.isVisible;
    }

    public boolean isEnable() {
        return mItemDataState.isEnable;
    }

    public boolean isFavorite() {
        return mItemDataState.isFavorite;
    }

    public boolean isResident() {
        return mItemDataState.isResident;
    }

    public int getIconId() {
        return mItemDataState.iconId;
    }

    /** Whether the item's add-to-album may put the item shown into the private album. */
    public boolean isSupportAddSecret() {
        return mItemDataState.isSupportAddSecret;
    }

    @Override
    public String getTitle() {
        // Until a filter names it, the title is the menu item's own.
        if (mItemDataState.title == null && mMenuItemManager != null && mMenuItemManager.getTitle() != null) {
            return mMenuItemManager.getTitle().toString();
        }
        return mItemDataState.title;
    }

    @Override
    public ItemDataState getItemDataState() {
        return mItemDataState;
    }

    @Override
    public ItemDataStateCache getDefaultState() {
        return mDefaultState;
    }

    @Override
    public void saveDefaultState() {
        ItemDataStateCache cache = new ItemDataStateCache();
        cache.isSupport = mItemDataState.isSupport;
        cache.isVisible = mItemDataState.isVisible;
        cache.isEnable = mItemDataState.isEnable;
        cache.isFavorite = mItemDataState.isFavorite;
        cache.title = getTitle();
        cache.iconId = mItemDataState.iconId;
        mDefaultState = cache;
    }

    @Override
    public void applyFilterResult(FilterResult filterResult) {
        if (filterResult == null) {
            return;
        }
        mItemDataState.isSupport = filterResult.getSupport();
        mItemDataState.isVisible = filterResult.isVisible();
        mItemDataState.isEnable = filterResult.isEnable();
        mItemDataState.isFavorite = filterResult.isFavorite();
        mItemDataState.isSupportAddSecret = filterResult.isSupportAddSecret();
        if (!TextUtils.isEmpty(filterResult.getTitleStr())) {
            mItemDataState.title = filterResult.getTitleStr();
        }
        if (filterResult.getIconId() != 0) {
            mItemDataState.iconId = filterResult.getIconId();
        }
        mItemDataState.order = filterResult.getOrder();
        mItemDataState.isResident = filterResult.isResident();
    }

    /** An item's saved state, that each new item shown starts from. */
    public static class ItemDataStateCache {
        public boolean isSupport;
        public boolean isVisible;
        public boolean isEnable;
        public boolean isFavorite;
        public String title;
        public int iconId;
    }

    private static class MenuItemDataState implements ItemDataState {
        private final int itemId;
        private boolean isSupport = true;
        private boolean isVisible = true;
        private boolean isEnable = true;
        private boolean isFavorite;
        private boolean isSupportAddSecret;
        private boolean isResident;
        private String title;
        private int iconId;
        private int order;

        MenuItemDataState(int itemId) {
            this.itemId = itemId;
        }

        @Override
        public int getItemId() {
            return itemId;
        }

        @Override
        public int getOrder() {
            return order;
        }
    }
}
