package com.miui.gallery.widget.recyclerview;

/**
 * One tag of a list's scroll track (written from its callers): the tag (e.g. a year), the share of the list's
 * items that it stands for, and whether the list runs in ascending tag order. Tags sort in the list's order.
 */
public abstract class ProportionTagModel<T extends Comparable<T>> implements Comparable<ProportionTagModel<T>> {
    private T mTag;
    private float mProportion;
    private boolean mAscOrder = true;

    public T getTag() {
        return mTag;
    }

    public void setTag(T tag) {
        mTag = tag;
    }

    /** The share of the items, 0 to 1. */
    public float getProportion() {
        return mProportion;
    }

    public void setProportion(float proportion) {
        mProportion = proportion;
    }

    public boolean isAscOrder() {
        return mAscOrder;
    }

    public void setAscOrder(boolean ascOrder) {
        mAscOrder = ascOrder;
    }

    @Override
    public int compareTo(ProportionTagModel<T> other) {
        int order = mTag.compareTo(other.mTag);
        return mAscOrder ? order : -order;
    }
}
