/*
 * Contract for a view that shows section content through a list adapter.
 */
package com.miui.gallery.search.navigation;

import android.widget.ListAdapter;

public interface SectionContentView {
    void setContentAdapter(ListAdapter adapter);
}
