/*
 * A grid for a navigation section whose column count and column width come from resources, applied
 * at construction and after every configuration change. At construction it also narrows the
 * inherited multi-window flag by the navigation config. On a configuration change it tells the
 * adapter's changeAppendMoreItemToItems whether to apply. It passes true only when the config asks
 * for an appended "more" entry and the section type is daily, people, feature, location, tag or
 * history. It then sets the same adapter again so the grid rebuilds.
 */
package com.miui.gallery.search.navigationpage;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import com.miui.gallery.R;
import com.miui.gallery.search.SearchConfig;
import com.miui.gallery.search.SearchConstants;
import com.miui.gallery.search.core.suggestion.SuggestionSection;
import com.miui.gallery.view.ExpandAllGridView;

public class NavigationTagView extends ExpandAllGridView implements NavigationSectionContentView {
    public NavigationTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationTagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The flag stays true only if it was already true and the config reports multi-window. The
        // non-short-circuit & still calls the config either way.
        this.mIsMultiWindow = this.mIsMultiWindow & SearchConfig.get().getNavigationConfig().isMultiWindow();
        refreshResource();
    }

    /**
     * Uses the same resources as the people grid, so both grids get the same column count and
     * width for a given configuration.
     */
    public void refreshResource() {
        setNumColumns(getResources().getInteger(R.integer.search_navigation_people_column_count_new));
        setColumnWidth(getResources().getDimensionPixelSize(R.dimen.people_face_size_wigth));
    }

    @Override
    public void setContentAdapter(NavigationSectionAdapter adapter) {
        setAdapter(adapter);
    }

    @Override
    public NavigationSectionAdapter getContentAdapter() {
        return getAdapter() == null ? null : (NavigationSectionAdapter) getAdapter();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Refreshes the column settings before the adapter is set again, so the rebuilt grid uses
        // the new values.
        refreshResource();

        NavigationSectionAdapter adapter = getContentAdapter();
        if (adapter != null && adapter.mSection != null) {
            SuggestionSection section = adapter.mSection;
            boolean isNeedAppendMoreItem = SearchConfig.get().getNavigationConfig().isNeedAppendMore(section);
            boolean allowedSectionType = false;
            // This list has the daily type as well as the five the people grid accepts. Other
            // types pass false.
            if (section.getSectionType() == SearchConstants.SectionType.SECTION_TYPE_DAILY
                  || section.getSectionType() == SearchConstants.SectionType.SECTION_TYPE_PEOPLE
                    || section.getSectionType() == SearchConstants.SectionType.SECTION_TYPE_FEATURE
                    || section.getSectionType() == SearchConstants.SectionType.SECTION_TYPE_LOCATION
                    || section.getSectionType() == SearchConstants.SectionType.SECTION_TYPE_TAG
                    || section.getSectionType() == SearchConstants.SectionType.SECTION_TYPE_HISTORY
            ) {
                allowedSectionType = true;
            }
            adapter.changeAppendMoreItemToItems(isNeedAppendMoreItem && allowedSectionType);
        }

        // Runs even when the adapter is null. Setting the same adapter again makes the grid
        // rebuild from its updated items.
        setContentAdapter(adapter);
    }
}
