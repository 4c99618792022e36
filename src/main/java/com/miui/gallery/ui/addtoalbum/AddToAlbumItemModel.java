/*
 * Grid item model for the add-to-album page: each item is keyed by its view bean's id and supplies
 * Glide request options for loading its image. The create-album and secret-album button items get
 * a non-caching option signed with the app's resource signature. Every other item uses the
 * inherited options.
 */
package com.miui.gallery.ui.addtoalbum;

import android.content.Context;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.AndroidResourceSignature;
import com.miui.gallery.adapter.itemmodel.common.grid.CommonSimpleGridAlbumItemModel;
import com.miui.gallery.ui.addtoalbum.viewbean.AddToAlbumItemViewBean;
import com.miui.gallery.ui.album.main.base.config.AlbumPageConfig;
import com.miui.gallery.util.imageloader.imageloadiotion.AlbumImageLoadOptions;

/**
 * 添加至相册页面，item数据适配器
 */
public class AddToAlbumItemModel extends CommonSimpleGridAlbumItemModel<AddToAlbumItemViewBean> {

    public AddToAlbumItemModel(AddToAlbumItemViewBean addToAlbumItemViewBean) {
        super(addToAlbumItemViewBean.getId(), addToAlbumItemViewBean);
    }

    @Override
    public AddToAlbumItemViewBean instanceDiffResultBean() {
        return new AddToAlbumItemViewBean();
    }

    @Override
    public RequestOptions getImageLoaderOptions(Context context, AddToAlbumItemViewBean itemViewBean) {
        long id = itemViewBean.getId();
        // Both button ids come from the add-to-album page config. The clone keeps the shared
        // default option from being changed when the signature is added, and the signature ties
        // cached entries to the app's resources.
        if (id == AlbumPageConfig.getAddToAlbumConfig().getCreateAlbumButtonId() ||
                id == AlbumPageConfig.getAddToAlbumConfig().getSecretAlbumButtonId()) {
            return AlbumImageLoadOptions.getInstance().getDefaultNoCacheModeOption().clone()
                    .signature(AndroidResourceSignature.obtain(context));
        }
        return super.getImageLoaderOptions(context, itemViewBean);
    }
}
