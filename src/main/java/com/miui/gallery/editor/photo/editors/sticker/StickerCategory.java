/*
 * Groups sticker items under a name and numeric id, and rejects a null or empty list at
 * construction so getIcon can always read the first item's tiny string.
 */
package com.miui.gallery.editor.photo.editors.sticker;

import java.util.List;

public class StickerCategory {
    private String mCategoryName;
    private int mCategoryId;
    private List<StickerItem> mStickers;

    StickerCategory(String name, int id, List<StickerItem> items) {
        mCategoryName = name;
        mCategoryId = id;
        mStickers = items;

        if (items == null || items.size() < 1) {
            throw new IllegalArgumentException("category should contain at least one item");
        }
    }

    public String getIcon() {
        return mStickers.get(0).getTiny();
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public int getCategoryId() {
        return mCategoryId;
    }

    public List<StickerItem> getStickers() {
        return mStickers;
    }
}
