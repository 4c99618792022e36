/*
 * Builds an Album with row(), maps it into CloudGuideAutoBackupItemViewBean, and checks isBackup,
 * isEnable and the subtitle. The camera id and server id with ATTR_AUTO_UPLOAD give a backed-up
 * row that is not enabled, the same camera without attributes is enabled, and a user album with
 * the attribute is both backed up and enabled.
 */
package com.miui.gallery.ui.autobackup.viewbean;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miui.gallery.model.dto.Album;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The backup guide's album rows: a backed-up camera album can't be switched off, other albums can. */
@RunWith(RobolectricTestRunner.class)
public class CloudGuideAutoBackupItemViewBeanTest {
    /**
     * Every row gets three photos and 2048 bytes, so the subtitle starts with "3 items, "; the
     * size part of the subtitle is not checked.
     */
    private static CloudGuideAutoBackupItemViewBean row(long id, String serverId, long attributes) {
        Album album = new Album(id);
        album.setServerId(serverId);
        album.setAttributes(attributes);
        album.setPhotoCount(3);
        album.setAlbumSize(2048);
        CloudGuideAutoBackupItemViewBean bean = new CloudGuideAutoBackupItemViewBean();
        bean.mapping(album);
        return bean;
    }

    @Test
    public void backedUpCameraAlbumIsLockedOthersAreNot() {
        CloudGuideAutoBackupItemViewBean camera = row(Album.ALBUM_ID_CAMERA, Album.SERVER_ID_CAMERA, Album.ATTR_AUTO_UPLOAD);
        assertTrue(camera.isBackup());
        assertFalse(camera.isEnable());
        assertTrue(camera.getAlbumSubTitleText(), camera.getAlbumSubTitleText().startsWith("3 items, "));
        assertTrue(row(Album.ALBUM_ID_CAMERA, Album.SERVER_ID_CAMERA, 0).isEnable());
        CloudGuideAutoBackupItemViewBean user = row(20, "200", Album.ATTR_AUTO_UPLOAD);
        assertTrue(user.isBackup());
        assertTrue(user.isEnable());
    }
}
