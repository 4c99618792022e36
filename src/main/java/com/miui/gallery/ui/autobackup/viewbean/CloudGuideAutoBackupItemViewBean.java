/*
 * Maps an Album to an auto-backup guide row: a photo-count-and-size subtitle, plus backup and
 * enabled flags that the getters return.
 */
package com.miui.gallery.ui.autobackup.viewbean;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.ui.album.common.CommonAlbumItemViewBean;
import com.miui.gallery.util.FormatUtil;
import com.miui.gallery.util.ResourceUtils;

public class CloudGuideAutoBackupItemViewBean extends CommonAlbumItemViewBean<Album, CloudGuideAutoBackupItemViewBean> {
    public boolean isEnable;
    public boolean isBackup;

    @Override
    public void mapping(Album data) {
        super.mapping(data);
        int itemCount = data.getPhotoCount();
        // The count goes in twice: once to pick the plural form, and once as the first format
        // argument before the formatted size.
        setAlbumSubTitleText(ResourceUtils.getQuantityString(R.plurals.album_count_and_size, itemCount,
                itemCount, FormatUtil.formatFileSize(GalleryApp.sGetAndroidContext(), data.getAlbumSize())));

        boolean isBabyAlbum = data.isBabyAlbum();
        boolean isOwnerShare = data.isOwnerShareAlbum();
        boolean isCameraBackup = data.isCameraAlbum();
        isBackup = data.isAutoUploadedAlbum();
        // False only when the album is a baby, owner-shared or camera album and is already
        // auto-uploaded; a backed-up camera album gives false, while the same album not backed up,
        // or any other album, gives true.
        isEnable = !(isBabyAlbum || isOwnerShare || isCameraBackup) || !isBackup;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public boolean isBackup() {
        return isBackup;
    }
}
