/*
 * Supplies a ViewPager2 with one album-detail fragment per child album id, in list order. Each
 * page gets its own copy of the shared argument bundle. When an action bar was passed in, each
 * page reads it through a getter lambda. updateData refills the id list in place and refreshes
 * every page.
 */
package com.miui.gallery.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.miui.gallery.ui.AlbumDetailFragment;
import com.miui.gallery.ui.ModernAlbumDetailFragment;

import java.util.List;

import miuix.appcompat.app.ActionBar;

public class AlbumDetailGroupingAdapter extends FragmentStateAdapter {
    public Bundle albumArgs;
    public final List<Long> mChildAlbumIdList;
    public ActionBar mActionBar;

    public AlbumDetailGroupingAdapter(FragmentActivity fragmentActivity, List<Long> list) {
        super(fragmentActivity);
        mActionBar = null;
        this.mChildAlbumIdList = list;
        this.albumArgs = null;
    }

    public AlbumDetailGroupingAdapter(Fragment fragment,
                                        List<Long> list,
                                        Bundle args,
                                        ActionBar actionBar) {
        super(fragment);
        this.mChildAlbumIdList = list;
        this.albumArgs = args;
        this.mActionBar = actionBar;
    }

    /**
     * The list passed to the constructor is cleared and refilled, so it must be modifiable, and
     * the caller's reference sees the new ids too.
     */
    public void updateData(List<Long> dataList) {
        mChildAlbumIdList.clear();
        mChildAlbumIdList.addAll(dataList);
        this.notifyDataSetChanged();
    }

    @Override
    public Fragment createFragment(int position) {
        Bundle bundle = null;
        if (albumArgs != null) {
            // A new Bundle is made for each page, so adding or removing keys in one fragment's
            // arguments leaves albumArgs and the other pages unchanged.
            bundle = new Bundle(albumArgs);
        }
        AlbumDetailFragment fragment =
                ModernAlbumDetailFragment.Companion.newInstance(mChildAlbumIdList.get(position), bundle);
        if (mActionBar != null) {
            fragment.setActionBarGetter(() -> mActionBar);
        }
        return fragment;
    }

    @Override
    public int getItemCount() {
        return mChildAlbumIdList.size();
    }
}
