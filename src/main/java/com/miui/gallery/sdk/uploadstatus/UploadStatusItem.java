package com.miui.gallery.sdk.uploadstatus;

import java.util.Objects;

/** Names one media of the upload queue: its table and its row id. Two items for the same row are equal. */
public class UploadStatusItem {
    public final ItemType mItemType;
    public final String mId;

    public UploadStatusItem(ItemType itemType, String id) {
        mItemType = itemType;
        mId = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UploadStatusItem)) {
            return false;
        }
        UploadStatusItem other = (UploadStatusItem) o;
        return mItemType == other.mItemType && Objects.equals(mId, other.mId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mItemType, mId);
    }
}
