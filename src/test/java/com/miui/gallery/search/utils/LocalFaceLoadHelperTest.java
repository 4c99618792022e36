/*
 * Scans one photo and looks it up by its cloud _id with LocalFaceLoadHelper.fetchFaceCoverPath.
 * The returned bean must give the scanned path as the local file and an empty string as the micro
 * thumbnail, so the two fields stay separate.
 */
package com.miui.gallery.search.utils;

import static org.junit.Assert.assertEquals;

import com.miui.gallery.provider.DataLayerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The face covers' files, as the people lists take them from the media rows. */
@RunWith(RobolectricTestRunner.class)
public class LocalFaceLoadHelperTest {

    /**
     * One method carries both annotations, so the database is reset when each test starts and
     * again when it ends.
     */
    @Before
    @After
    public void reset() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void aFaceCoverKeepsItsLocalFileAndMicroThumbnailApart() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:05:01 10:00:00");
        String id = DataLayerTestSupport.cloudValue(photo, "_id");

        // The result is a map keyed by the id string passed in. If the id were missing, get would
        // return null and the next line would throw a NullPointerException.
        LocalFaceLoadHelper.FaceCoverCompatBean bean = LocalFaceLoadHelper.Companion.fetchFaceCoverPath(id).get(id);

        assertEquals(photo.getPath(), bean.getLocalFile());
        assertEquals("", bean.getMicroThumbnailFile());
    }
}
