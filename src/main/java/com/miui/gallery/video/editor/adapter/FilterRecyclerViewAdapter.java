/*
 * Binds the filter list to three row layouts chosen per position. A divider row is inert. An extra
 * filter whose module is not loaded gets the download layout. Every other filter gets the normal
 * layout. getItemViewType and onBindView both ask the module manager whether the module is loaded,
 * so the layout chosen and the download state shown come from the same check at bind time.
 */
package com.miui.gallery.video.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.module.GalleryModuleManager;
import com.miui.gallery.video.editor.Filter;
import com.miui.gallery.video.editor.widget.SingleChoiceRecycleView;

import java.util.List;

/**
 * Lists the video editor's filters (Filter.loadAllFilters): a row with the filter's icon and name, the divider
 * after the templates (not choosable), and, for an extra filter while the extra module is not loaded, the
 * download row (badge, or progress while the module loads).
 */
public class FilterRecyclerViewAdapter extends SingleChoiceRecycleView.SingleChoiceRecyclerViewAdapter<FilterRecyclerViewAdapter.FilterViewHolder> {
    /**
     * The module id checked for extra filters, matched as this exact string.
     */
    private static final String MODULE = "com.miui.gallery.extra.videoeditor.v1000";
    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_DOWNLOAD = 1;
    private static final int VIEW_TYPE_DIVIDER = 2;

    private final LayoutInflater mLayoutInflater;
    private final List<Filter> mFilters;

    public FilterRecyclerViewAdapter(Context context, List<Filter> filters) {
        mLayoutInflater = LayoutInflater.from(context);
        mFilters = filters;
    }

    /** The filter at pos; null past the end. */
    public Filter getFilter(int pos) {
        // Guards both a null list and an out-of-range position, so callers can pass any position.
        return mFilters != null && pos >= 0 && pos < mFilters.size() ? mFilters.get(pos) : null;
    }

    @Override
    public FilterViewHolder onCreateSingleChoiceViewHolder(ViewGroup parent, int viewType) {
        // A view type other than divider or download falls back to the normal item layout.
        int layout = viewType == VIEW_TYPE_DIVIDER ? R.layout.video_editor_filter_divider
                : viewType == VIEW_TYPE_DOWNLOAD ? R.layout.video_editor_filter_download_item
                : R.layout.video_editor_filter_item;
        return new FilterViewHolder(mLayoutInflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindView(FilterViewHolder holder, int position) {
        Filter filter = mFilters.get(position);
        // The divider is not choosable: its click listener is cleared, and it returns before icon
        // and name are bound.
        if (filter.getFilterType() == Filter.FILTER_TYPE_NO_FUNCTION_DIVIDER) {
            holder.itemView.setOnClickListener(null);
            return;
        }
        holder.setIcon(filter.getFilterIcon());
        holder.setName(filter.getFilterNameResId());
        // An extra filter whose module is not loaded shows progress and is disabled while the
        // module loads; otherwise it shows the download badge and stays enabled.
        if (filter.isExtra() && !GalleryModuleManager.getInstance().isModuleLoaded(MODULE)) {
            boolean loading = GalleryModuleManager.getInstance().isModuleLoading(MODULE);
            holder.setDownloading(loading);
            holder.itemView.setEnabled(!loading);
        } else {
            // Holders are recycled, so a row disabled while loading must be enabled again when it
            // is rebound to an ordinary filter.
            holder.itemView.setEnabled(true);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Filter filter = mFilters.get(position);
        if (filter.getFilterType() == Filter.FILTER_TYPE_NO_FUNCTION_DIVIDER) {
            return VIEW_TYPE_DIVIDER;
        }
        // Uses the same loaded check as onBindView, so an extra filter without its module gets the
        // layout with the download badge and progress views.
        return filter.isExtra() && !GalleryModuleManager.getInstance().isModuleLoaded(MODULE)
                ? VIEW_TYPE_DOWNLOAD : VIEW_TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mFilters != null ? mFilters.size() : 0;
    }

    public static class FilterViewHolder extends SingleChoiceRecycleView.SingleChoiceRecyclerViewAdapter.SingleChoiceViewHolder {
        private final ImageView mIcon;
        private final TextView mName;
        private final View mProgressView;
        private final View mDownloadIcon;

        public FilterViewHolder(View itemView) {
            super(itemView);
            // Views absent from the inflated layout come back null, for example in the divider
            // layout, which is why the setters check for null.
            mIcon = itemView.findViewById(R.id.icon);
            mName = itemView.findViewById(R.id.name);
            mProgressView = itemView.findViewById(R.id.progressing);
            mDownloadIcon = itemView.findViewById(R.id.video_editor_download_icon);
        }

        void setIcon(int res) {
            if (mIcon != null) {
                mIcon.setImageResource(res);
            }
        }

        void setName(int res) {
            // A resource id of 0 leaves the name as it is.
            if (mName != null && res != 0) {
                mName.setText(res);
            }
        }

        void setDownloading(boolean downloading) {
            if (mDownloadIcon != null) {
                // Downloading hides the badge and shows the progress view; otherwise the badge
                // shows and the progress view is hidden.
                mDownloadIcon.setVisibility(downloading ? View.GONE : View.VISIBLE);
                mProgressView.setVisibility(downloading ? View.VISIBLE : View.GONE);
            }
        }
    }
}
