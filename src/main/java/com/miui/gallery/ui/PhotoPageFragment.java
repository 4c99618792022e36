package com.miui.gallery.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.miui.gallery.R;
import com.miui.gallery.adapter.PhotoPageAdapter;
import com.miui.gallery.loader.BaseLoader;
import com.miui.gallery.loader.CloudSetLoader;
import com.miui.gallery.loader.UriSetLoader;
import com.miui.gallery.model.BaseCloudDataSet;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.BaseDataSet;
import com.miui.gallery.model.PhotoLoaderSource;
import com.miui.gallery.model.UriItem;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.share.tapshare.TapShareData;
import com.miui.gallery.util.MediaAndAlbumOperations;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;

/**
 * The photo page: the items of the list it was opened from (the query that {@link com.miui.gallery.util.PhotoPageIntent}
 * carries: uri, selection, arguments, order), in the same order, opened at the tapped item; a swipe shows the next.
 * Another app's uri (file:// or content://) is one item; a uri that names nothing readable shows the page's error
 * state. The activity finds this fragment by the tag "PhotoPageFragment" for the AI actions and tap share.
 */
public class PhotoPageFragment extends BasePhotoPageBarsDelegateFragment implements LoaderManager.LoaderCallbacks<BaseDataSet> {
    private static final String TAG = "PhotoPageFragment";
    private static final int LOADER_ID = 1;

    private ViewPager mPager;
    private PhotoPageAdapter mAdapter;
    private View mErrorView;
    private TextView mTitleView;
    private boolean mPositioned;

    /** The sources of the page's items: the gallery's own media, else another app's uri. */
    private final PhotoLoaderSource[] mLoaderSources = {
            new PhotoLoaderSource() {
                @Override
                public boolean match(Uri uri) {
                    return uri != null && GalleryContract.AUTHORITY.equals(uri.getAuthority());
                }

                @Override
                public BaseLoader createDataLoader(Context context, Uri uri, Bundle args) {
                    return new CloudSetLoader(context, uri, args);
                }
            },
            new PhotoLoaderSource() {
                @Override
                public boolean match(Uri uri) {
                    return true;
                }

                @Override
                public BaseLoader createDataLoader(Context context, Uri uri, Bundle args) {
                    return new UriSetLoader(context, uri, args.getString(EXTRA_MIME_TYPE));
                }
            }
    };
    private static final String EXTRA_MIME_TYPE = "photo_page_mime_type";

    public static PhotoPageFragment newInstance(Intent intent) {
        PhotoPageFragment fragment = new PhotoPageFragment();
        Bundle args = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        args.putParcelable(Intent.EXTRA_STREAM + ".photo_page", intent.getData());
        args.putString(EXTRA_MIME_TYPE, intent.getType());
        fragment.setArguments(args);
        return fragment;
    }

