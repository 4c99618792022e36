/*
 * Display bean for a hidden album that keeps the common album mapping and replaces the subtitle
 * with a pluralized photo count.
 */
package com.miui.gallery.ui.album.hiddenalbum.viewbean;

import com.miui.gallery.R;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.ui.album.common.CommonAlbumItemViewBean;
import com.miui.gallery.util.ResourceUtils;

public class HiddenAlbumItemViewBean extends CommonAlbumItemViewBean<Album, HiddenAlbumItemViewBean> {
    public HiddenAlbumItemViewBean() {
        super();
    }

    @Override
    public void mapping(Album album) {
        super.mapping(album);
        // The count is passed twice: once to pick the plural form and once as the format argument.
        // For example, counts of 1 and 3 may select different strings, each showing its number.
        setAlbumSubTitleText(ResourceUtils.getQuantityString(R.plurals.album_photo_count_text, album.getPhotoCount(), album.getPhotoCount()));
    }
}
