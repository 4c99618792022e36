/*
 * Lists tag titles and opens a tag on click. onViewCreated runs queryList on a shared
 * single-thread executor, then posts the cursor to the main thread. There it is stored in mTags
 * and an adapter is set, but only if the fragment is still added and the cursor is non-null.
 * queryTags asks the source named "LocalSceneSource" with the tag-list search type and returns the
 * first result whose items are a ListSuggestionCursor. Binding and clicks move that one cursor, so
 * each read of the current row must follow a moveToPosition. Subclasses may override queryList and
 * getOnActionClickListener.
 */
package com.miui.gallery.search.resultpage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.search.SearchConstants;
import com.miui.gallery.search.core.QueryInfo;
import com.miui.gallery.search.core.context.SearchContext;
import com.miui.gallery.search.core.display.OnActionClickListener;
import com.miui.gallery.search.core.result.SourceResult;
import com.miui.gallery.search.core.source.Source;
import com.miui.gallery.search.core.suggestion.ListSuggestionCursor;
import com.miui.gallery.search.core.suggestion.SuggestionCursor;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The list of the AI albums' tags (the scene source's tag list): each row is a tag, and a click
 * hands the tag list, moved to that row, to getOnActionClickListener; by default it opens the
 * tag's page.
 */
public class TagListFragment extends Fragment {
    /**
     * The executor is static, so one worker thread serves every instance: loads run one at a time,
     * in order, and the thread outlives any fragment.
     */
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    private RecyclerView mRecyclerView;
    /**
     * Set only on the main thread, and only together with the adapter, so the adapter never sees
     * it null.
     */
    private ListSuggestionCursor<?> mTags;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRecyclerView = new RecyclerView(inflater.getContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        return mRecyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The handler is bound to the main looper so the RecyclerView is touched only on the UI
        // thread.
        Handler main = new Handler(Looper.getMainLooper());
        LOADER.execute(() -> {
            ListSuggestionCursor<?> tags = queryList();
            main.post(() -> {
                // A load that finishes after the fragment is removed is dropped. A null cursor
                // leaves the list without an adapter, so it stays empty.
                if (isAdded() && tags != null) {
                    mTags = tags;
                    mRecyclerView.setAdapter(new TagAdapter());
                }
            });
        });
    }

    /** The rows that the list shows, read off the main thread: the tags. */
    protected ListSuggestionCursor<?> queryList() {
        // Runs on the loader thread, so overrides must not touch views.
        return queryTags();
    }

    /**
     * The tags of the scene source's tag list query, or null when it gives none.
     */
    public static ListSuggestionCursor<?> queryTags() {
        Source source = SearchContext.getInstance().getSources().getSource("LocalSceneSource");
        // Returns null when no source is registered under that name.
        if (source == null) {
            return null;
        }
        QueryInfo queryInfo = new QueryInfo.Builder(SearchConstants.SearchType.SEARCH_TYPE_TAG_RESULT_LIST)
                .addParam("type", SearchConstants.SectionType.SECTION_TYPE_TAG_LIST.getName())
                .addParam("num", "0")
                .build();
        // A source that does not accept this query gives no tags.
        if (!source.match(queryInfo)) {
            return null;
        }
        List<SourceResult> results = source.getSuggestions(queryInfo);
        if (results != null) {
            // Results are tried in order; a null data cursor or items of another cursor type are
            // skipped.
            for (SourceResult result : results) {
                SuggestionCursor data = result.getData();
                SuggestionCursor items = data != null ? data.getSuggestionCursorItems() : null;
                if (items instanceof ListSuggestionCursor) {
                    return (ListSuggestionCursor<?>) items;
                }
            }
        }
        return null;
    }

    /**
     * Opens the clicked tag's page.
     */
    public OnActionClickListener getOnActionClickListener(Context activityContext) {
        // The lambda ignores view, position and options, and reads the row that data is currently
        // moved to. The caller must pass a ListSuggestionCursor already positioned on the clicked
        // row.
        return (view, position, data, options) -> {
            String uri = ((ListSuggestionCursor<?>) data).getCurrent().getIntentActionURI();
            if (!TextUtils.isEmpty(uri)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // Setting the package keeps the view intent inside this app.
                intent.setPackage(activityContext.getPackageName());
                startActivity(intent);
            }
        };
    }

    private class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // Converts 16 dp to pixels; at a density of 2.75 this gives 44 px on each side.
            int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cursor is shared, so it is moved to this row before the title is read.
            mTags.moveToPosition(position);
            ((TextView) holder.itemView).setText(mTags.getSuggestionTitle());
            holder.itemView.setOnClickListener(v -> {
                // The position is read again at click time because the bound position may be
                // stale; NO_POSITION means the row is being removed or is no longer laid out.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && mTags.moveToPosition(pos)) {
                    // requireContext throws if the fragment is no longer attached when the click
                    // arrives.
                    getOnActionClickListener(requireContext()).onClick(v, pos, mTags, null);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mTags.getCount();
        }
    }
}
