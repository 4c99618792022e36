/*
 * Exercises GalleryOpenProvider, which hands local files to other apps through content URIs. One
 * file under the app's files dir is reached two ways: by translateToContent on its absolute path
 * and by OpenUtils.wrap on its file URI. Both must give the same bytes, the wrapped URI a JPEG
 * type, and a query the OpenableColumns name and size. Writing must fail with SecurityException
 * and opening a missing file with FileNotFoundException. The manifest entry must be unexported yet
 * grant URI permissions.
 */
package com.miui.gallery.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class GalleryOpenProviderTest {

    /**
     * Reads the whole stream as UTF-8; try-with-resources closes the stream whether or not reading
     * throws.
     */
    private static String read(ContentResolver resolver, Uri uri) throws Exception {
        try (InputStream in = resolver.openInputStream(uri)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void anotherAppReadsAGrantedFileThroughItsContentUri() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/Camera/IMG_1.jpg");
        // The DCIM/Camera folders must exist before FileOutputStream can create the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("jpeg bytes".getBytes(StandardCharsets.UTF_8));
        }
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        Uri raw = GalleryOpenProvider.translateToContent(file.getAbsolutePath());
        Uri wrapped = OpenUtils.wrap(Uri.fromFile(file));
        assertEquals("jpeg bytes", read(resolver, raw));
        assertEquals("jpeg bytes", read(resolver, wrapped));
        assertEquals("image/jpeg", resolver.getType(wrapped));
        try (Cursor cursor = resolver.query(raw, new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("IMG_1.jpg", cursor.getString(0));
            // 10 is the byte length of "jpeg bytes" as written above.
            assertEquals(10, cursor.getLong(1));
        }

        try {
            resolver.openOutputStream(raw);
            fail("the open provider is read only");
        } catch (SecurityException expected) {
            // files are handed out read only
        }
        try {
            // Appending .missing names a file that was never written.
            resolver.openInputStream(GalleryOpenProvider.translateToContent(file.getAbsolutePath() + ".missing"));
            fail("a missing file has no stream");
        } catch (FileNotFoundException expected) {
            // nothing to open
        }
    }

    @Test
    public void onlyGrantedUrisReachOtherApps() {
        ProviderInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider(GalleryOpenProvider.AUTHORITY, 0);
        // Not exported, so other apps can reach it only through URIs granted to them.
        assertFalse(info.exported);
        assertTrue(info.grantUriPermissions);
        // A caller without storage access gets content URIs.
        assertTrue(GalleryOpenProvider.needReturnContentUri(RuntimeEnvironment.getApplication(), "com.example.viewer"));
    }
}
