package com.miui.gallery.ui.album.common;

import com.miui.gallery.model.dto.Album;
import com.miui.gallery.ui.album.common.base.BaseViewBean;

/** An album as the common album bean: its id, shown name and cover, its number of photos as the subtitle. */
public class DefaultViewBeanFactory implements ViewBeanFactory {
    private static final DefaultViewBeanFactory INSTANCE = new DefaultViewBeanFactory();

    public static DefaultViewBeanFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public BaseViewBean factory(Album album) {
        CommonAlbumItemViewBean<Album, CommonAlbumItemViewBean> bean = new CommonAlbumItemViewBean<>();
        bean.mapping(album);
        bean.setAlbumSubTitleText(String.valueOf(album.getPhotoCount()));
        return bean;
    }
}
