package com.miui.gallery.search.core;

/** Takes one value (a result, a count); true when it has taken the last one that it waits for. */
public interface Consumer<T> {
    boolean consume(T t);
}
