package com.miui.gallery.ui.photoPage.bars;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.model.CloudItem;
import com.miui.gallery.ui.photoPage.EnterTypeUtils;
import com.miui.gallery.ui.photoPage.menufilter.extra.ExtraParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The photo page's menu for a video, as the page decides it for the item in front. */
@RunWith(RobolectricTestRunner.class)
public class VideoMenuTest {

    /** A Dolby Vision video (its special type 1058) is not offered compression; another video is. */
    @Test
    public void aDolbyVideoIsNotOfferedCompression() {
        PhotoPageMenuManager menu = new PhotoPageMenuManager();
        BaseDataItem video = new CloudItem().setMimeType("video/mp4").setFilePath("/sdcard/DCIM/Camera/VID_1.mp4");
        assertTrue(compressOffered(menu, video));

        video.setSpecialFlags(":1058:");
        assertFalse(compressOffered(menu, video));
    }

    private static boolean compressOffered(PhotoPageMenuManager menu, BaseDataItem item) {
        return menu.filter(item, EnterTypeUtils.EnterType.FROM_GALLERY, new ExtraParams())
                .get(PhotoPageMenuManager.MenuItemType.VIDEO_COMPRESS).getSupport();
    }
}