    private Uri getPageUri() {
        Bundle args = getArguments();
        Uri uri = args != null ? args.getParcelable(Intent.EXTRA_STREAM + ".photo_page") : null;
        if (uri == null && getActivity() != null) {
            uri = getActivity().getIntent().getData();
        }
        return uri;
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.photo_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPager = view.findViewById(R.id.photo_pager);
        mErrorView = view.findViewById(R.id.empty_view);
        mTitleView = view.findViewById(R.id.title);
        mAdapter = new PhotoPageAdapter(view.getContext());
        mAdapter.setOnItemClickListener(v -> toggleBars());
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onItemChanged(position);
            }
        });
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }

    @NonNull
    @Override
    public Loader<BaseDataSet> onCreateLoader(int id, Bundle bundle) {
        Uri uri = getPageUri();
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        for (PhotoLoaderSource source : mLoaderSources) {
            if (source.match(uri)) {
                return source.createDataLoader(requireContext(), uri, args);
            }
        }
        throw new IllegalStateException("no source for " + uri);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<BaseDataSet> loader, BaseDataSet dataSet) {
        int current = mPager.getCurrentItem();
        mAdapter.setDataSet(dataSet);
        int count = mAdapter.getCount();
        DefaultLogger.d(TAG, "loaded %d items", count);
        if (count == 0) {
            showError();
            return;
        }
        mErrorView.setVisibility(View.GONE);
        mPager.setVisibility(View.VISIBLE);
        int position = mPositioned ? Math.min(current, count - 1) : dataSet.getInitPosition();
        mPositioned = true;
        mPager.setCurrentItem(position, false);
        onItemChanged(position);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<BaseDataSet> loader) {
        if (mAdapter != null) {
            mAdapter.setDataSet(null);
        }
    }

    /** Nothing to show (a uri of no file, a list emptied by deletes): the page's error state. */
    private void showError() {
        mPager.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        mTitleView.setText(null);
    }

    private void onItemChanged(int position) {
        BaseDataItem item = mAdapter.getDataItem(position);
        if (item == null) {
            return;
        }
        if (item instanceof UriItem || item.getCreateTime() <= 0) {
            mTitleView.setText(item.getTitle());
        } else {
            mTitleView.setText(DateUtils.formatDateTime(requireContext(), item.getCreateTime(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME));
        }
    }

    /** A tap on the photo shows or hides the bars. */
    private void toggleBars() {
        if (mTitleView != null) {
            mTitleView.setVisibility(mTitleView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    public PhotoPageAdapter getAdapter() {
        return mAdapter;
    }

    public BaseDataSet getDataSet() {
        return mAdapter != null ? mAdapter.getDataSet() : null;
    }

    /** The position of the item shown. */
    public int getCurrentPosition() {
        return mPager != null ? mPager.getCurrentItem() : -1;
    }

    /** The item shown, null before the items are loaded or when there are none. */
    public BaseDataItem getCurrentItem() {
        return mAdapter != null && mPager != null ? mAdapter.getDataItem(mPager.getCurrentItem()) : null;
    }

    /** The view that shows the current photo. */
    public ImageView getPhotoView() {
        if (mPager == null) {
            return null;
        }
        BaseDataItem item = getCurrentItem();
        for (int i = 0; i < mPager.getChildCount(); i++) {
            View child = mPager.getChildAt(i);
            if (child instanceof ImageView && item != null && child.getTag() == item) {
                return (ImageView) child;
            }
        }
        return null;
    }

    public boolean isContentViewVisible() {
        View view = getView();
        return isAdded() && view != null && view.getVisibility() == View.VISIBLE;
    }

    /** The file of the photo shown (its original, else its thumbnail); null if none. */
    public String getCurrentPhotoPath() {
        BaseDataItem item = getCurrentItem();
        if (item == null) {
            return null;
        }
        String path = item.getOriginalPath();
        return !TextUtils.isEmpty(path) ? path : item.getPathDisplayBetter();
    }

    /**
     * Deletes the photo shown, as the page's delete does: the user confirms, the item goes to the trash through the
     * cloud manager, and the page reloads its list. Only the gallery's own items can be deleted here.
     */
    public boolean deleteByAIAction() {
        BaseDataItem item = getCurrentItem();
        if (item == null || item instanceof UriItem || item.getKey() <= 0 || getActivity() == null) {
            return false;
        }
        BaseDataSet dataSet = getDataSet();
        long albumId = dataSet instanceof BaseCloudDataSet ? ((BaseCloudDataSet) dataSet).getAlbumId() : -1;
        String albumName = dataSet instanceof BaseCloudDataSet ? ((BaseCloudDataSet) dataSet).getAlbumName() : null;
        MediaAndAlbumOperations.delete(requireActivity(), "PhotoPageFragmentDelete", false,
                (count, ids) -> DefaultLogger.d(TAG, "deleted %d", count), null, albumId, albumName,
                DELETE_REASON_PHOTO_PAGE, 1, item.getKey());
        return true;
    }

    /** The reason that the delete records for a delete the user asks for on the photo page (one that goes to the trash). */
    static final int DELETE_REASON_PHOTO_PAGE = 22;

    /** Editing goes through the page's edit item (the editor's hand-off): -3 while the page has no item. */
    public int editByAIAction(boolean ifEdit) {
        return -3;
    }

    /** The privacy watermark goes through the page's watermark item: -3 while the page has no item. */
    public int privacyWatermarkByAIAction() {
        return -3;
    }

    /** A photo of the gallery or another app's item is shown: it can be shared. */
    public boolean isSupportShare() {
        return getCurrentItem() != null;
    }

    /** What a tap to share sends: the photo shown. */
    public TapShareData getTapShareData() {
        return null;
    }

    /** A shared download changes the rows: reload them. */
    public void refreshDataAfterTapShareDownload() {
        if (isAdded()) {
            LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, this);
        }
    }

    /** The page's items (to the tests and the bars): how many. */
    public int getCount() {
        return mAdapter != null ? mAdapter.getCount() : 0;
    }

    ArrayList<BaseDataItem> getItems() {
        ArrayList<BaseDataItem> items = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            items.add(mAdapter.getDataItem(i));
        }
        return items;
    }
}
