/*
 * A grid that shows a navigation section's adapter through NavigationSectionContentView. It keeps
 * its inflated column settings and uses the interface's empty refreshResource.
 */
package com.miui.gallery.search.navigationpage;

import android.content.Context;
import android.util.AttributeSet;

import com.miui.gallery.view.ExpandAllGridView;

public class SearchHistoryView extends ExpandAllGridView implements NavigationSectionContentView {
    public SearchHistoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchHistoryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setContentAdapter(NavigationSectionAdapter adapter) {
        setAdapter(adapter);
    }

    @Override
    public NavigationSectionAdapter getContentAdapter() {
        // Returns null when no adapter is set. It throws ClassCastException if an adapter of
        // another type was set with setAdapter.
        return getAdapter() == null ? null : (NavigationSectionAdapter) getAdapter();
    }
}
