/*
 * Grid view that serves as a navigation section's content, passing the section adapter straight to
 * the grid.
 */
package com.miui.gallery.search.navigationpage;

import android.content.Context;
import android.util.AttributeSet;

import com.miui.gallery.R;
import com.miui.gallery.view.ExpandAllGridView;

public class NavigationMediaTypeView extends ExpandAllGridView implements NavigationSectionContentView {
    public NavigationMediaTypeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationMediaTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The column count is read from the people-section column resource.
        setNumColumns(getResources().getInteger(R.integer.search_navigation_people_column_count));
    }

    @Override
    public void setContentAdapter(NavigationSectionAdapter adapter) {
        setAdapter(adapter);
    }

    @Override
    public NavigationSectionAdapter getContentAdapter() {
        // Returns null before any adapter is set; an adapter of another type set directly would
        // fail this cast.
        return getAdapter() == null ? null : (NavigationSectionAdapter) getAdapter();
    }
}
