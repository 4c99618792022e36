/*
 * Shows face recognition's groups, people and pets as a grid whose cells come from a flat list of
 * rows. The view model is made in onCreate and keeps its data across configuration changes, while
 * the views are built in code on each inflate. Each time the observed data changes, bindData
 * rebuilds the rows, and both the span lookup and the adapter read them. A click opens the
 * matching detail page with REQUEST_CODE_DETAIL, and an OK result makes the view model read the
 * list again. The view model's observer is registered in onCreate and unregistered in onDestroy.
 */
package com.miui.gallery.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.adapter.PeopleDataFactory;
import com.miui.gallery.app.fragment.GalleryFragment;
import com.miui.gallery.people.PeopleDisplayHelper;
import com.miui.gallery.people.PeoplePageViewModel;
import com.miui.gallery.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The people page: the groups, people and pets that face recognition found, as a grid under their
 * titles. Only the first people are shown until the expand button is pressed; a click opens the page of
 * the person, pet or group. The data comes from PeoplePageViewModel, which also follows the
 * changes the event bus reports while the page exists.
 */
public class PeoplePageFragment extends GalleryFragment {
    /**
     * Title rows take all 4 spans and album cells take 1, so albums sit four to a line and the
     * cover height is a quarter of the grid's width.
     */
    private static final int SPAN_COUNT = 4;
    /** The number of people the page shows before "show all". */
    private static final int FIRST_PEOPLE_COUNT = 15;
    /**
     * onActivityResult reloads only for results that come back with this code.
     */
    private static final int REQUEST_CODE_DETAIL = 1;

    private PeoplePageViewModel mViewModel;
    /**
     * Shared by the span lookup and the adapter; only bindData replaces its content, and it tells
     * the adapter right after.
     */
    private final List<Row> mRows = new ArrayList<>();
    private final RowAdapter mAdapter = new RowAdapter();
    private TextView mEmptyView;
    private TextView mShowAllView;

    /** One grid cell: a title (album == null) or a person, pet or group album. */
    private static class Row {
        final String title;
        final PeopleDataFactory.PeopleAlbum album;
        /**
         * Chooses the group detail page and the "no group name" fallback in place of the pet or
         * person ones.
         */
        final boolean isGroup;

