package com.miui.gallery.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;

import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.scanner.provider.GalleryMediaScannerProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

/**
 * The share album's local data (the shared albums of this account and the album a share page's path names) and its
 * requests, which stay on the device while the network is not allowed or no account is signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAlbumDataTest {
    private ContentResolver mResolver;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        resetCacheManager();
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GalleryMediaScannerProvider.PERMISSION_SCAN);
    }

    @After
    public void tearDown() throws Exception {
        resetCacheManager();
        DataLayerTestSupport.resetDatabase();
    }

    private static void resetCacheManager() throws Exception {
        Field field = ShareAlbumCacheManager.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    private long albumOf(File photo) {
        try (Cursor cursor = mResolver.query(GalleryContract.Cloud.CLOUD_URI, new String[]{"localGroupId"},
                "localFile = ?", new String[]{photo.getAbsolutePath()}, null)) {
            assertTrue(cursor.moveToFirst());
            return cursor.getLong(0);
        }
    }

    @Test
    public void sharedAlbumIsCachedAndReadThroughItsPath() throws Exception {
        long shared = albumOf(DataLayerTestSupport.scanPhoto("Pictures/Family", "IMG_1.jpg", "2024:05:01 10:00:00"));
        long plain = albumOf(DataLayerTestSupport.scanPhoto("Pictures/Work", "IMG_2.jpg", "2024:05:02 10:00:00"));
        // The share flow marks an album it has shared and keeps its server id.
        ContentValues values = new ContentValues();
        values.put("attributes", ShareAlbumCacheManager.ATTRIBUTE_SHARED);
        values.put("serverId", "98765");
        assertEquals(1, mResolver.update(GalleryContract.Album.URI, values, "_id = ?",
                new String[]{String.valueOf(shared)}));

        ShareAlbumCacheManager manager = ShareAlbumCacheManager.getInstance();
        assertTrue(manager.containsKey(shared));
        assertFalse(manager.containsKey(plain));
        assertEquals("98765", manager.getShareAlbum(shared).getServerId());
        assertEquals(Collections.singletonList(String.valueOf(shared)), manager.getRealShareAlbumIdList());

        CloudSharerMediaSet set = new Path(shared, false, true).getMediaSet();
        assertEquals("Family", set.getDisplayName());
        assertEquals("98765", set.getAlbumServerId());
        assertEquals(String.valueOf(shared), set.getAlbumLocalId());
        assertFalse(set.isOtherSharerAlbum());

        // Unsharing drops it; an id that is not a local album id changes nothing.
        manager.removeAlbum("not-an-id");
        assertTrue(manager.containsKey(shared));
        manager.removeAlbum(String.valueOf(shared));
        assertFalse(manager.containsKey(shared));
        assertTrue(manager.isEmpty());
    }

    @Test
    public void requestsStayLocalWithoutNetworkConsentOrAccount() throws Exception {
        Object[] got = new Object[4];
        AlbumShareUIManager.OnCompletionListener<String, String> listener = (key, data, error, cancelled) -> {
            got[0] = key;
            got[1] = data;
            got[2] = error;
            got[3] = cancelled;
        };

        // No consent to use the network yet: -11, reported on the main thread with the request's key.
        BaseGalleryPreferences.CTA.setCanConnectNetwork(false);
        AlbumShareUIManager.tryToCreateCloudAlbumAsync("7", listener).waitDone();
        // The pool thread posts the result to the main thread right after the job is done.
        for (int i = 0; i < 100 && got[2] == null; i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("7", got[0]);
        assertNull(got[1]);
        assertEquals(-11, got[2]);
        assertEquals(false, got[3]);

        // Allowed, but no account is signed in: -4, and nothing leaves the device.
        BaseGalleryPreferences.CTA.setCanConnectNetwork(true);
        assertEquals(-4, AlbumShareOperations.inviteUserByUserid("123456", "acct-98765", false).mError);
        assertEquals(-4, AlbumShareOperations.requestInvitation("98765", "acct").mError);
        // An album without a server id asks for no link at all.
        assertEquals(-2, AlbumShareOperations.requestInvitation(null, "acct").mError);
    }
}
