/*
 * Writes real JPEG files with an EXIF date and an optional camera model, scans each one into the
 * gallery database through ScannerEngine, and then queries TodayOfYearUtils by a "MM-dd" day or by
 * today with DateUtils.sClock pinned. The first test checks which albums' photos count for a day,
 * and the second checks that photos from the current year are left out. The database is reset
 * around each test, and sClock is restored afterwards.
 */
package com.miui.gallery.card.scenario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import androidx.exifinterface.media.ExifInterface;

import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.scanner.core.ScannerEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * "That day in history" on the gallery's own database: the camera album (local id 1) and the user's albums
 * (album table: flag, server_id, attributes) whose photos tell the camera model, as the scanner put them in.
 */
@RunWith(RobolectricTestRunner.class)
public class TodayOfYearQueryTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DateUtils.sClock = System::currentTimeMillis;
        DataLayerTestSupport.resetDatabase();
    }

    /**
     * Creates the folder if needed, writes a 16 by 12 JPEG, sets DateTimeOriginal and, only when a
     * model is given, the Model tag, and then scans the file. mkdirs() returns false for a folder
     * that already exists, so the isDirectory() check keeps the assertion from failing on a second
     * photo in the same folder.
     */
    private static void photo(String folder, String name, String taken, String model) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        assertTrue(dir.mkdirs() || dir.isDirectory());
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // ImageIO runs on the host JVM and writes real JPEG bytes, which ExifInterface can
            // then add its tags to.
            ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        ExifInterface exif = new ExifInterface(file);
        exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, taken);
        if (model != null) {
            exif.setAttribute(ExifInterface.TAG_MODEL, model);
        }
        exif.saveAttributes();
        ScannerEngine.getInstance().scanFile(RuntimeEnvironment.getApplication(), file.getPath(), 0);
    }

    @Test
    public void thatDayFindsTheCameraPhotosAndTheUserAlbumsPhotosWithACameraModel() throws Exception {
        // The camera album photo counts without a model, the Trip photo counts because it has one,
        // the Saved photo has none and is left out, and the 16 March photo falls on another day.
        photo("DCIM/Camera", "IMG_camera.jpg", "2019:03:15 12:00:00", null);
        photo("Pictures/Trip", "IMG_trip.jpg", "2020:03:15 12:00:00", "Phone");
        photo("Pictures/Saved", "IMG_saved.jpg", "2021:03:15 12:00:00", null);
        photo("DCIM/Camera", "IMG_other_day.jpg", "2019:03:16 12:00:00", null);

        TodayOfYearUtils.TodayOfYearInfo info = TodayOfYearUtils.getTodayOfYearInfoByDay(
                RuntimeEnvironment.getApplication(), "03-15", 10);

        List<String> files = new ArrayList<>();
        for (TodayOfYearItemInfo item : info.getItemInfo()) {
            files.add(new File(item.getFilePath()).getName());
        }
        // The 2020 photo is expected before the 2019 one.
        assertEquals(List.of("IMG_trip.jpg", "IMG_camera.jpg"), files);
    }

    @Test
    public void todaysIdsAndCountLeaveThisYearsPhotosOut() throws Exception {
        photo("DCIM/Camera", "IMG_last_year.jpg", "2025:03:15 09:00:00", null);
        photo("DCIM/Camera", "IMG_this_year.jpg", "2026:03:15 09:00:00", null);
        Calendar noon = Calendar.getInstance();
        // The calendar is not cleared, so seconds and milliseconds come from the current time;
        // only the date matters here.
        noon.set(2026, Calendar.MARCH, 15, 12, 0);
        DateUtils.sClock = noon::getTimeInMillis;

        TodayOfYearUtils.TodayOfYearInfo info = TodayOfYearUtils.getTodayOfYearInfoByToday(
                RuntimeEnvironment.getApplication(), 10);

        // Only the 2025 photo is counted, since today's date in 2026 is the current year.
        assertEquals(1, info.getItemIds().size());
        assertEquals(1, info.getPicCount());
    }
}
