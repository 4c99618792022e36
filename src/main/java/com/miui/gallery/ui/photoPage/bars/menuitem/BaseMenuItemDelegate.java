package com.miui.gallery.ui.photoPage.bars.menuitem;

import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.miui.gallery.app.activity.GalleryActivity;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager;
import com.miui.gallery.ui.photoPage.bars.data.IDataProvider;
import com.miui.gallery.view.menu.IMenuItem;

/**
 * The base of a photo page menu item's delegate: it holds the menu item, and once the page inits it
 * ({@link #initFunction}) the page's activity, fragment, owner and data; a click then does the item's work on the
 * item shown ({@link #onClick(BaseDataItem)}). The page's destruction lets go of the page.
 */
public abstract class BaseMenuItemDelegate implements DefaultLifecycleObserver {
    public final IMenuItem mMenuItemManager;
    public GalleryActivity mContext;
    public Fragment mFragment;
    public PhotoPageMenuManager.IMenuOwner mOwner;
    public IDataProvider mDataProvider;
    public boolean isFunctionInit;

    public BaseMenuItemDelegate(IMenuItem item) {
        mMenuItemManager = item;
    }

    /** Gives the delegate the page and readies its work; it lets go of the page when the fragment is destroyed. */
    public void initFunction(GalleryActivity context, Fragment fragment, PhotoPageMenuManager.IMenuOwner owner,
            IDataProvider dataProvider) {
        mContext = context;
        mFragment = fragment;
        mOwner = owner;
        mDataProvider = dataProvider;
        if (fragment != null) {
            fragment.getLifecycle().addObserver(this);
        }
        doInitFunction();
    }

    /** A delegate readies what its work needs here, then calls this. */
    public void doInitFunction() {
        isFunctionInit = true;
    }

    public String getItemName() {
        return getClass().getSimpleName();
    }

    public abstract void onClick(BaseDataItem dataItem);

    /** A click from the menu, with the menu's own item. */
    public void onClick(BaseDataItem dataItem, MenuItem menuItem) {
        onClick(dataItem);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        isFunctionInit = false;
        mContext = null;
        mFragment = null;
        mOwner = null;
        mDataProvider = null;
    }
}
