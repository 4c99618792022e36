package com.miui.gallery.adapter.itemmodel.common.config;

/**
 * How an album cell of a grid is drawn over its own layout: the cover's foreground, the foreground of an empty
 * cover, the cell's background colour (0: the layout's own).
 */
public class CommonGridItemViewDisplaySetting {
    private final int mForegroundResource;
    private final int mEmptyCoverForegroundRes;
    private final int mItemBackgroundRes;

    public CommonGridItemViewDisplaySetting(int foregroundResource, int emptyCoverForegroundRes,
            int itemBackgroundRes) {
        mForegroundResource = foregroundResource;
        mEmptyCoverForegroundRes = emptyCoverForegroundRes;
        mItemBackgroundRes = itemBackgroundRes;
    }

    public int getForegroundResource() {
        return mForegroundResource;
    }

    public int getEmptyCoverForegroundRes() {
        return mEmptyCoverForegroundRes;
    }

    public int getItemBackgroundRes() {
        return mItemBackgroundRes;
    }
}
