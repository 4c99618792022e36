/*
 * Checks that DefaultLogger writes to files/log/gallery.log and that only its f-prefixed calls
 * (fd, fi) reach that file, one line per call, formatted with their %s arguments and ending in
 * "level/tag: message".
 */
package com.miui.gallery.util;

import com.miui.gallery.util.logger.DefaultLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GalleryLoggerTest {

    @Test
    public void fileLogsGoToTheFileThatTheAppsLoggerConfiguratorNames() throws Exception {
        File log = new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "log"), "gallery.log");
        assertEquals(log.getAbsolutePath(), DefaultLogger.getFileLogPath());

        DefaultLogger.d("Test", "only the platform log %s", 1);
        DefaultLogger.fd("DumpGalleryLogHelper", "start dump db");
        DefaultLogger.fi("PhotoModelTypeUtil", "current region = %s", "CN");

        List<String> lines = Files.readAllLines(log.toPath());
        // Of the three calls, the plain d call stays out of the file, which leaves two lines.
        assertEquals(2, lines.size());
        assertTrue(lines.get(0), lines.get(0).endsWith("D/DumpGalleryLogHelper: start dump db"));
        assertTrue(lines.get(1), lines.get(1).endsWith("I/PhotoModelTypeUtil: current region = CN"));
    }
}
