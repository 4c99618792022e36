package com.miui.gallery.model;

import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager;

/**
 * What the photo page's menu filters decide for one menu item and the item shown: whether the page supports
 * it, shows it, lets it be tapped, its title and icon, and for the favourite item whether the photo is one.
 * Written from its callers (ui.photoPage.menufilter and PhotoPageInitMenuFilter).
 */
public class FilterResult {
    private PhotoPageMenuManager.MenuItemType mKey;
    private boolean mSupport = true;
    private boolean mVisible = true;
    private boolean mEnable = true;
    private boolean mFavorite;
    private boolean mSupportAddSecret;
    private String mTitleStr;
    private int mIconId;
    private int mOrder;
    private boolean mResident;

    public PhotoPageMenuManager.MenuItemType getKey() {
        return mKey;
    }

    public void setKey(PhotoPageMenuManager.MenuItemType key) {
        mKey = key;
    }

    public boolean getSupport() {
        return mSupport;
    }

    public void setSupport(boolean support) {
        mSupport = support;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public boolean isFavorite() {
        return mFavorite;
    }

    public void setFavorite(boolean favorite) {
        mFavorite = favorite;
    }

    public boolean isSupportAddSecret() {
        return mSupportAddSecret;
    }

    public void setSupportAddSecret(boolean supportAddSecret) {
        mSupportAddSecret = supportAddSecret;
    }

    public String getTitleStr() {
        return mTitleStr;
    }

    public void setTitleStr(String titleStr) {
        mTitleStr = titleStr;
    }

    public int getIconId() {
        return mIconId;
    }

    public void setIconId(int iconId) {
        mIconId = iconId;
    }

    /** The item's place in the menu (0 first) and whether it stays in the bottom bar. */
    public int getOrder() {
        return mOrder;
    }

    public void setOrder(int order) {
        mOrder = order;
    }

    public boolean isResident() {
        return mResident;
    }

    public void setResident(boolean resident) {
        mResident = resident;
    }

    /** Takes a delegate's saved default state: its support, visibility, enable, favourite, title and icon. */
    public void applyDefaultState(com.miui.gallery.ui.photoPage.bars.menuitem.AbstractMenuItemDelegate.ItemDataStateCache cache) {
        if (cache == null) {
            return;
        }
        mSupport = cache.isSupport;
        mVisible = cache.isVisible;
        mEnable = cache.isEnable;
        mFavorite = cache.isFavorite;
        mTitleStr = cache.title;
        mIconId = cache.iconId;
    }

    /** Whether the page offers the item for the photo shown: supported and shown. */
    public boolean isShown() {
        return mSupport && mVisible;
    }

    @Override
    public String toString() {
        return mKey + "{support=" + mSupport + ", visible=" + mVisible + ", enable=" + mEnable + "}";
    }
}
