/*
 * Checks, under Robolectric, that the openhelper provider's call methods answer only when the
 * calling package is com.xiaomi.aicr. The first test scans three photos through
 * DataLayerTestSupport and stores OcrResult rows for two of them, keyed by each photo's cloud sha1
 * value. It then asks for their OCR texts by path. The second test reads the analysis status.
 * Every call goes through callAs with one fixed UID, and a repeat of the call under another
 * package name must return null.
 */
package com.miui.gallery.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.os.Bundle;

import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.ui.photoPage.ocr.OcrResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * The AICR helper's call method_get_ocr_result_by_path, as the AICR app calls it, on photos that the scanner put in.
 * No file names the helper's authority; the manifest declares it under a chosen one.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryOpenHelperProviderTest {
    private static final Uri URI = Uri.parse("content://com.miui.gallery.provider.openhelper");
    /**
     * The same UID serves both the allowed and the refused package, so only the package name
     * decides the answer.
     */
    private static final int CALLER_UID = 10125;

    @Before
    public void setUp() throws Exception {
        // Database and entity manager are reset together, both before and after, so no rows or
        // state carry over between tests.
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theOcrTextsOfThePathsGoToTheAicrAlone() throws Exception {
        File read = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240610_090000.jpg", "2024:06:10 09:00:00");
        File failed = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240611_090000.jpg", "2024:06:11 09:00:00");
        File none = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240612_090000.jpg", "2024:06:12 09:00:00");
        // The first photo gets text with status -1 and the second empty text with status 3, which
        // comes back as "empty"; the third photo gets no OcrResult row at all.
        GalleryEntityManager.getInstance().insert(new OcrResult(DataLayerTestSupport.cloudValue(read, "sha1"),
                "Hello", 0, "en", -1, read.getPath()));
        GalleryEntityManager.getInstance().insert(new OcrResult(DataLayerTestSupport.cloudValue(failed, "sha1"),
                "", 0, "en", 3, failed.getPath()));
        Bundle extras = new Bundle();
        // The path's case does not matter.
        extras.putStringArrayList("key_common_paths", new ArrayList<>(Arrays.asList(
                read.getPath().toUpperCase(), failed.getPath(), none.getPath())));

        // callAs runs the call as CALLER_UID under the given package name; the arg is null because
        // the paths travel in extras.
        Bundle result = DataLayerTestSupport.callAs(URI, CALLER_UID, "com.xiaomi.aicr",
                "method_get_ocr_result_by_path", null, extras);

        Map<String, String> texts = (Map<String, String>) result.getSerializable("result_ocr");
        // Two entries, not three: the photo without an OcrResult row is left out, and the
        // upper-cased path comes back keyed by its original spelling.
        assertEquals(2, texts.size());
        assertEquals("Hello", texts.get(read.getPath()));
        assertEquals("empty", texts.get(failed.getPath()));
        // Another app gets nothing.
        assertNull(DataLayerTestSupport.callAs(URI, CALLER_UID, "com.example.other",
                "method_get_ocr_result_by_path", null, extras));
    }

    @Test
    public void theAnalysisProgressGoesToTheAicrAlone() throws Exception {
        Bundle progress = DataLayerTestSupport.callAs(URI, CALLER_UID, "com.xiaomi.aicr",
                "method_algo_analyse_update", null, null);

        // No analysis runs in this test, and the reported status is 0.
        assertEquals(0, progress.getInt("analyse_status"));
        assertNull(DataLayerTestSupport.callAs(URI, CALLER_UID, "com.example.other",
                "method_algo_analyse_update", null, null));
    }
}
