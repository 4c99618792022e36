package com.miui.gallery.provider.filter;

import com.miui.gallery.provider.cache.CacheItem;

import java.util.Objects;

/**
 * A condition on one column of a cached row (CacheItem): keeps the rows whose value, as a cursor shows it,
 * compares to the argument as the comparator says, and drops the others (null).
 */
public class Filter<T extends CacheItem> implements ISingleFilter<T> {
    public enum Comparator {
        EQUALS
    }

    private final int mColumn;
    private final Comparator mComparator;
    private final String mArgument;

    public Filter(int column, Comparator comparator, String argument) {
        mColumn = column;
        mComparator = comparator;
        mArgument = argument;
    }

    @Override
    public T filter(T item) {
        if (item == null) {
            return null;
        }
        Object value = item.get(mColumn, false);
        boolean matches;
        switch (mComparator) {
            case EQUALS:
                matches = Objects.equals(value == null ? null : String.valueOf(value), mArgument);
                break;
            default:
                matches = false;
        }
        return matches ? item : null;
    }
}
