/*
 * Photo page adapter for previews: it passes every constructor argument unchanged to
 * PhotoPageAdapter and differs only in reporting that no post-instantiate-item task is needed.
 */
package com.miui.gallery.adapter;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.model.ImageLoadParams;
import com.miui.gallery.util.photoview.ItemViewInfo;

public class PhotoPreviewAdapter extends PhotoPageAdapter {
    public PhotoPreviewAdapter(FragmentActivity activity, int album, ImageLoadParams imageLoadParams, ViewProvider viewProvider, ItemViewInfo info, OnPreviewedListener onPreviewedListener, PhotoPageInteractionListener interactionListener) {
        super(activity, album, imageLoadParams, viewProvider, info, onPreviewedListener, interactionListener);
    }

    @Override
    public boolean isNeedPostInstantiateItemTask() {
        return false;
    }
}
