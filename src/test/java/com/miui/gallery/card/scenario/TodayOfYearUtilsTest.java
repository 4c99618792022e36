/*
 * Feeds TodayOfYearInfoNormalHandler a MatrixCursor with the columns it reads, with rows built by
 * row(), so no database is involved. The handler is given a count of 3 and a reference time of 10
 * June 2025. The test checks the order, burst folding, duplicate and missing-file handling, the
 * cut to the count, and the video count.
 */
package com.miui.gallery.card.scenario;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * "That day in history": the media of the asked day's neighbourhood in earlier years come back nearest day
 * first, a burst as one entry led by its cover, rows without a file left out, a repeated row once, and no more
 * than asked; videos are counted.
 */
@RunWith(RobolectricTestRunner.class)
public class TodayOfYearUtilsTest {

    @Test
    public void theMediaOfThatDayComeNearestFirstWithABurstFoldedAndCutToTheCount() {
        Calendar june10 = Calendar.getInstance();
        june10.set(2025, Calendar.JUNE, 10, 12, 0, 0);
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "localGroupId", "mixedDateTime", "dateModified",
                "location", "address", "localFile", "thumbnailFile", "source_pkg", "month_day", "year", "microthumbfile",
                "serverStatus", "size", "albumId", "title", "mimeType", "dayofyear", "exifOrientation", "sha1",
                "exifImageWidth", "exifImageLength"});
        // The same row appears twice, and id 1 is expected only once.
        row(cursor, 1, "06-12", "/dcim/a.jpg", null, "IMG_a", "image/jpeg");
        row(cursor, 1, "06-12", "/dcim/a.jpg", null, "IMG_a", "image/jpeg");
        // The video is on 06-10, the asked day itself, so it is nearest.
        row(cursor, 2, "06-10", "/dcim/v.mp4", null, "VID_v", "video/mp4");
        // Three burst rows on 06-11 are expected to fold into one entry led by id 4, the cover
        // row.
        row(cursor, 3, "06-11", "/dcim/b1.jpg", null, "IMG_b_BURST001", "image/jpeg");
        row(cursor, 4, "06-11", "/dcim/b2.jpg", null, "IMG_b_BURST002_COVER", "image/jpeg");
        // This row has only a thumbnail file, and it still stays in the burst.
        row(cursor, 5, "06-11", null, "/thumbs/b3.jpg", "IMG_b_BURST003", "image/jpeg");
        // On 06-20, this would be the fourth entry and is cut by the count of 3.
        row(cursor, 6, "06-20", "/dcim/far.jpg", null, "IMG_far", "image/jpeg");
        // With neither a local file nor a thumbnail, this row is left out.
        row(cursor, 7, "06-10", null, null, "IMG_nofile", "image/jpeg");

        TodayOfYearUtils.TodayOfYearInfo info = new TodayOfYearUtils.TodayOfYearInfoNormalHandler(3,
                june10.getTimeInMillis(), true).handle(cursor);

        List<Long> ids = new ArrayList<>();
        for (TodayOfYearItemInfo item : info.getItemInfo()) {
            ids.add(item.getId());
        }
        // Ordered by distance from 06-10: the video (0 days), the burst (1 day) and then id 1 (2
        // days).
        assertEquals(List.of(2L, 4L, 1L), ids);
        TodayOfYearItemInfo burst = info.getItemInfo().get(1);
        assertEquals("/dcim/b2.jpg", burst.getFilePath());
        assertEquals(3, burst.getTodayOfYearItemInfos().size());
        // The third burst member's path comes from its thumbnail, because its local file is null.
        assertEquals("/thumbs/b3.jpg", burst.getTodayOfYearItemInfos().get(2).getFilePath());
        assertEquals(1, info.getVideoCount());
    }

    private static void row(MatrixCursor cursor, long id, String monthDay, String localFile, String thumbnail,
            String title, String mimeType) {
        // Every row has the year "2020", the same group and album, dateModified 1000 times its id
        // and sha1 "sha1-" plus its id; only the id, day, files, title and mime type differ
        // between rows.
        cursor.addRow(new Object[]{id, 1, 0L, 1000L * id, null, null, localFile, thumbnail, null, monthDay, "2020",
                null, "custom", 100L, "7", title, mimeType, null, 0, "sha1-" + id, 16L, 12L});
    }
}
