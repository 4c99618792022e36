package com.miui.gallery.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.miui.gallery.R;
import com.miui.gallery.adapter.PhotoPageAdapter;
import com.miui.gallery.loader.CloudSetLoader;
import com.miui.gallery.loader.UriSetLoader;
import com.miui.gallery.model.BaseDataSet;
import com.miui.gallery.model.ImageLoadParams;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.PhotoPageIntent;

/**
 * A page of items in a {@link ViewPager}: loads the set of its "photo_uri" argument (the gallery's media through a
 * {@link CloudSetLoader} with the arguments' selection and order, another uri through a {@link UriSetLoader}) into the
 * adapter that the subclass makes, opens at the set's init position and tells the subclass of each page shown.
 * Written from its caller (the burst page).
 */
public abstract class AbstractViewPagerFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<BaseDataSet> {
    private static final int LOADER_ID = 1;

    public ViewPager mPager;
    public PhotoPageAdapter mAdapter;
    private boolean mPositioned;

    /** The page's view; it holds a {@link ViewPager} with the id photo_pager. */
    public abstract View getLayout(LayoutInflater inflater, ViewGroup container);

    public abstract PhotoPageAdapter getPhotoAdapter();

    /** Called once the pager and its adapter are set up. */
    public void onViewInflated(View view) {
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getLayout(inflater, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPager = view.findViewById(R.id.photo_pager);
        mAdapter = getPhotoAdapter();
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onItemChanged(position);
            }
        });
        onViewInflated(view);
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, this);
    }

    public ImageLoadParams getImageLoadParams() {
        return getArguments() != null ? getArguments().getParcelable(PhotoPageIntent.EXTRA_IMAGE_LOAD_PARAMS) : null;
    }

    public int getInitCount() {
        return getArguments() != null ? getArguments().getInt(PhotoPageIntent.EXTRA_PHOTO_COUNT, 0) : 0;
    }

    /** The view that the page opens from (the grid's item at the position), when the caller passed one. */
    public Object getEnterViewInfo(int position, long key) {
        return null;
    }

    public View.OnClickListener getPhotoPageInteractionListener() {
        return null;
    }

    private Uri getPageUri() {
        String uri = getArguments() != null ? getArguments().getString(PhotoPageIntent.EXTRA_PHOTO_URI) : null;
        return TextUtils.isEmpty(uri) ? null : Uri.parse(uri);
    }

    @NonNull
    @Override
    public Loader<BaseDataSet> onCreateLoader(int id, Bundle bundle) {
        Uri uri = getPageUri();
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        if (uri != null && GalleryContract.AUTHORITY.equals(uri.getAuthority())) {
            return new CloudSetLoader(requireContext(), uri, args);
        }
        return new UriSetLoader(requireContext(), uri, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<BaseDataSet> loader, BaseDataSet dataSet) {
        onDataSetLoaded(dataSet, false);
    }

    @Override
    public void onLoaderReset(@NonNull Loader<BaseDataSet> loader) {
        if (mAdapter != null) {
            mAdapter.setDataSet(null);
        }
    }

    /** Shows the set, at its init position the first time, else at the page shown (within the set). */
    public void onDataSetLoaded(BaseDataSet dataSet, boolean hasMoreData) {
        int current = mPager.getCurrentItem();
        mAdapter.setDataSet(dataSet);
        int count = mAdapter.getCount();
        if (count == 0) {
            return;
        }
        int position = mPositioned ? Math.min(current, count - 1) : dataSet.getInitPosition();
        mPositioned = true;
        mPager.setCurrentItem(position, false);
        onItemChanged(position);
    }

    public void onItemChanged(int position) {
    }
}
