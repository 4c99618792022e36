package com.miui.gallery.ui.photoPage.bars.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.ui.photoPage.bars.IPhotoPageActionBarManager;

/**
 * A top bar of the photo page: its view (from the page's {@link IViewProvider}, by its kind), its back button and
 * title, and the check state that a choice-mode bar shows. Written from its callers (PhotoPageChoiceModeTopBar).
 */
public abstract class AbstractPhotoPageTopMenuBar {

    /** What the bar's views call back: back, and the check box's changes. */
    public static class ListenerInfo {
        public View.OnClickListener mOnBackClickListener;
        public CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
    }

    public final Activity mActivity;
    public final IViewProvider mViewProvider;
    public final IPhotoPageActionBarManager mActionBarManager;
    public final ActionBarCustomViewBuilder.CustomViewType mType;
    public View mRootView;
    public View mActionBackView;
    public TextView mTitle;
    public boolean mChecked;

    public AbstractPhotoPageTopMenuBar(Activity activity, ListenerInfo listenerInfo, IViewProvider viewProvider,
                                       IPhotoPageActionBarManager topBarManager,
                                       ActionBarCustomViewBuilder.CustomViewType type) {
        mActivity = activity;
        mViewProvider = viewProvider;
        mActionBarManager = topBarManager;
        mType = type;
        mRootView = viewProvider.getTopBarView((ViewGroup) activity.findViewById(android.R.id.content), type);
        init(listenerInfo);
    }

    /** Finds the bar's views (the subclass adds its own after this). */
    public void init(ListenerInfo listenerInfo) {
        mActionBackView = mRootView.findViewById(R.id.action_back);
    }

    public View getRootView() {
        return mRootView;
    }

    public void setTitle(String title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    public void setCheckBoxEnabled(boolean enabled) {
    }

    public void setCheckBoxVisibility(int visibility) {
    }

    public void onActivityConfigurationChanged(Configuration newConfig) {
    }
}
