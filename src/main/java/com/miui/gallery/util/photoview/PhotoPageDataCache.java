package com.miui.gallery.util.photoview;

/**
 * What the photo page keeps for the time it is open, across its pieces: whether the user has started a delete
 * of the item shown.
 */
public class PhotoPageDataCache {
    private static final PhotoPageDataCache sInstance = new PhotoPageDataCache();
    private volatile boolean mDeleteItem;

    public static PhotoPageDataCache getInstance() {
        return sInstance;
    }

    public void setDeleteItem(boolean deleteItem) {
        mDeleteItem = deleteItem;
    }

    public boolean isDeleteItem() {
        return mDeleteItem;
    }
}
