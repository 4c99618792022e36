package com.miui.gallery.ui.photoPage.bars.data;

import com.miui.gallery.view.menu.IMenuItem;

import java.util.ArrayList;
import java.util.List;

/** The photo page's menu items, in the order they were added, that the menu's pre-load makes delegates of. */
public class GalleryMenuBuilder {
    private final ArrayList<IMenuItem> mItems = new ArrayList<>();

    public GalleryMenuBuilder add(IMenuItem item) {
        if (item != null) {
            mItems.add(item);
        }
        return this;
    }

    public List<IMenuItem> getItems() {
        return mItems;
    }
}
