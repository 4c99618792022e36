/*
 * mEntries flattens the scan's groups into one list for the grid: each group appears first as the
 * List itself, shown as a header across all columns, and then as its images, one cell each.
 * Position alone therefore gives the view type and the span, and the entry just before an image
 * tells whether that image is its group's first. mChecked holds image ids: bind seeds it with
 * every image except each group's first, a tap toggles membership, and the delete button is
 * enabled exactly while the set is non-empty. The scan runs on the misc pool from onCreate, and
 * delete hands the checked ids to MediaAndAlbumOperations.delete, whose callback removes the
 * similar result from ScannerManager and closes the page.
 */
package com.miui.gallery.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.cleaner.ScanResult;
import com.miui.gallery.cleaner.ScannerManager;
import com.miui.gallery.cleaner.similar.SimilarScanner;
import com.miui.gallery.concurrent.Future;
import com.miui.gallery.concurrent.FutureHandler;
import com.miui.gallery.glide.GlideOptions;
import com.miui.gallery.sdk.download.DownloadType;
import com.miui.gallery.ui.MicroThumbGridItem;
import com.miui.gallery.ui.SimilarPhotoPickGridHeaderItem;
import com.miui.gallery.util.MediaAndAlbumOperations;
import com.miui.gallery.util.concurrent.ThreadManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The similar photo pick page that the cleaner's similar item opens: the groups that {@link SimilarScanner} finds, in
 * a grid, each under its header ({@link SimilarPhotoPickGridHeaderItem}: the date of the group's best photo). The best
 * of each group carries the best-of-similar star and starts unchecked, the others checked; a tap checks or unchecks a
 * photo. Delete asks, moves the checked photos to the trash (MediaAndAlbumOperations.delete, as the photo page does)
 * and closes the page.
 */
public class SimilarPhotoPickActivity extends BaseActivity {
    /**
     * Headers take all 4 spans and photos take 1; for example, a group of 6 is a full-width
     * header, then rows of 4 and 2 photos, and the next header starts a new row.
     */
    private static final int SPAN_COUNT = 4;
    /**
     * View types that getItemViewType picks by whether the entry is a List.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_PHOTO = 1;
    /** The cleaner's deletion reason: any but 93 and 59 moves to the trash. */
    private static final int DELETE_REASON_CLEANER = 24;

    /** A group (its images, best first) for a header, else one image. */
    private final List<Object> mEntries = new ArrayList<>();
    /**
     * Checked image ids in insertion order; delete copies them out in that order, and a tap is a
     * remove-or-add on one id.
     */
    private final Set<Long> mChecked = new LinkedHashSet<>();
    private RecyclerView mGrid;
    private Button mDelete;
    /**
     * The scan job, cancelled in onDestroy if it is still running.
     */
    private Future<ScanResult> mScan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.similar_photo_pick_activity);
        setTitle(R.string.cleaner_similar_title);
        mGrid = findViewById(R.id.recycler_view);
        mDelete = findViewById(R.id.delete);
        GridLayoutManager layout = new GridLayoutManager(this, SPAN_COUNT);
        layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header (a List entry) spans the whole row; an image fills one cell.
                return mEntries.get(position) instanceof List ? SPAN_COUNT : 1;
            }
        });
        mGrid.setLayoutManager(layout);
        mGrid.setAdapter(new PickAdapter());
        // The button stays disabled until bind finds something to check.
        mDelete.setEnabled(false);
        mDelete.setOnClickListener(v -> delete());
        mScan = ThreadManager.getMiscPool().submit(
                jc -> ScannerManager.getInstance().getScanner(SimilarScanner.MODULE).scan(),
                new FutureHandler<ScanResult>() {
                    @Override
                    public void onPostExecute(Future<ScanResult> future) {
                        // Anything but a SimilarScanResult, null included, binds nothing, so the
                        // grid stays empty and delete stays disabled.
                        if (!isDestroyed() && future.get() instanceof SimilarScanner.SimilarScanResult) {
                            bind(((SimilarScanner.SimilarScanResult) future.get()).getGroups());
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (mScan != null) {
            mScan.cancel();
        }
        super.onDestroy();
    }

    private void bind(List<List<SimilarScanner.SimilarImage>> groups) {
        for (List<SimilarScanner.SimilarImage> group : groups) {
            mEntries.add(group);
            // The group entry is followed by its own images; for example, a group [a, b, c]
            // appends [group, a, b, c] to mEntries.
            mEntries.addAll(group);
            // subList(1, size) skips the first image, the best, so it starts unchecked while the
            // rest are checked; a one-image group checks nothing, and each group needs at least
            // one image for this range to be valid.
            for (SimilarScanner.SimilarImage image : group.subList(1, group.size())) {
                mChecked.add(image.id);
            }
        }
        mGrid.getAdapter().notifyDataSetChanged();
        // Enabled only when some group had more than one image.
        mDelete.setEnabled(!mChecked.isEmpty());
    }

    private void delete() {
        // The count passed to delete below is this array's length.
        long[] ids = new long[mChecked.size()];
        int i = 0;
        for (long id : mChecked) {
            ids[i++] = id;
        }
        // The callback's count and deleted arguments are not read: it removes the similar module's
        // result from ScannerManager and then closes the page.
        MediaAndAlbumOperations.delete(this, "SimilarPhotoPickDelete", false, (count, deleted) -> {
            ScannerManager.getInstance().removeScanResult(SimilarScanner.MODULE);
            finish();
        }, null, -1, null, DELETE_REASON_CLEANER, ids.length, ids);
    }

    private class PickAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return mEntries.size();
        }

        @Override
        public int getItemViewType(int position) {
            return mEntries.get(position) instanceof List ? TYPE_HEADER : TYPE_PHOTO;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                // onBindViewHolder casts this view to SimilarPhotoPickGridHeaderItem, so the
                // header layout's root must be that view.
                return new RecyclerView.ViewHolder(getLayoutInflater().inflate(
                        R.layout.similar_photo_pick_grid_header_item, parent, false)) {
                };
            }
            MicroThumbGridItem item = new MicroThumbGridItem(parent.getContext());
            item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Every photo cell can be checked and can show the best-of-similar mark.
            item.setCheckable(true);
            item.setSimilarMarkEnable(true);
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(item) {
            };
            item.setOnClickListener(v -> {
                // The position is read at click time instead of being captured at creation,
                // because a holder is reused for other positions; a holder with no position
                // ignores the tap.
                int position = holder.getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    long id = ((SimilarScanner.SimilarImage) mEntries.get(position)).id;
                    // remove returns false when the id was not checked, and then the id is added,
                    // so one tap flips it either way.
                    if (!mChecked.remove(id)) {
                        mChecked.add(id);
                    }
                    // The cell and the button are updated directly, without notifying the adapter.
                    item.setChecked(mChecked.contains(id));
                    mDelete.setEnabled(!mChecked.isEmpty());
                }
            });
            return holder;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Object entry = mEntries.get(position);
            if (entry instanceof List) {
                ((SimilarPhotoPickGridHeaderItem) holder.itemView)
                        .bindData(((List<SimilarScanner.SimilarImage>) entry).get(0).time);
                return;
            }
            SimilarScanner.SimilarImage image = (SimilarScanner.SimilarImage) entry;
            MicroThumbGridItem item = (MicroThumbGridItem) holder.itemView;
            item.bindImage(image.path, null, DownloadType.MICRO, GlideOptions.microThumbOf());
            // An image directly after a header is its group's first and gets the best mark;
            // position - 1 is never negative because bind always puts a header at position 0.
            item.setIsSimilarBestImage(mEntries.get(position - 1) instanceof List);
            // The checked state is read from mChecked, so a reused cell shows this image's state
            // and not the previous one's.
            item.setChecked(mChecked.contains(image.id));
        }
    }
}
