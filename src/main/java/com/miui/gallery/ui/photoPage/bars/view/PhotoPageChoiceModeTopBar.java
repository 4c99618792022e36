/*
 * Top bar for the photo page in choice mode, with a back button, a title and a selection checkbox.
 * init runs the base setup, then finds views in mRootView and attaches the listeners supplied in
 * ListenerInfo. It keeps the vertical container only when the manager reports that the video
 * player does not support action bar adjustment. Checked, enabled and visibility changes go to the
 * checkbox, and a configuration change reapplies the container's minimum height.
 */
package com.miui.gallery.ui.photoPage.bars.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.CheckBox;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.ui.photoPage.bars.IPhotoPageActionBarManager;
import com.miui.gallery.view.PhotoPageChoiceCheckBox;

public class PhotoPageChoiceModeTopBar extends AbstractPhotoPageTopMenuBar {

    public View mContainerVertical;
    public CheckBox mCheckBox;

    public PhotoPageChoiceModeTopBar(Activity activity, ListenerInfo listenerInfo,
                                     IViewProvider viewProvider, IPhotoPageActionBarManager topBarManager,
                                     ActionBarCustomViewBuilder.CustomViewType type) {
        super(activity, listenerInfo, viewProvider, topBarManager, type);
    }

    @Override
    public void init(ListenerInfo listenerInfo) {
        // Must run first, because the lines below read mRootView and mActionBackView, and this
        // class never assigns them.
        super.init(listenerInfo);
        if (listenerInfo != null && listenerInfo.mOnBackClickListener !=null){
            mActionBackView.setOnClickListener(listenerInfo.mOnBackClickListener);
        }
        mTitle = mRootView.findViewById(R.id.photo_page_top_bar_title);
        mCheckBox = mRootView.findViewById(R.id.item_check);
        if (listenerInfo != null && listenerInfo.mOnCheckedChangeListener != null){
            mCheckBox.setOnCheckedChangeListener((buttonView,checked)-> listenerInfo.mOnCheckedChangeListener.onCheckedChanged(buttonView,checked));
        }
        if (!mActionBarManager.isVideoPlayerSupportActionBarAdjust()){
            mContainerVertical = mRootView.findViewById(R.id.top_bar_container);
        }
    }



    @Override
    public void setTitle(String title){
        super.setTitle(title);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        mCheckBox.setChecked(checked);
    }

    @Override
    public void setCheckBoxEnabled(boolean enabled) {
        // Only a PhotoPageChoiceCheckBox can have its clicks blocked; a plain CheckBox ignores
        // this call.
        if (mCheckBox instanceof PhotoPageChoiceCheckBox){
            ((PhotoPageChoiceCheckBox) mCheckBox).allowClick(enabled);
        }
    }

    @Override
    public void setCheckBoxVisibility(int visibility) {
        if (mCheckBox != null){
            mCheckBox.setVisibility(visibility);
        }

    }


    @Override
    public void onActivityConfigurationChanged(Configuration newConfig) {
        if (mActionBackView != null){
            mActionBackView.requestFocus();
        }
        // The container is null when the video player supports action bar adjustment, so the
        // minimum height is only reapplied in the other case; reading the dimension again picks up
        // the value for the new configuration.
        if (mContainerVertical!=null){
            int minHeight = GalleryApp.sGetAndroidContext().getResources().getDimensionPixelSize(R.dimen.photo_page_top_bar_min_height);
            mContainerVertical.setMinimumHeight(minHeight);
        }
    }
}
