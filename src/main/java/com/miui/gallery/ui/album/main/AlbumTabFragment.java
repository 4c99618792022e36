package com.miui.gallery.ui.album.main;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.miui.gallery.R;
import com.miui.gallery.app.fragment.GalleryFragment;
import com.miui.gallery.model.datalayer.config.ModelConfig;
import com.miui.gallery.model.datalayer.config.ModelManager;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.picker.helper.PickerRouterKt;
import com.miui.gallery.picker.wrapper.PickAlbumDetailWrapper;
import com.miui.gallery.ui.album.main.usecase.QueryAlbumsByAlbumTabScene;
import com.miui.gallery.ui.album.main.viewbean.AlbumDataListResult;
import com.miui.gallery.util.IntentUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.subscribers.DisposableSubscriber;

/**
 * The albums page of the home screen: the albums of the album tab's query ({@link QueryAlbumsByAlbumTabScene}:
 * the system and virtual albums, the user's albums, then the folders of other apps), each with its cover, name
 * and number of photos; a tap opens the album. The list follows the gallery's changes while the page's view lives.
 */
public class AlbumTabFragment extends GalleryFragment {
    private static final String TAG = "AlbumTabFragment";

    private final AlbumAdapter mAdapter = new AlbumAdapter();
    private QueryAlbumsByAlbumTabScene mQueryAlbums;

    /**
     * Opens an album's detail page (fromPage: the opening page, 0 the albums page, 2 the pinned page, 4 the
     * featured page; the detail page does not tell them apart); view is the tapped cover or null. Inside a picker
     * the picker's album page opens instead.
     */
    public static void jumpToAlbumDetailPage(Context context, String albumName, Album album, int fromPage,
            View view) {
        if (context == null || album == null) {
            return;
        }
        DefaultLogger.d(TAG, "open album %s from page %d", albumName, fromPage);
        if (PickerRouterKt.isFromPick(context)) {
            // Inside a picker the album opens as the picker's album page, which picks from it.
            Bundle args = new Bundle();
            args.putLong("album_id", album.getAlbumId());
            args.putString("album_name", album.getDisplayedAlbumName());
            args.putString("album_server_id", album.getServerId());
            PickerRouterKt.routePickWrapper(((FragmentActivity) context).getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_container), new PickAlbumDetailWrapper(args, null));
            return;
        }
        IntentUtil.gotoAlbumDetailPage(context, album, false, view);
    }

    /** The album page's options menu, for an activity that hosts the page alone. */
    public boolean onCreateOptionsMenuInner(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.album_page_options, menu);
        return true;
    }

    /** The host's action bar added its menu view; the page looks nothing up in it. */
    public void onOptionsMenuViewAdded(Menu menu, Menu menuView) {
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setId(android.R.id.list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(mAdapter);
        return list;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mQueryAlbums = new QueryAlbumsByAlbumTabScene(
                ModelManager.getInstance().getModel(ModelConfig.ModelNames.ALBUM_REPOSITORY));
        mQueryAlbums.executeWith(new DisposableSubscriber<AlbumDataListResult>() {
            @Override
            public void onNext(AlbumDataListResult result) {
                mAdapter.setAlbums(result.getAlbums());
            }

            @Override
            public void onError(Throwable t) {
                DefaultLogger.e(TAG, "query albums failed", t);
            }

            @Override
            public void onComplete() {
            }
        }, null);
    }

    @Override
    public void onDestroyView() {
        if (mQueryAlbums != null) {
            mQueryAlbums.onDestroy();
            mQueryAlbums = null;
        }
        super.onDestroyView();
    }

    /**
     * The page handles no key shortcut of its own.
     */
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        return false;
    }

    /** The album rows: cover, name and count; a tap opens the album. */
    public static final class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Album> mAlbums = new ArrayList<>();

        public void setAlbums(List<Album> albums) {
            mAlbums.clear();
            mAlbums.addAll(albums);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return mAlbums.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = dp(context, 12);
            row.setPadding(padding, padding / 2, padding, padding / 2);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ImageView cover = new ImageView(context);
            cover.setId(R.id.album_cover);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(cover, new LinearLayout.LayoutParams(dp(context, 64), dp(context, 64)));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, 0, 0);
            TextView name = new TextView(context);
            name.setId(R.id.album_name);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            TextView count = new TextView(context);
            count.setId(R.id.album_photo_count);
            count.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            texts.addView(name);
            texts.addView(count);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Album album = mAlbums.get(position);
            ((TextView) holder.itemView.findViewById(R.id.album_name)).setText(album.getDisplayedAlbumName());
            ((TextView) holder.itemView.findViewById(R.id.album_photo_count)).setText(
                    String.valueOf(album.getPhotoCount()));
            ImageView cover = holder.itemView.findViewById(R.id.album_cover);
            holder.itemView.setOnClickListener(v -> jumpToAlbumDetailPage(v.getContext(),
                    album.getDisplayedAlbumName(), album, 0, cover));
            if (album.getCoverPath() != null) {
                Glide.with(cover).load(new File(album.getCoverPath())).centerCrop().into(cover);
            } else {
                Glide.with(cover).clear(cover);
                cover.setImageDrawable(null);
            }
        }

        private static int dp(Context context, int dp) {
            return Math.round(dp * context.getResources().getDisplayMetrics().density);
        }
    }
}
