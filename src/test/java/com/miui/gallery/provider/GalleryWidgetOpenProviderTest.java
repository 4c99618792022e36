package com.miui.gallery.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.miui.gallery.gallerywidget.common.IWidgetProviderConfig;
import com.miui.gallery.gallerywidget.common.MamlWidgetUtil;
import com.miui.gallery.gallerywidget.common.WidgetAlbumType;
import com.miui.gallery.preference.BaseGalleryPreferences;
import com.miui.gallery.provider.cloudmanager.MediaStoreTestProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;

/**
 * The launcher's maml widgets read com.miui.gallery.widget: an album widget that the widget editor saved shows the
 * album's scanned photos in turn, from the saved cover to older ones and round again, under the album's name.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryWidgetOpenProviderTest {
    /**
     * Every query and open path hangs off this authority, and the tests get the local provider
     * object through it too.
     */
    private static final Uri BASE = Uri.parse("content://com.miui.gallery.widget");
    /**
     * HOST and OTHER are only package names handed to asCaller; the tests decide how each is
     * signed.
     */
    private static final String HOST = "com.example.widgethost";
    private static final String OTHER = "com.example.other";
    /**
     * Both callers share this uid, so the differing open results at the end of the first test come
     * from package and signature alone.
     */
    private static final int HOST_UID = 10126;

    private ContentResolver mResolver;

    @Before
    public void setUp() throws Exception {
        // Resetting before each test keeps ids and albums from an earlier test out of the widget's
        // rotation.
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    /** The image that the widget's next query shows, the host asking as on a refresh. */
    private String nextImageId(String mamlId) {
        // The shown photo's id is the image_id query parameter of the URI in the widgetImageInfo
        // column.
        return nextImage(mamlId).getQueryParameter("image_id");
    }

    /** The URI of the image that the widget's next query shows. */
    private Uri nextImage(String mamlId) {
        // The queryId "q" sent here must come back unchanged in the row's queryId column, as
        // checked below; widgetId ties the query to the row saved by saveCollectionToDB.
        Uri uri = BASE.buildUpon().appendEncodedPath("maml/queryImage")
                .appendQueryParameter("widgetId", mamlId)
                .appendQueryParameter("widgetSize", IWidgetProviderConfig.WidgetSize.SIZE_2_2.name())
                .appendQueryParameter("widgetType", "collection")
                .appendQueryParameter("forceRefreshNotified", "1")
                .appendQueryParameter("queryId", "q").build();
        // The cursor must be non-null and have a row; an unsaved widget id yields a null cursor
        // instead, as the first test's last assert shows.
        try (Cursor cursor = mResolver.query(uri, null, null, null, null)) {
            assertNotNull(cursor);
            assertTrue(cursor.moveToFirst());
            // The title is fixed to "Trip", so this helper only fits widgets saved on the Trip
            // album, which is what both rotation tests save.
            assertEquals("Trip", cursor.getString(cursor.getColumnIndexOrThrow("title")));
            assertEquals("q", cursor.getString(cursor.getColumnIndexOrThrow("queryId")));
            return Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow("widgetImageInfo")));
        }
    }

    @Test
    public void anAlbumWidgetShowsTheAlbumsPhotosInTurn() throws Exception {
        // The phone's camera and screenshots albums hold the system albums' ids (1 and 2).
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240601_090000.jpg", "2024:06:01 09:00:00");
        // The taken times rise from oldest to newest, and the rotation order asserted below
        // follows them.
        DataLayerTestSupport.scanPhoto("DCIM/Screenshots", "Screenshot_2024-06-02.jpg", "2024:06:02 09:00:00");
        File oldest = DataLayerTestSupport.scanPhoto("Pictures/Trip", "IMG_20240610_090000.jpg", "2024:06:10 09:00:00");
        File middle = DataLayerTestSupport.scanPhoto("Pictures/Trip", "IMG_20240611_090000.jpg", "2024:06:11 09:00:00");
        File newest = DataLayerTestSupport.scanPhoto("Pictures/Trip", "IMG_20240612_090000.jpg", "2024:06:12 09:00:00");
        // The album id is read from the newest photo's cloud row; all three Trip photos are in one
        // folder, so they share it.
        String album = DataLayerTestSupport.cloudValue(newest, "localGroupId");
        String newestId = DataLayerTestSupport.cloudValue(newest, "_id");
        // This saved row is what the queries read: widget id, size, ALBUM type, album id, and the
        // cover's id and path, with the cover set to the newest photo.
        MamlWidgetUtil.INSTANCE.saveCollectionToDB("maml-1", IWidgetProviderConfig.WidgetSize.SIZE_2_2,
                WidgetAlbumType.ALBUM, album, Long.parseLong(newestId), newest.getPath());

        // First the cover that the editor saved, then each older photo, then round again.
        assertEquals(newestId, nextImageId("maml-1"));
        // The second and third queries step down by taken time, middle and then oldest.
        assertEquals(DataLayerTestSupport.cloudValue(middle, "_id"), nextImageId("maml-1"));
        assertEquals(DataLayerTestSupport.cloudValue(oldest, "_id"), nextImageId("maml-1"));
        // The fourth query wraps back to the newest; its whole URI is kept because the open
        // request is built from it.
        Uri shown = nextImage("maml-1");
        assertEquals(newestId, shown.getQueryParameter("image_id"));

        // The host (signed like the gallery) opens the image in the widget's size; another app gets nothing.
        Uri open = shown.buildUpon().appendQueryParameter("widgetId", "maml-1").appendQueryParameter("widgetSize", "SIZE_2_2")
                .appendQueryParameter("widgetType", "collection").appendQueryParameter("w", "8")
                .appendQueryParameter("h", "8").build();
        // The same Signature is given to the app's package and to HOST, while OTHER gets a
        // different one, so only HOST matches the app.
        Signature gallery = new Signature(new byte[]{1, 2, 3});
        DataLayerTestSupport.sign(RuntimeEnvironment.getApplication().getPackageName(), gallery);
        DataLayerTestSupport.sign(HOST, gallery);
        DataLayerTestSupport.sign(OTHER, new Signature(new byte[]{4, 5, 6}));
        // The resolver names this app as the caller of a file it opens: the host's open goes to the provider itself.
        ContentProviderClient client = mResolver.acquireContentProviderClient(BASE);
        ContentProvider provider = client.getLocalContentProvider();
        client.close();
        // The open asks for w=8 and h=8, and the decoded bitmap's width must be 8.
        try (AssetFileDescriptor image = DataLayerTestSupport.asCaller(BASE, HOST_UID, HOST,
                () -> provider.openAssetFile(open, "r"))) {
            assertNotNull(image);
            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(image.getFileDescriptor());
            assertEquals(8, bitmap.getWidth());
        }
        // Same uid and same request, but as OTHER the open returns null rather than a descriptor.
        assertNull(DataLayerTestSupport.asCaller(BASE, HOST_UID, OTHER, () -> provider.openAssetFile(open, "r")));
        // A widget that no editor saved shows nothing.
        Uri unknown = BASE.buildUpon().appendEncodedPath("maml/queryImage").appendQueryParameter("widgetId", "maml-2")
                .appendQueryParameter("widgetSize", "SIZE_2_2").appendQueryParameter("widgetType", "collection").build();
        // maml-2 was never saved, so the query returns null rather than an empty cursor.
        assertNull(mResolver.query(unknown, null, null, null, null));
    }

    @Test
    public void afterTheShownNewestPhotoIsDeletedTheWidgetShowsTheNextNewest() throws Exception {
        // Only Trip photos are scanned here, so the rotation holds just these three.
        DataLayerTestSupport.scanPhoto("Pictures/Trip", "IMG_20240610_090000.jpg", "2024:06:10 09:00:00");
        File middle = DataLayerTestSupport.scanPhoto("Pictures/Trip", "IMG_20240611_090000.jpg", "2024:06:11 09:00:00");
        File newest = DataLayerTestSupport.scanPhoto("Pictures/Trip", "IMG_20240612_090000.jpg", "2024:06:12 09:00:00");
        String newestId = DataLayerTestSupport.cloudValue(newest, "_id");
        String middleId = DataLayerTestSupport.cloudValue(middle, "_id");
        MamlWidgetUtil.INSTANCE.saveCollectionToDB("maml-1", IWidgetProviderConfig.WidgetSize.SIZE_2_2, WidgetAlbumType.ALBUM,
                DataLayerTestSupport.cloudValue(newest, "localGroupId"), Long.parseLong(newestId), newest.getPath());
        // The first query gives the saved cover, making newest the shown photo before the delete.
        assertEquals(newestId, nextImageId("maml-1"));

        // The shown photo is deleted: the next one below it is shown, not the oldest.
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
        MediaStoreTestProvider.addFile(mResolver, newest);
        // The newest photo's row is deleted by its id; the other two int arguments are passed as
        // they stand.
        CloudUtils.deleteById(RuntimeEnvironment.getApplication(), 1, 24, new long[]{Long.parseLong(newestId)});
        // After the delete, the next query gives middleId, the photo just below the deleted one,
        // rather than moving on to the oldest as the rotation would have without the delete.
        assertEquals(middleId, nextImageId("maml-1"));
    }

    /**
     * No widget row is saved here: maml/openImage is called with widget id "union-1" and the
     * photo's id, and it still returns an image.
     */
    @Test
    public void aResizedWidgetGetsItsImageAtTheNewSize() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("Pictures/Trip", "IMG_20240610_090000.jpg", "2024:06:10 09:00:00");
        Signature gallery = new Signature(new byte[]{1, 2, 3});
        DataLayerTestSupport.sign(RuntimeEnvironment.getApplication().getPackageName(), gallery);
        DataLayerTestSupport.sign(HOST, gallery);
        ContentProviderClient client = mResolver.acquireContentProviderClient(BASE);
        ContentProvider provider = client.getLocalContentProvider();
        client.close();
        // The 16 px wide photo at a small widget's size comes at half width; once the widget grows, at full width.
        for (int[] sizeAndWidth : new int[][]{{4, 8}, {16, 16}}) {
            // This path names the photo by its id parameter, and w and h get the same value on
            // each pass.
            Uri open = BASE.buildUpon().appendEncodedPath("maml/openImage")
                    .appendQueryParameter("id", DataLayerTestSupport.cloudValue(photo, "_id"))
                    .appendQueryParameter("widgetId", "union-1")
                    .appendQueryParameter("w", String.valueOf(sizeAndWidth[0]))
                    .appendQueryParameter("h", String.valueOf(sizeAndWidth[0])).build();
            // Each pass opens a fresh descriptor as HOST, and try-with-resources closes it before
            // the next size.
            try (AssetFileDescriptor image = DataLayerTestSupport.asCaller(BASE, HOST_UID, HOST,
                    () -> provider.openAssetFile(open, "r"))) {
                assertEquals(sizeAndWidth[1], BitmapFactory.decodeFileDescriptor(image.getFileDescriptor()).getWidth());
            }
        }
    }

    @Test
    public void theCtaAnswerNeedsTheAgreementAndTheStorageAccess() {
        // The maml/cta answer is a single value in column 0: "0" or "1".
        Uri cta = BASE.buildUpon().appendEncodedPath("maml/cta").build();
        // A fresh install: the agreement not yet accepted, nor kept in the key-value store.
        try (Cursor cursor = mResolver.query(cta, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("0", cursor.getString(0));
        }
        // commit() writes synchronously, so the next query already sees the accepted agreement.
        RuntimeEnvironment.getApplication().getSharedPreferences(BaseGalleryPreferences.PREFERENCES_NAME,
                Context.MODE_PRIVATE).edit().putBoolean("CTA_systemCTAPermissionAllowed", true).commit();
        try (Cursor cursor = mResolver.query(cta, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The agreement alone still gives "0"; the storage permissions are missing.
            assertEquals("0", cursor.getString(0));
        }
        // Both image and video read permissions are granted; with the agreement already stored,
        // the answer turns to "1".
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
        try (Cursor cursor = mResolver.query(cta, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("1", cursor.getString(0));
        }
    }
}
