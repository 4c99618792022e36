/*
 * Lists the albums a subclass accepts as plain text rows and opens the picker's detail page for
 * the tapped one. Once the view exists, onViewCreated queries the album repository on a shared
 * single-thread executor. It keeps the albums for which accept returns true and posts that list
 * back to the main thread, where it replaces mAlbums and refreshes the adapter. The adapter reads
 * mAlbums directly, so that list is changed only on the main thread.
 */
package com.miui.gallery.ui.album.picker;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.model.datalayer.config.ModelConfig;
import com.miui.gallery.model.datalayer.config.ModelManager;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.picker.helper.PickerRouterKt;
import com.miui.gallery.picker.wrapper.PickAlbumDetailWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A list of albums inside the picker: the albums that the page takes ({@link #accept}), read off the main thread;
 * tapping one opens the picker on that album.
 */
public abstract class PickAlbumListFragment extends Fragment {
    /**
     * Static, so every instance of every subclass shares this one thread. Loads run one at a time,
     * in the order their views were created.
     */
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

    private RecyclerView mRecyclerView;
    private final List<Album> mAlbums = new ArrayList<>();

    /** Whether the page lists the album. */
    protected abstract boolean accept(Album album);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRecyclerView = new RecyclerView(inflater.getContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        mRecyclerView.setAdapter(new AlbumAdapter());
        return mRecyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Handler main = new Handler(Looper.getMainLooper());
        // blockingFirst waits for the repository's first result, so the query runs on this thread
        // and not on the main thread. accept is also called on this thread.
        LOADER.execute(() -> {
            List<Album> albums = new ArrayList<>();
            List<Album> all = ModelManager.getInstance().getModel(ModelConfig.ModelNames.ALBUM_REPOSITORY)
                    .queryAlbums(0).blockingFirst().getResult();
            if (all != null) {
                for (Album album : all) {
                    if (accept(album)) {
                        albums.add(album);
                    }
                }
            }
            // Views may only be touched on the main thread. If the fragment is no longer added
            // when the load ends, the result is dropped and the list keeps what it had.
            main.post(() -> {
                if (isAdded()) {
                    mAlbums.clear();
                    mAlbums.addAll(albums);
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            });
        });
    }

    /** Opens the picker on the album. */
    protected void onAlbumClick(Album album) {
        // Protected, so a page may open something else instead. By default it hands the album's
        // id, displayed name and server id to the detail wrapper under these keys.
        Bundle args = new Bundle();
        args.putLong("album_id", album.getAlbumId());
        args.putString("album_name", album.getDisplayedAlbumName());
        args.putString("album_server_id", album.getServerId());
        PickerRouterKt.routePickWrapper(this, new PickAlbumDetailWrapper(args, null));
    }

    private class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // 16 dp in pixels, truncated to an int: at density 2.75 that is 44 px.
            int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Album album = mAlbums.get(position);
            ((TextView) holder.itemView).setText(album.getDisplayedAlbumName());
            holder.itemView.setOnClickListener(v -> {
                // The position is read at tap time rather than captured at bind time, so a tap
                // maps to the row's current album. Taps on a row whose position is not known are
                // ignored.
                int at = holder.getBindingAdapterPosition();
                if (at != RecyclerView.NO_POSITION) {
                    onAlbumClick(mAlbums.get(at));
                }
            });
        }

        @Override
        public int getItemCount() {
            return mAlbums.size();
        }
    }
}
