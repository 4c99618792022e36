package com.miui.gallery.ui.actionBar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.WindowInsetsControllerCompat;
import androidx.viewpager2.widget.OriginalViewPager2;

import com.miui.gallery.adapter.HomeContentAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import miuix.appcompat.app.ActionBar;
import miuix.appcompat.app.Fragment;
import miuix.core.util.HyperMaterialUtils;

/**
 * The action bar of a pager of tabs (the home pager): it knows the pages through the pager's adapter and
 * switches the bar between its normal style (the normal background drawables shown) and its immersive style
 * (the bar clear over the page, the immersive views such as the mask shown); pages that follow the pager add
 * their page callbacks to {@link #mPageChangeCallbackList}.
 */
public class TabActionBarHelper {
    public final WeakReference<Context> mContext;
    public final Fragment mFragment;
    public final HomeContentAdapter mAdapter;
    public ActionBar mActionBar;
    public View mCustomEndView;
    public int mCurrentPosition;
    public boolean mViewPagerIDLE = true;
    /**
     * Whether the photos page shows the immersive bar: it needs the vendor renderer's material, so it follows
     * HyperMaterialUtils.
     */
    public boolean isImmerseEnable;
    public boolean mIsShowImmerse;
    public final List<View> mTransitionView = new ArrayList<>();
    public final List<OriginalViewPager2.OnPageChangeCallback> mPageChangeCallbackList = new ArrayList<>();
    public final List<AnimDrawableWrapper> mNormalAnimDrawables = new ArrayList<>();
    public final List<View> mImmerseAnimViews = new ArrayList<>();

    public TabActionBarHelper(Fragment fragment, HomeContentAdapter adapter) {
        mFragment = fragment;
        mAdapter = adapter;
        mContext = new WeakReference<>(fragment.getContext());
        mActionBar = fragment.getActionBar();
        isImmerseEnable = HyperMaterialUtils.isFeatureEnable(fragment.getActivity());
    }

    public ActionBar getActionBar() {
        return mActionBar;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public androidx.fragment.app.Fragment getFragmentAt(int position) {
        return mAdapter == null ? null : mAdapter.getFragment(position);
    }

    public int getFragmentTabCount() {
        return mAdapter == null ? 0 : mAdapter.getItemCount();
    }

    public boolean isImmerseEnable() {
        return isImmerseEnable;
    }

    public boolean isShowImmerse() {
        return mIsShowImmerse;
    }

    public void addPageChangeCallback(OriginalViewPager2.OnPageChangeCallback callback) {
        if (!mPageChangeCallbackList.contains(callback)) {
            mPageChangeCallbackList.add(callback);
        }
    }

    public void removePageChangeCallback(OriginalViewPager2.OnPageChangeCallback callback) {
        mPageChangeCallbackList.remove(callback);
    }

    public void addNormalAnimDrawable(AnimDrawableWrapper drawable) {
        mNormalAnimDrawables.add(drawable);
    }

    public void addImmerseAnimView(View view) {
        mImmerseAnimViews.add(view);
    }

    /**
     * The bar's background: the normal drawables one above the other.
     */
    public void addActionNormalBg() {
        if (mActionBar == null || mNormalAnimDrawables.isEmpty()) {
            return;
        }
        Drawable[] layers = new Drawable[mNormalAnimDrawables.size()];
        for (int i = 0; i < layers.length; i++) {
            layers[i] = mNormalAnimDrawables.get(i).mDrawable;
        }
        mActionBar.setBackgroundDrawable(new LayerDrawable(layers));
    }

    /**
     * A collapsed bar that does not resize with the content.
     */
    public void setDefaultStyleActionBar() {
        if (mActionBar == null) {
            return;
        }
        mActionBar.setResizable(false);
        mActionBar.setExpandState(ActionBar.STATE_COLLAPSE);
    }

    public void showImmerseActionBar() {
        mIsShowImmerse = true;
        applyStyle();
    }

    public void showNormalActionBar() {
        mIsShowImmerse = false;
        applyStyle();
    }

    private void applyStyle() {
        for (AnimDrawableWrapper drawable : mNormalAnimDrawables) {
            drawable.setShown(!mIsShowImmerse);
        }
        for (View view : mImmerseAnimViews) {
            view.setVisibility(mIsShowImmerse ? View.VISIBLE : View.GONE);
        }
        refreshIconColor();
        refreshStatusBar(mIsShowImmerse);
    }

    /**
     * The bar's icons take the theme's primary text colour (dark on a light bar, light at night).
     */
    public void refreshIconColor() {
        Context context = mContext.get();
        if (context == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        int color = a.getColor(0, 0xFF000000);
        a.recycle();
        for (View view : mTransitionView) {
            if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(color);
            }
        }
    }

    /**
     * Dark status bar icons over a light bar or page, light ones at night.
     */
    public void refreshStatusBar(boolean isShowImmerse) {
        Activity activity = mFragment.getActivity();
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        boolean night = (activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        new WindowInsetsControllerCompat(activity.getWindow(), activity.getWindow().getDecorView())
                .setAppearanceLightStatusBars(!night);
    }

    public void release() {
        mPageChangeCallbackList.clear();
        mTransitionView.clear();
        mImmerseAnimViews.clear();
        mNormalAnimDrawables.clear();
    }
}
