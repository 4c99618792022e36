package com.miui.gallery.widget.recyclerview;

/**
 * An item that a list diff can compare: {@link #itemSameAs} says whether two items stand for the
 * same entry, {@link #contentSameAs} whether that entry shows the same content.
 */
public interface DiffableItem<T> {

    boolean itemSameAs(T other);

    boolean contentSameAs(T other);
}
