/*
 * Shows search results in a list backed by a LocationListAdapter, within the shared
 * SearchResultFragment flow. configAdapter builds the adapter, registers this fragment as its
 * load-more listener and attaches it to the result view; changeSuggestions then feeds it query
 * results. On a configuration change the status helper is refreshed, and completion is signalled
 * again if loading had already finished. trackLoadComplete reports the search type and item count
 * to TimeMonitor, and the inner error adapter picks icons by where the status view is placed.
 */
package com.miui.gallery.search.resultpage;

import android.content.Context;
import android.content.res.Configuration;

import com.miui.gallery.R;
import com.miui.gallery.analytics.TimeMonitor;
import com.miui.gallery.search.StatusHandleHelper;
import com.miui.gallery.search.core.QueryInfo;
import com.miui.gallery.search.core.context.SearchContext;
import com.miui.gallery.search.core.display.LocationListAdapter;
import com.miui.gallery.search.core.suggestion.SuggestionCursor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DailyListFragment extends SearchResultFragment {

    @Override
    public void configAdapter() {
        mResultAdapter = new LocationListAdapter(mActivity, SearchContext.getInstance().getSuggestionViewFactory(), mFrom, getOnActionClickListener(getContext()));
        mResultAdapter.setOnLoadMoreListener(this);
        mResultView.setAdapter(mResultAdapter);
    }

    @Override
    public void changeSuggestions(QueryInfo resultQueryInfo, SuggestionCursor resultSuggestions) {
        // Incomplete updates are dropped rather than passed on, so the adapter keeps its previous
        // suggestions when either argument is null.
        if (mResultAdapter != null && resultQueryInfo != null && resultSuggestions != null) {
            mResultAdapter.changeSuggestions(resultQueryInfo, resultSuggestions);
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.search_tag_list_fragment;
    }


    @Override
    public void onConfigurationChanged(List<Integer> availableSuggestionTypes, Configuration newConfig) {
        super.onConfigurationChanged(availableSuggestionTypes, newConfig);
        if (mStatusHandleHelper != null) {
            mStatusHandleHelper.onConfigChanged(getContext());
        }
        // onLoadComplete is re-run only when the section helper says loading finished, so a load
        // still in progress is not marked complete.
        if (mSectionDataResultHelper != null && mSectionDataResultHelper.isLoadCompleted()) {
            onLoadComplete();
        }
    }

    @Override
    public void trackLoadComplete() {
        if (mResultAdapter != null) {
            Map<String, Object> param = new HashMap<>();
            param.put("from", mResultSectionQueryInfo.getSearchType().getName());
            param.put("count", mResultAdapter.getItemCount());
            TimeMonitor.trackTimeMonitor("403.48.0.1.13784", param);
        } else {
            // This branch runs only without an adapter, so the count reported is always 0.
            TimeMonitor.trackTimeMonitor("403.48.0.1.13784", mResultAdapter == null ? 0L : mResultAdapter.getItemCount());
        }
    }

    @Override
    public StatusHandleHelper.AbstractErrorViewAdapter getErrorViewAdapter() {
        // Created lazily and then reused for later calls.
        if (mErrorViewAdapter == null) {
            mErrorViewAdapter = new DailyListErrorViewAdapter(mActivity);
        }
        return mErrorViewAdapter;
    }

    public class DailyListErrorViewAdapter extends SearchResultFragment.ErrorViewAdapter {

        public DailyListErrorViewAdapter(Context context) {
            super(context);
        }

        @Override
        public int getIconResForStatus(int status, StatusHandleHelper.InfoViewPosition position) {
            // The status value is not consulted; only the position chooses the icon, and any other
            // position gets 0.
            if (position == StatusHandleHelper.InfoViewPosition.FULL_SCREEN) {
                return R.drawable.ic_pic_empty_location;
            } else if (position == StatusHandleHelper.InfoViewPosition.FOOTER) {
                return R.drawable.search_connection_error_icon;
            }
            return 0;
        }
    }


}
