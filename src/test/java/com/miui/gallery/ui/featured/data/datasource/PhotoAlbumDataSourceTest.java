/*
 * Scans four photos into three folders and lets PhotoAlbumDataSource fetch them and convert them
 * into section items. It then checks the title, photo count and group order of each item that has
 * photos.
 */
package com.miui.gallery.ui.featured.data.datasource;

import static org.junit.Assert.assertEquals;

import com.miui.gallery.model.dto.Album;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.ui.featured.base.BaseChildItemData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The featured page's album section over scanned photos (needs the event-bus cycle in the build). */
@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumDataSourceTest {

    @Before
    public void setUp() throws Exception {
        // The database is reset before and after each test, so rows scanned here don't reach other
        // tests.
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void theAlbumSectionShowsTheScannedAlbumsByGroupWithTheirCounts() throws Exception {
        // The camera folder gets two photos, while an app folder and a gallery-made album get one
        // each. So the expected counts are 2, 1 and 1.
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2020:01:02 03:04:05");
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2.jpg", "2021:01:02 03:04:05");
        DataLayerTestSupport.scanPhoto("Pictures/Messenger", "chat.jpg", "2022:02:02 10:00:00");
        DataLayerTestSupport.scanPhoto("MIUI/Gallery/cloud/owner/Trip", "trip.jpg", "2022:05:05 10:00:00");

        PhotoAlbumDataSource source = new PhotoAlbumDataSource();
        List<Album> albums = source.fetchData(false, null, 0, true);
        List<BaseChildItemData> items = source.convertData(albums);

        List<String> shown = new ArrayList<>();
        for (BaseChildItemData item : items) {
            // Items whose subtitle count is "0" are skipped, which leaves only albums that
            // received a scanned photo.
            if (!"0".equals(item.getSubTitle())) {
                shown.add(item.getTitle() + " " + item.getSubTitle());
            }
        }
        // System albums first (the camera), then the albums made in the gallery, then other apps' folders.
        assertEquals("[Camera 2, Trip 1, Messenger 1]", shown.toString());
    }
}
