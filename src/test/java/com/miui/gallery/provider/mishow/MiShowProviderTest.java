/*
 * Checks that the retail demo provider's method_clear_trash empties the trash only for the right
 * caller on the right device. Helpers write real 8x8 JPEGs into DCIM/Camera and scan them into the
 * cloud table through the media scanner provider. Other helpers move rows to the trash by updating
 * localFlag and delete_time, and call the provider as another uid and package through the test
 * support. Outcomes are read back as "localFlag/serverStatus" strings, or "gone" for a deleted
 * row. The static MiShowHelperUtils flags are cleared around each test because the device check
 * caches its answer in them.
 */
package com.miui.gallery.provider.mishow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.scanner.provider.GalleryMediaScannerProvider;
import com.miui.gallery.scanner.provider.GalleryMediaScannerProviderContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

/** The retail demo's call method_clear_trash, as the demo manager app calls it. */
@RunWith(RobolectricTestRunner.class)
public class MiShowProviderTest {
    private static final Uri MISHOW_URI = Uri.parse("content://com.miui.gallery.mishow");
    private static final String DEMO_MANAGER = "com.xiaomi.mihomemanager";
    private static final String PERMISSION_MI_SHOW = "com.miui.gallery.permission.MI_SHOW";
    /**
     * A uid other than the test process's own, so the call is handled as coming from another app.
     */
    private static final int CALLER_UID = 10123;

    private ContentResolver mResolver;
    private File mCamera;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        // Clearing the initialized flag makes the next call check the device again instead of
        // reusing an answer cached by an earlier test.
        MiShowHelperUtils.sMiShowInitialized = false;
        MiShowHelperUtils.sIsMiShowDevice = false;
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        mCamera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // mkdirs returns false when the folder already exists, so either outcome is accepted as
        // long as the folder is there.
        assertTrue(mCamera.mkdirs() || mCamera.isDirectory());
        // The scan call needs the scan permission, which the test app itself holds here.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GalleryMediaScannerProvider.PERMISSION_SCAN);
    }

    @After
    public void tearDown() throws Exception {
        MiShowHelperUtils.sMiShowInitialized = false;
        MiShowHelperUtils.sIsMiShowDevice = false;
        DataLayerTestSupport.resetDatabase();
    }

    /** Scans a real JPEG into the gallery and returns its cloud row id. */
    private long scanImage(String name) throws Exception {
        File file = new File(mCamera, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // ImageIO writes a decodable JPEG rather than empty bytes, so the scanner gets a real
            // image file.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        Bundle result = mResolver.call(GalleryMediaScannerProviderContract.AUTHORITY_URI,
                GalleryMediaScannerProvider.METHOD_SCAN, file.getAbsolutePath(), null);
        // The scan call returns the new cloud row's id in its result Bundle under KEY_MEDIA_ID.
        return result.getLong(GalleryMediaScannerProvider.KEY_MEDIA_ID);
    }

    /** Moves a row to the trash, as deleting it in the gallery does. */
    private void trash(long id, String serverId) {
        ContentValues values = new ContentValues();
        // localFlag 2 with a delete time is how these tests mark a trashed row. A null serverId
        // leaves the row as never synced.
        values.put("localFlag", 2);
        values.put("delete_time", System.currentTimeMillis());
        values.put("serverId", serverId);
        // Exactly one row must match the id; otherwise the row was not trashed and later checks
        // would mislead.
        assertEquals(1, mResolver.update(GalleryContract.Cloud.CLOUD_URI, values, "_id = ?", new String[]{String.valueOf(id)}));
    }

    /** Calls the provider from another process as the given package, the way the binder hands the caller to it. */
    private Bundle clearTrashAs(String callingPackage) throws Exception {
        return DataLayerTestSupport.callAs(MISHOW_URI, CALLER_UID, callingPackage, "method_clear_trash", null, null);
    }

    private String rowState(long id) {
        try (Cursor cursor = mResolver.query(GalleryContract.Cloud.CLOUD_URI, new String[]{"localFlag", "serverStatus"},
                "_id = ?", new String[]{String.valueOf(id)}, null)) {
            if (!cursor.moveToFirst()) {
                return "gone";
            }
            // A null serverStatus concatenates as "null", so a row that was never synced reads as
            // "flag/null".
            return cursor.getInt(0) + "/" + cursor.getString(1);
        }
    }

    @Test
    public void clearTrashPurgesTheTrashForTheDemoManager() throws Exception {
        // The first test sets up this secure setting plus the MI_SHOW permission so that the demo
        // manager passes every check.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "disable_security_by_mishow", 1);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION_MI_SHOW);
        long kept = scanImage("IMG_KEPT.jpg");
        long local = scanImage("IMG_LOCAL.jpg");
        long synced = scanImage("IMG_SYNCED.jpg");
        trash(local, null);
        trash(synced, "s1");

        Bundle result = clearTrashAs(DEMO_MANAGER);

        assertTrue(result.getBoolean("key_common_result"));
        // A local-only item is gone with its file; a synced one waits for the cloud purge.
        assertEquals("gone", rowState(local));
        assertFalse(new File(mCamera, "IMG_LOCAL.jpg").exists());
        // The synced row is kept rather than deleted: its flag goes back to 0 and its status
        // becomes toBePurged.
        assertEquals("0/toBePurged", rowState(synced));
        // The row that was never trashed keeps a null status, and its file stays on disk.
        assertTrue(rowState(kept).endsWith("/null"));
        assertTrue(new File(mCamera, "IMG_KEPT.jpg").exists());
        // An empty trash still answers true.
        assertTrue(clearTrashAs(DEMO_MANAGER).getBoolean("key_common_result"));
    }

    @Test
    public void clearTrashStaysBehindTheDeviceCallerAndPermissionChecks() throws Exception {
        long local = scanImage("IMG_LOCAL.jpg");
        trash(local, null);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION_MI_SHOW);

        // Not a retail demo device: denied, and the answer is cached.
        assertNull(clearTrashAs(DEMO_MANAGER));
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "disable_security_by_mishow", 1);
        // The setting now marks a demo device, but the "no" cached by the call above still denies
        // this call.
        assertNull(clearTrashAs(DEMO_MANAGER));

        // Dropping the cache lets the next calls see the setting, so the denials that follow come
        // from the caller and permission checks alone.
        MiShowHelperUtils.sMiShowInitialized = false;
        // Another app, or one the binder does not name, is denied.
        assertNull(clearTrashAs("com.example.other"));
        assertNull(clearTrashAs(null));
        // The demo manager without the MI_SHOW permission is denied.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSION_MI_SHOW);
        assertNull(clearTrashAs(DEMO_MANAGER));

        // After every denied call, the trashed row is still flagged 2 with no status, and its file
        // remains.
        assertEquals("2/null", rowState(local));
        assertTrue(new File(mCamera, "IMG_LOCAL.jpg").exists());
    }
}
