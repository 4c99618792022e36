package com.miui.gallery.ui.album.common.base;

import java.util.Objects;

/**
 * The base of the album pages' list beans: the source that a bean maps from (S), its id, title and cover, and
 * whether the page shows it in the "more" style. V is the bean type that the page lists the bean as.
 */
public abstract class BaseViewBean<S, V> {
    protected long mId;
    protected S mSource;
    private boolean mNeedShowMoreStyle;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public S getSource() {
        return mSource;
    }

    /** Takes the bean's values from its source. */
    public void mapping(S source) {
        mSource = source;
    }

    public String getTitle() {
        return null;
    }

    public String getCoverPath() {
        return null;
    }

    public boolean isMoreStyle() {
        return mNeedShowMoreStyle;
    }

    public boolean needToShowMoreStyle() {
        return mNeedShowMoreStyle;
    }

    public void setNeedShowMoreStyle(boolean need) {
        mNeedShowMoreStyle = need;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BaseViewBean<?, ?> that = (BaseViewBean<?, ?>) o;
        return mId == that.mId && Objects.equals(getTitle(), that.getTitle());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass(), mId);
    }
}
