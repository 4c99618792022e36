/*
 * A grid that shows a navigation section's adapter through NavigationSectionContentView. It does
 * not override refreshResource, so its column settings stay as inflated and the interface's empty
 * default applies.
 */
package com.miui.gallery.search.navigationpage;

import android.content.Context;
import android.util.AttributeSet;

import com.miui.gallery.view.ExpandAllGridView;

public class NavigationRecommendView extends ExpandAllGridView implements NavigationSectionContentView {
    public NavigationRecommendView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationRecommendView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setContentAdapter(NavigationSectionAdapter adapter) {
        setAdapter(adapter);
    }

    @Override
    public NavigationSectionAdapter getContentAdapter() {
        // Returns null without an adapter. It fails with ClassCastException if a
        // non-NavigationSectionAdapter was set with setAdapter.
        return getAdapter() == null ? null : (NavigationSectionAdapter) getAdapter();
    }
}
