package com.miui.gallery.search.core;

/**
 * A source result's data that holds several groups (sections) instead of one.
 */
public interface GroupList<G> {
    int getGroupCount();

    G getGroup(int position);
}