        Row(String title, PeopleDataFactory.PeopleAlbum album, boolean isGroup) {
            this.title = title;
            this.album = album;
            this.isGroup = isGroup;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the view model outlives a configuration change; the
        // registration here is undone in onDestroy.
        mViewModel = new ViewModelProvider(this).get(PeoplePageViewModel.class);
        mViewModel.registerObserver(requireContext());
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mEmptyView = new TextView(context);
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setText(R.string.face_album_empty);
        mEmptyView.setVisibility(View.GONE);
        // The empty view and the grid both have height 0 and weight 1, so they share the space
        // left by the footer, and whichever is visible fills it once the other is GONE.
        root.addView(mEmptyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        RecyclerView recyclerView = new RecyclerView(context);
        GridLayoutManager layoutManager = new GridLayoutManager(context, SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A null album marks a title. For rows [title, person, person] the spans are 4, 1,
                // 1: the title fills a line and the people start the next one.
                return mRows.get(position).album == null ? SPAN_COUNT : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        root.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        mShowAllView = new TextView(context);
        mShowAllView.setGravity(Gravity.CENTER);
        mShowAllView.setText(R.string.expand_people);
        mShowAllView.setVisibility(View.GONE);
        // The footer's visibility is not set here; it follows getFootState, observed in
        // onViewInflated.
        mShowAllView.setOnClickListener(v -> mViewModel.loadMorePeople());
        root.addView(mShowAllView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewInflated(View rootView, Bundle savedInstanceState) {
        super.onViewInflated(rootView, savedInstanceState);
        // Observing with the view's lifecycle owner drops the observers when the view goes, so a
        // new view after a configuration change does not add a second pair.
        mViewModel.getAllShowData().observe(getViewLifecycleOwner(), this::bindData);
        mViewModel.getFootState().observe(getViewLifecycleOwner(),
                show -> mShowAllView.setVisibility(Boolean.TRUE.equals(show) ? View.VISIBLE : View.GONE));
        // loadData adds to what the view model holds, so it runs once per view model; a new view
        // (after a configuration change) shows the data already loaded.
        if (mViewModel.getAllShowData().getValue() == null) {
            mViewModel.loadData(FIRST_PEOPLE_COUNT);
        }
    }

    private void bindData(List<PeopleDataFactory.PeopleAlbumAdapterData> data) {
        // The list is rebuilt from scratch, so null data leaves it empty and shows the empty view.
        mRows.clear();
        if (data != null) {
            for (PeopleDataFactory.PeopleAlbumAdapterData item : data) {
                if (item.dataType == PeopleDataFactory.VIEW_TYPE_TITLE) {
                    mRows.add(new Row(item.text, null, false));
                } else if (item.dataType == 2 && item.albumList != null) {
                    for (PeopleDataFactory.PeopleAlbum group : item.albumList) {
                        mRows.add(new Row(null, group, true));
                    }
                } else if (item.dataType == 1 && item.singleAlbumData != null) {
                    mRows.add(new Row(null, item.singleAlbumData, false));
                }
            }
        }
        // The whole list may differ, so the adapter is told that all of it changed.
        mAdapter.notifyDataSetChanged();
        mEmptyView.setVisibility(mRows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void onAlbumClick(View view, Row row) {
        PeopleDataFactory.PeopleAlbum album = row.album;
        String localId = String.valueOf(album.mId);
        // Groups are checked first, then pets by album type; everything else opens the face page.
        if (row.isGroup) {
            IntentUtil.gotoPeopleGroupDetailsPage(getActivity(), localId, album.mAlbumServerId, album.mAlbumName,
                    album.mAlbumGroupId, album.mCoverMediaId, REQUEST_CODE_DETAIL, view);
        } else if (PeopleDataFactory.isPetAlbum(album.albumType)) {
            IntentUtil.gotoPetDetailsPage(getActivity(), localId, album.mAlbumServerId, album.mAlbumName,
                    album.mAlbumGroupId, album.mCoverMediaId, REQUEST_CODE_DETAIL, view);
        } else {
            IntentUtil.gotoFaceDetailsPage(getActivity(), localId, album.mAlbumServerId, album.mAlbumName,
                    album.mAlbumGroupId, album.mCoverMediaId, REQUEST_CODE_DETAIL, view);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A detail page may have renamed, merged or ignored the person: the list is read again.
        if (requestCode == REQUEST_CODE_DETAIL && resultCode == Activity.RESULT_OK && mViewModel != null) {
            mViewModel.reloadPeopleAndGroupData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mViewModel != null) {
            // requireContext works here because the fragment is still attached during onDestroy.
            mViewModel.unregisterObserver(requireContext());
        }
    }

    private class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return mRows.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Album rows use view type 1, and onCreateViewHolder builds title views only for
            // VIEW_TYPE_TITLE, so every other type gets a cover and name cell.
            return mRows.get(position).album == null ? PeopleDataFactory.VIEW_TYPE_TITLE : 1;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            View itemView;
            if (viewType == PeopleDataFactory.VIEW_TYPE_TITLE) {
                itemView = new TextView(context);
            } else {
                LinearLayout cell = new LinearLayout(context);
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(Gravity.CENTER_HORIZONTAL);
                ImageView cover = new ImageView(context);
                cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Before the grid is measured its width is 0, and the cover falls back to
                // WRAP_CONTENT. For a grid 1080 px wide the cover is 1080 / 4 = 270 px high.
                int size = parent.getWidth() > 0 ? parent.getWidth() / SPAN_COUNT : ViewGroup.LayoutParams.WRAP_CONTENT;
                cell.addView(cover, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                TextView name = new TextView(context);
                name.setGravity(Gravity.CENTER);
                name.setSingleLine(true);
                name.setEllipsize(TextUtils.TruncateAt.END);
                cell.addView(name);
                itemView = cell;
            }
            itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // A plain holder is enough: bindViewHolder finds the cover and name by child index.
            return new RecyclerView.ViewHolder(itemView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Row row = mRows.get(position);
            if (row.album == null) {
                ((TextView) holder.itemView).setText(row.title);
                return;
            }
            PeopleDataFactory.PeopleAlbum album = row.album;
            LinearLayout cell = (LinearLayout) holder.itemView;
            // Child 0 is the cover and child 1 is the name, in the order onCreateViewHolder adds
            // them.
            PeopleDisplayHelper.bindImage((ImageView) cell.getChildAt(0), album.filePath, album.mDownloadUri,
                    PeopleDataFactory.mPeopleOptions, album.sourceType);
            String name = album.mAlbumName;
            if (TextUtils.isEmpty(name)) {
                // An unnamed album gets the group, pet or person placeholder, tested in the same
                // order as onAlbumClick.
                name = getString(row.isGroup ? R.string.no_group_name
                        : PeopleDataFactory.isPetAlbum(album.albumType) ? R.string.no_pet_name : R.string.no_people_name);
            }
            ((TextView) cell.getChildAt(1)).setText(name);
            // The name, including the placeholder, also serves as the cell's accessibility
            // description.
            cell.setContentDescription(name);
            // The listener is set again on each bind, so a reused cell opens the row it now shows.
            cell.setOnClickListener(v -> onAlbumClick(v, row));
        }
    }
}
