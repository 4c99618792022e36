/*
 * Feeds a FragmentStateAdapter from two parallel lists: the fragment instances and their hashCode
 * values, which serve as item ids. createFragment returns the stored instance instead of building
 * a new one. getItemId and containsItem read the id list, which lets the base adapter match
 * positions to fragments. The add and remove methods change both lists and then send the matching
 * notify call.
 */
package com.miui.gallery.adapter;

import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.List;

import miuix.androidbasewidget.adapter.FragmentStateAdapter;
import miuix.appcompat.app.Fragment;

public class HomeContentAdapter extends FragmentStateAdapter {
    public final List<Fragment> mFragments = new ArrayList<>();
    /**
     * Holds fragment hashCode values; getItemId reads the entry at the same index as the fragment
     * in mFragments, so both lists have to change together.
     */
    public final List<Integer> mFragmentIds = new ArrayList<>();

    public HomeContentAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public Fragment createFragment(int position) {
        // Returns the instance already held; the position must be in 0..size-1, or List.get throws
        // IndexOutOfBoundsException.
        return mFragments.get(position);
    }

    @Override
    public int getItemCount() {
        return mFragments.size();
    }

    @Override
    public long getItemId(int position) {
        return mFragmentIds.get(position).longValue();
    }

    @Override
    public boolean containsItem(long itemId) {
        // The narrowing cast matches the int hashes stored as ids; without it contains would
        // compare a boxed Long against Integer elements and never match.
        return mFragmentIds.contains((int)itemId);
    }

    public void addFragment(Fragment fragment) {
        if (fragment == null) return;
        DefaultLogger.d("HomeContentAdapter", "addFragment: " + fragment.getClass().getSimpleName());
        // Each list is checked for duplicates on its own, so adding a fragment already present
        // changes neither list and sends no notification.
        if (!mFragmentIds.contains(fragment.hashCode())) {
            mFragmentIds.add(fragment.hashCode());
        }
        if (!mFragments.contains(fragment)) {
            mFragments.add(fragment);
            notifyItemInserted(mFragments.size() - 1);
        }
    }

    /**
     * The index must be in 0..size, or List.add throws IndexOutOfBoundsException.
     */
    public void addFragmentAtIndex(Fragment fragment, int index) {
        if (fragment == null) return;
        DefaultLogger.d("HomeContentAdapter", "addFragment: " + fragment.getClass().getSimpleName());
        if (!mFragmentIds.contains(fragment.hashCode())) {
            mFragmentIds.add(index, fragment.hashCode());
        }
        if (!mFragments.contains(fragment)) {
            mFragments.add(index, fragment);
            notifyItemInserted(index);
        }
    }

    public void removeFragmentAtIndex(int index) {
        DefaultLogger.d("HomeContentAdapter", "remove fragment at index: %d", index);
        // An out-of-range index is only logged and changes nothing.
        if (index >= 0 && index < mFragments.size()){
            mFragments.remove(index);
            // Removed at the same index as the fragment, so later ids stay lined up with their
            // fragments.
            mFragmentIds.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void removeAllFragment() {
        mFragments.clear();
        mFragmentIds.clear();
        notifyDataSetChanged();
    }

    public Fragment getFragment(int index) {
        // Returns null for an out-of-range index instead of throwing, unlike createFragment.
        Fragment fragment = null;
        if (index >= 0 && index < mFragments.size()) {
            fragment = mFragments.get(index);
        }
        return fragment;
    }
}
