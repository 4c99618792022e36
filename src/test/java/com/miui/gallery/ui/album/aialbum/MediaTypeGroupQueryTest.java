/*
 * Scans photos, a GIF and a video into a reset gallery database, then writes special types
 * straight into the cloud rows and reads the album tab's media groups back through
 * QueryMediaTypeGroupCase. markSpecialTypes sets both the old bit column (specialTypeFlags) and
 * the colon-separated id column (specialTypeFlagsNew), so a test picks which form a row carries.
 * describe flattens each group to its type, count and cover file name, so one string assertion
 * checks order, counts and covers at once. The last test reads the recently deleted tool entry
 * from the tools strategy.
 */
package com.miui.gallery.ui.album.aialbum;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.miui.gallery.cloudcontrol.CloudControlStrategyHelper;
import com.miui.gallery.cloudcontrol.strategies.AlbumTabToolsStrategy;
import com.miui.gallery.model.datalayer.config.ModelConfig;
import com.miui.gallery.model.datalayer.config.ModelManager;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.scanner.core.ScannerEngine;
import com.miui.gallery.ui.album.aialbum.usecase.QueryMediaTypeGroupCase;
import com.miui.gallery.ui.album.common.AlbumConstants;
import com.miui.gallery.ui.album.common.AlbumTabToolItemBean;
import com.miui.gallery.ui.album.common.MediaGroupTypeViewBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The "more" list's media groups (portraits, GIFs, bursts ...) over the scanned library, and its recently
 * deleted entry.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTypeGroupQueryTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    /** The special types that the camera wrote into a photo, as the media row holds them. */
    private static void markSpecialTypes(File photo, Long oldFlags, String newTypes) {
        // Raw SQL bypasses the scanner so the test fully controls both columns; a null argument
        // leaves that column null, and rows are matched by their absolute local path.
        GalleryDBHelper.getInstance().getWritableDatabase().execSQL(
                "UPDATE cloud SET specialTypeFlags = ?, specialTypeFlagsNew = ? WHERE localFile = ?",
                new Object[]{oldFlags, newTypes, photo.getAbsolutePath()});
    }

    private static File scanGif(String name, long taken) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        dir.mkdirs();
        File file = new File(dir, name);
        // A real 8 by 8 image is written as a GIF so the scanner indexes a GIF file.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "gif", file);
        // The modification time is set explicitly, giving the GIF a fixed time of its own among
        // the scanned media.
        file.setLastModified(taken);
        ScannerEngine.getInstance().scanFile(RuntimeEnvironment.getApplication(), file.getPath(), 0);
        return file;
    }

    /**
     * The tests pass -1 for every media kind and 2 for videos only.
     */
    private static List<MediaGroupTypeViewBean> groups(int filterType) {
        QueryMediaTypeGroupCase useCase = new QueryMediaTypeGroupCase(
                ModelManager.getInstance().getModel(ModelConfig.ModelNames.CLOUD_REPOSITORY));
        // blockingFirst waits for the first emission of the flowable and get() unwraps the group
        // list it carries.
        return useCase.buildFlowable(new QueryMediaTypeGroupCase.RequestBean(
                AlbumConstants.MedidTypeScene.SCENE_ALBUM_TAB_PAGE, filterType, null, false)).blockingFirst().get();
    }

    private static String describe(List<MediaGroupTypeViewBean> groups) {
        List<String> names = new ArrayList<>();
        for (MediaGroupTypeViewBean group : groups) {
            // Only the cover's file name is kept so the expected strings do not depend on the
            // storage root.
            names.add(group.getMediaType() + " " + group.getMediaNum() + " "
                    + new File(group.getCoverPath()).getName());
        }
        return names.toString();
    }

    @Test
    public void theMoreListGroupsTheScannedMediaByTheirSpecialTypesNewestFirst() throws Exception {
        File oldPortrait = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_portrait_old.jpg", "2020:01:02 03:04:05");
        File newPortrait = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_portrait_new.jpg", "2023:06:07 08:09:10");
        File burst = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_burst.jpg", "2022:02:02 10:00:00");
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_plain.jpg", "2022:03:03 10:00:00");
        scanGif("party.gif", 1600000000000L);
        File slow = DataLayerTestSupport.scanVideo("DCIM/Camera", "VID_slow.mp4");
        // The old portrait carries only type 1008, and the new portrait carries 1008 and 1006.
        markSpecialTypes(oldPortrait, null, ":1008:");
        markSpecialTypes(newPortrait, null, ":1008:1006:");
        // Only the old bit column: bit 6 is id 1007, a burst.
        markSpecialTypes(burst, 0x40L, null);
        // 1003: the type whose enter the photo page's VideoPlayManager opens in the system player's slow motion.
        markSpecialTypes(slow, null, ":1003:");

        // In the albums page's order; a photo of two types is in both groups; the plain photo is in none.
        assertEquals("[PORTRAIT 2 IMG_portrait_new.jpg, PHOTO_MOTION 1 IMG_portrait_new.jpg, GIF 1 party.gif, "
                        + "PHOTO_BURST 1 IMG_burst.jpg, SLOW_MOTION 1 VID_slow.mp4]",
                describe(groups(-1)));
        // The videos only.
        assertEquals("[SLOW_MOTION 1 VID_slow.mp4]", describe(groups(2)));
    }

    @Test
    public void anOldFlagsBurstThatIsAlsoType1062IsInTheBurstGroup() throws Exception {
        File burst = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_burst.jpg", "2022:02:02 10:00:00");
        // Bit 63 (1062) makes the old value negative; bit 6 is the burst.
        markSpecialTypes(burst, 0x8000000000000040L, null);

        // Only the burst group appears, with this photo as its cover.
        assertEquals("[PHOTO_BURST 1 IMG_burst.jpg]", describe(groups(-1)));
    }

    @Test
    public void theRecentlyDeletedEntryIsThereWithoutACloudConfig() {
        // No cloud config is loaded here, so the entry comes from the strategy's defaults.
        AlbumTabToolItemBean trash = CloudControlStrategyHelper.getAlbumTabToolsStrategy()
                .getToolById(AlbumTabToolsStrategy.ID_RECENTLY_DELETED);
        // The entry's title is the app's recently_deleted string.
        assertEquals(RuntimeEnvironment.getApplication().getString(com.miui.gallery.R.string.recently_deleted),
                trash.getTitle());
    }
}
