/*
 * Holds one section of a search response, filled by Gson from the keys type, dataUrl, more and
 * items, with plain accessors and an emptiness check.
 */
package com.miui.gallery.search.core.impl;

import com.google.gson.annotations.SerializedName;
import com.miui.gallery.search.SearchConstants;

import java.util.List;

public class SectionedSuggestion extends BaseSuggestion {
    private static final String TAG = "SectionedSuggestion";

    @SerializedName("type")
    protected SearchConstants.SectionType mSectionType;

    @SerializedName("dataUrl")
    protected String mDataUrl;

    /**
     * May be null, and when it is present hasNoItem counts it as content.
     */
    @SerializedName("more")
    protected MoreItemSuggestion mMoreItem;

    @SerializedName("items")
    protected List<ItemSuggestion> mItems;

    public MoreItemSuggestion getMoreItem() {
        return mMoreItem;
    }

    public void setMoreItem(MoreItemSuggestion moreItem) {
        mMoreItem = moreItem;
    }

    public SearchConstants.SectionType getSectionType() {
        return mSectionType;
    }

    public void setSectionType(SearchConstants.SectionType sectionType) {
        mSectionType = sectionType;
    }

    public String getDataUrl() {
        return mDataUrl;
    }

    public void setDataUrl(String dataUrl) {
        mDataUrl = dataUrl;
    }

    public List<ItemSuggestion> getItems() {
        return mItems;
    }

    public void setItems(List<ItemSuggestion> items) {
        mItems = items;
    }

    /**
     * True only when there are no items (the list is null or empty) and no more entry; an empty
     * items list with a non-null more item still counts as content.
     */
    public boolean hasNoItem() {
        return (mItems == null || mItems.isEmpty()) && mMoreItem == null;
    }
}
