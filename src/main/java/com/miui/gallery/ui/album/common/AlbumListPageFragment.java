/*
 * Shows one group of albums in a full-page list, with a centred text shown only when the group has
 * no albums. The subclass picks the albums through queryAlbums. The repository's stream is
 * subscribed while the view exists, and each emission replaces the adapter's contents and switches
 * the empty text on or off. Destroying the view ends the subscription so no late result touches
 * its views.
 */
package com.miui.gallery.ui.album.common;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.app.base.BaseFragment;
import com.miui.gallery.model.datalayer.config.ModelConfig;
import com.miui.gallery.model.datalayer.config.ModelManager;
import com.miui.gallery.model.datalayer.repository.AbstractAlbumRepository;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.PageResults;
import com.miui.gallery.ui.album.main.AlbumTabFragment;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * An album page that lists some of the albums (the other albums, the rubbish albums) as the albums page lists
 * them, each with its cover, name and count; a tap opens the album. The list follows the gallery's changes while
 * the page's view lives.
 */
public abstract class AlbumListPageFragment extends BaseFragment {
    /**
     * Created once per fragment and kept across view recreation; each newly inflated list attaches
     * this same adapter.
     */
    private final AlbumTabFragment.AlbumAdapter mAdapter = new AlbumTabFragment.AlbumAdapter();
    private TextView mEmptyView;
    private Disposable mDisposable;

    /** The albums of the page, from the album repository. */
    protected abstract Flowable<PageResults<List<Album>>> queryAlbums(AbstractAlbumRepository repository);

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setId(android.R.id.list);
        // The layout manager comes from the adapter, so this list lays out its cells the same way
        // the albums page does.
        list.setLayoutManager(mAdapter.newLayoutManager(inflater.getContext()));
        list.setAdapter(mAdapter);
        root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mEmptyView = new TextView(inflater.getContext());
        mEmptyView.setId(R.id.empty_view);
        mEmptyView.setText(R.string.album_page_empty);
        // Hidden until the first result arrives, so an empty text does not flash before the query
        // answers.
        mEmptyView.setVisibility(View.GONE);
        root.addView(mEmptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The query runs on the io thread and results arrive on the main thread, since they change
        // views. Every emission is a full replacement of the list. An error is only logged, and
        // the stream then stops, so the list keeps the last albums it showed.
        mDisposable = queryAlbums(ModelManager.getInstance().getModel(ModelConfig.ModelNames.ALBUM_REPOSITORY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(results -> {
                    List<Album> albums = results.getResult();
                    mAdapter.setAlbums(albums);
                    // For example, an emission of 0 albums shows the text, and a later one with 3
                    // albums hides it again.
                    mEmptyView.setVisibility(albums.isEmpty() ? View.VISIBLE : View.GONE);
                }, t -> DefaultLogger.e(getTAG(), "query albums failed", t));
    }

    @Override
    public void onDestroyView() {
        // Disposing before the view goes away keeps a pending emission from writing to mEmptyView
        // of a dead view. Nulling the field makes a repeated call harmless.
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
        super.onDestroyView();
    }
}
