package com.miui.gallery.ui.album.main;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.epoxy.EpoxyAdapter;
import com.miui.epoxy.eventhook.EventHook;
import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.activity.HomeNavigatorActivity;
import com.miui.gallery.adapter.GallerySimpleEpoxyAdapter;
import com.miui.gallery.adapter.itemmodel.common.CommonAlbumItemModel;
import com.miui.gallery.app.fragment.GalleryFragment;
import com.miui.gallery.cloud.utils.GalleryCloudUtils;
import com.miui.gallery.model.datalayer.config.ModelConfig;
import com.miui.gallery.model.datalayer.config.ModelManager;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.picker.helper.PickerRouterKt;
import com.miui.gallery.picker.wrapper.PickAlbumDetailWrapper;
import com.miui.gallery.share.AlbumShareUIManager;
import com.miui.gallery.share.ShareAlbumCacheManager;
import com.miui.gallery.share.UIHelper;
import com.miui.gallery.share.utils.HomeInfoUtils;
import com.miui.gallery.ui.AlbumCreatorDialogFragment;
import com.miui.gallery.ui.BaseAlbumOperationDialogFragment;
import com.miui.gallery.ui.CreateAlbumImmersionMenuHelper;
import com.miui.gallery.ui.ShareAlbumCreatorDialogFragment;
import com.miui.gallery.ui.album.common.DefaultViewBeanFactory;
import com.miui.gallery.ui.album.common.base.BaseViewBean;
import com.miui.gallery.ui.album.main.base.config.AlbumPageConfig;
import com.miui.gallery.ui.album.main.usecase.QueryAlbumsByAlbumTabScene;
import com.miui.gallery.ui.album.main.viewbean.AlbumDataListResult;
import com.miui.gallery.util.IntentUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.subscribers.DisposableSubscriber;

/**
 * The albums page of the home screen: the albums of the album tab's query ({@link QueryAlbumsByAlbumTabScene}:
 * the system and virtual albums, the user's albums, then the folders of other apps) in a grid of album cells,
 * each with its cover, name and number of photos; a tap opens the album. The list follows the gallery's changes while the page's view lives.
 */
public class AlbumTabFragment extends GalleryFragment {
    private static final String TAG = "AlbumTabFragment";

    private final AlbumAdapter mAdapter = new AlbumAdapter();
    private QueryAlbumsByAlbumTabScene mQueryAlbums;
    private CreateAlbumImmersionMenuHelper mCreateAlbumMenuHelper;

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In the large-screen home the page's menu comes through the fragments; AlbumActivity asks for it itself.
        setHasOptionsMenu(getActivity() instanceof HomeNavigatorActivity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return onCreateOptionsMenuInner(getMenuInflater(), menu);
    }

    /** The create item shows the create menu: the large-screen home's, else the page's own. */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() != R.id.create_album) {
            return super.onOptionsItemSelected(item);
        }
        CreateAlbumImmersionMenuHelper helper = getActivity() instanceof HomeNavigatorActivity
                ? ((HomeNavigatorActivity) getActivity()).createAlbumImmersionMenuHelper : mCreateAlbumMenuHelper;
        if (helper == null) {
            helper = mCreateAlbumMenuHelper = new CreateAlbumImmersionMenuHelper(requireActivity(), getChildFragmentManager());
            mCreateAlbumMenuHelper.setOnItemClickListener(id -> {
                BaseAlbumOperationDialogFragment dialog = AlbumCreatorDialogFragment.newInstance();
                if (id == R.id.menu_create_share_album) {
                    dialog = ShareAlbumCreatorDialogFragment.newInstance();
                    dialog.setOnAlbumOperationListener(this::onShareAlbumCreated);
                }
                dialog.showAllowingStateLoss(getChildFragmentManager(), "AlbumCreatorDialogFragment");
            });
        }
        View anchor = requireActivity().findViewById(R.id.create_album);
        helper.showMenu(anchor != null ? anchor : requireView(), null);
        return true;
    }

    /** A shared album made here is made shared on the server, then opens asking whom to invite. */
    private void onShareAlbumCreated(long albumId, String albumName, Bundle result) {
        Album album = result == null ? null : result.getParcelable("album_source");
        if (albumId <= 0 || album == null) {
            return;
        }
        AlbumShareUIManager.tryToCreateCloudAlbumAsync(String.valueOf(albumId), (localId, cloudId, code, hintShown) -> {
            if (code != 0 || cloudId == null) {
                UIHelper.toastCreateShareAlbumFail(getActivity(), code);
                return;
            }
            HomeInfoUtils.Companion.setAlbumToBeSharedByID(GalleryApp.sGetAndroidContext(), String.valueOf(albumId), true);
            album.setAttributes(album.getAttributes() | ShareAlbumCacheManager.ATTRIBUTE_SHARED);
            album.setServerId(cloudId);
            ShareAlbumCacheManager.getInstance().addAlbum(String.valueOf(albumId), GalleryCloudUtils.getAccountName(), 1,
                    GalleryApp.sGetAndroidContext().getString(R.string.album_owner_share), cloudId);
            IntentUtil.gotoAlbumDetailPage(getActivity(), album, true, null);
        });
    }

    /** The host's action bar added its menu view; the page looks nothing up in it. */
    public void onOptionsMenuViewAdded(Menu menu, Menu menuView) {
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setId(android.R.id.list);
        list.setLayoutManager(mAdapter.newLayoutManager(inflater.getContext()));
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

    /**
     * The album cells of the albums lists, in a grid: each album as {@link DefaultViewBeanFactory}'s bean (name,
     * number of photos and cover) in the epoxy album cell; a tap on a cell opens its album.
     */
    public static final class AlbumAdapter extends GallerySimpleEpoxyAdapter<BaseViewBean> {
        public AlbumAdapter() {
            addEventHook(new AlbumClickHook());
        }

        public void setAlbums(List<Album> albums) {
            List<BaseViewBean> beans = new ArrayList<>(albums.size());
            for (Album album : albums) {
                beans.add(DefaultViewBeanFactory.getInstance().factory(album));
            }
            setDatas(beans);
        }

        /** A grid of as many columns as the album grid puts in the screen's width. */
        public GridLayoutManager newLayoutManager(Context context) {
            int spanCount = AlbumPageConfig.getAlbumGridSpanCount(context);
            GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
            layoutManager.setSpanSizeLookup(getSpanSizeLookup(spanCount));
            return layoutManager;
        }
    }

    private static final class AlbumClickHook extends EventHook<CommonAlbumItemModel.ViewHolder> {
        AlbumClickHook() {
            super(CommonAlbumItemModel.ViewHolder.class);
        }

        @Override
        public View onBind(CommonAlbumItemModel.ViewHolder viewHolder) {
            return viewHolder.itemView;
        }

        @Override
        public void onEvent(View view, CommonAlbumItemModel.ViewHolder viewHolder, EpoxyAdapter<?> adapter) {
            view.setOnClickListener(v -> {
                Object bean = adapter.getData(viewHolder.getBindingAdapterPosition());
                if (bean instanceof BaseViewBean && ((BaseViewBean<?, ?>) bean).getSource() instanceof Album) {
                    Album album = (Album) ((BaseViewBean<?, ?>) bean).getSource();
                    jumpToAlbumDetailPage(v.getContext(), album.getDisplayedAlbumName(), album, 0,
                            viewHolder.mAlbumCover);
                }
            });
        }
    }
}
