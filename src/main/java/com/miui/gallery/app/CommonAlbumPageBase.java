/*
 * Base for album pages: inflates the page layout, offsets the shared PositionRepository by the
 * title height on each layout, and sets up and toggles the empty-album view through AlbumUtils,
 * with hooks for its layout and hint text.
 */
package com.miui.gallery.app;

import android.os.Bundle;

import com.miui.gallery.ui.PositionRepository;
import com.miui.gallery.util.AlbumUtils;

public abstract class CommonAlbumPageBase extends PageBase {

    @Override
    protected void onLayoutRootView(float left, float top, float right, float bottom) {
        Config.AlbumPageConfig config = Config.AlbumPageConfig.get(mActivity.getAndroidContext());
        PositionRepository.getInstance(mActivity).setOffset(0,
                config.getTitleViewHeight(mActivity.getAndroidContext()));
    }

    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        super.onCreate(data, restoreState);
        inflatePageView(2131558472, 2130968581);
    }

    @Override
    public void onResume() {
        // The empty view is set up before the base resume runs.
        initNoneView();
        super.onResume();
    }

    protected void initNoneView() {
        AlbumUtils.initNoneViewForAlbum(getActivity(), this, getAlbumNoneView());
    }

    protected int getAlbumNoneView() {
        return 2130968579;
    }

    protected int getNoneViewHintText() {
        return 2131362518;
    }

    @Override
    public void updatePageViewVisibility(boolean isNoContent) {
        AlbumUtils.updatePageViewVisibilityForAlbum(getActivity(), this, isNoContent, getNoneViewHintText());
    }

}
