/*
 * Tests the main gallery provider through the content resolver, against a database reset before
 * and after each test. insertAlbum and insertImage insert rows through Album.URI and Media.URI and
 * return the new ids for later updates and queries. names joins the first column of every row with
 * ';' and closes the cursor, so one string compares a whole ordered result. The tests cover which
 * rows each album and media URI shows, the limit and duplicate-removal parameters, the
 * shared-album user tables, the account row that keeps family info, and the permissions on the
 * provider's manifest entry.
 */
package com.miui.gallery.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import com.miui.gallery.cloud.GalleryCloudSyncTagUtils;
import com.miui.gallery.share.homebean.HomeInfoCache;
import com.miui.gallery.share.utils.HomeInfoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GalleryProviderTest {
    private ContentResolver mResolver;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    private long insertAlbum(String name, long attributes) {
        ContentValues album = new ContentValues();
        album.put("name", name);
        album.put("localFlag", 7);
        album.put("attributes", attributes);
        return ContentUris.parseId(mResolver.insert(GalleryContract.Album.URI, album));
    }

    /**
     * localFlag is the caller's choice: the tests pass 8 for images the media views show, and 2
     * for one that only Cloud.CLOUD_URI still lists.
     */
    private long insertImage(long albumId, String fileName, int localFlag) {
        ContentValues image = new ContentValues();
        image.put("serverType", 1);
        image.put("fileName", fileName);
        // localFile is only a path string; no file is written there.
        image.put("localFile", "/sdcard/DCIM/Camera/" + fileName);
        image.put("localGroupId", albumId);
        image.put("localFlag", localFlag);
        image.put("dateTaken", 1_600_000_000_000L);
        return ContentUris.parseId(mResolver.insert(GalleryContract.Media.URI, image));
    }

    /**
     * Consumes and closes the cursor, so each query result is passed straight in and used once.
     */
    private static String names(Cursor cursor) {
        StringBuilder sb = new StringBuilder();
        while (cursor.moveToNext()) {
            sb.append(cursor.getString(0)).append(';');
        }
        cursor.close();
        return sb.toString();
    }

    @Test
    public void mediaAndAlbumsThroughTheResolver() {
        long camera = insertAlbum("Camera", 0);
        long hidden = insertAlbum("Hidden", 16);
        insertImage(camera, "a.jpg", 8);
        insertImage(hidden, "b.jpg", 8);
        long deletedImage = insertImage(camera, "c.jpg", 2);

        long gone = insertAlbum("Gone", 0);
        ContentValues deleted = new ContentValues();
        deleted.put("localFlag", 2);
        mResolver.update(ContentUris.withAppendedId(GalleryContract.Album.URI, gone), deleted, null, null);
        // Album.URI still lists Gone after its localFlag becomes 2, while URI_ALL drops Gone and
        // keeps Hidden.
        assertEquals("Camera;Hidden;Gone;", names(mResolver.query(GalleryContract.Album.URI, new String[]{"name"}, null, null, "_id")));
        assertEquals("Camera;Hidden;", names(mResolver.query(GalleryContract.Album.URI_ALL, new String[]{"name"}, null, null, "_id")));
        // The media view leaves out hidden albums and deleted rows; URI_ALL keeps hidden albums.
        assertEquals("a.jpg;", names(mResolver.query(GalleryContract.Media.URI, new String[]{"fileName"}, null, null, "_id")));
        assertEquals("a.jpg;b.jpg;", names(mResolver.query(GalleryContract.Media.URI_ALL, new String[]{"fileName"}, null, null, "_id")));
        // Cloud.CLOUD_URI, filtered by serverType, shows every inserted image, including the
        // hidden and the deleted one.
        assertEquals("a.jpg;b.jpg;c.jpg;", names(mResolver.query(GalleryContract.Cloud.CLOUD_URI, new String[]{"fileName"},
                "serverType=?", new String[]{"1"}, "_id")));

        ContentValues rename = new ContentValues();
        rename.put("fileName", "renamed.jpg");
        // Updating through Media.URI with a selection renames exactly the one visible match.
        assertEquals(1, mResolver.update(GalleryContract.Media.URI, rename, "fileName=?", new String[]{"a.jpg"}));
        // A deleted row is outside the media view, so neither update nor delete through it reaches it.
        assertEquals(0, mResolver.delete(ContentUris.withAppendedId(GalleryContract.Media.URI, deletedImage), null, null));
        // URI_ALL reaches b.jpg in the hidden album, so a delete through it removes that row.
        assertEquals(1, mResolver.delete(GalleryContract.Media.URI_ALL, "fileName=?", new String[]{"b.jpg"}));
        // After the rename and the delete, renamed.jpg is the first row by _id, and with a limit
        // of 1 it is the only one returned.
        Uri limited = GalleryContract.Media.URI_ALL.buildUpon().appendQueryParameter(GalleryContract.PARAM_LIMIT, "1").build();
        assertEquals("renamed.jpg;", names(mResolver.query(limited, new String[]{"fileName"}, null, null, "_id")));
    }

    @Test
    public void duplicateFilesCountOnceWhenAsked() {
        long camera = insertAlbum("Camera", 0);
        long backup = insertAlbum("Backup", 0);
        ContentValues same = new ContentValues();
        // insertImage sets no sha1, so both copies get the same 40-character value through an
        // update afterwards.
        same.put("sha1", "0123456789abcdef0123456789abcdef01234567");
        mResolver.update(ContentUris.withAppendedId(GalleryContract.Media.URI, insertImage(camera, "a.jpg", 8)), same, null, null);
        mResolver.update(ContentUris.withAppendedId(GalleryContract.Media.URI, insertImage(backup, "a.jpg", 8)), same, null, null);
        insertImage(camera, "b.jpg", 8);
        insertImage(camera, "c.jpg", 8);

        Uri detail = GalleryContract.Media.URI_OWNER_ALBUM_DETAIL_MEDIA;
        try (Cursor all = mResolver.query(detail, new String[]{"_id"}, null, null, null);
             Cursor distinct = mResolver.query(detail.buildUpon()
                     .appendQueryParameter(GalleryContract.PARAM_REMOVE_DUPLICATE_ITEMS, "true").build(),
                     new String[]{"_id"}, null, null, null)) {
            // Without the parameter all four rows come back: two copies of a.jpg plus b.jpg and
            // c.jpg.
            assertEquals(4, all.getCount());
            // The two copies of a.jpg count once; b.jpg and c.jpg, without sha1, stay apart.
            assertEquals(3, distinct.getCount());
        }
    }

    @Test
    public void theSharedAlbumsUsersAndTheirNamesAreServed() {
        ContentValues owner = new ContentValues();
        owner.put("albumId", "1234-5");
        owner.put("userId", "42");
        owner.put("createTime", 1_600_000_000_000L);
        // The same values go into both the owner and the sharer tables, so one loop checks both.
        mResolver.insert(com.miui.gallery.share.CloudUserCache.OWNER_USER_URI, owner);
        mResolver.insert(com.miui.gallery.share.CloudUserCache.SHARER_USER_URI, owner);
        ContentValues info = new ContentValues();
        info.put("user_id", "42");
        info.put("miliao_nick", "Alice");
        mResolver.insert(com.miui.gallery.share.UserInfoCache.URI, info);

        for (Uri users : new Uri[]{com.miui.gallery.share.CloudUserCache.OWNER_USER_URI,
                com.miui.gallery.share.CloudUserCache.SHARER_USER_URI}) {
            try (Cursor cursor = mResolver.query(users, null, "albumId = ?", new String[]{"1234-5"}, null)) {
                assertTrue(cursor.moveToFirst());
                assertEquals("42", com.miui.gallery.share.CloudUserCacheEntry.fromCursor(cursor).mUserId);
            }
        }
        // The user info row is read without a selection because it is the only row after the
        // reset.
        try (Cursor cursor = mResolver.query(com.miui.gallery.share.UserInfoCache.URI, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            com.miui.gallery.share.UserInfo user = com.miui.gallery.share.UserInfo.fromCursor(cursor);
            assertEquals("42", user.getUserId());
            assertEquals("Alice", user.getDisplayName());
        }
    }

    @Test
    public void theAccountsSettingsRowKeepsTheFamilyInfo() {
        Account account = new Account("10086", "com.xiaomi");
        // The account is registered with the shadow AccountManager and then written to the
        // database before any family info is stored.
        org.robolectric.Shadows.shadowOf(android.accounts.AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(account);
        GalleryCloudSyncTagUtils.insertAccountToDB(RuntimeEnvironment.getApplication(), account);
        // As the invite page keeps the family that the server answered, then reads it back.
        HomeInfoUtils.Companion.updateFamilyUserInfoToDB(RuntimeEnvironment.getApplication(), "{\"isFamilyOwner\":true}");
        // reload makes the cache read the stored row again, so the assertion sees what was just
        // written.
        HomeInfoCache.getInstance().reload();
        assertTrue(HomeInfoUtils.Companion.getFamilyShareUserInfos().isFamilyOwner());
    }

    @Test
    public void providerStaysBehindTheCloudPermission() {
        ProviderInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveContentProvider(GalleryContract.AUTHORITY, 0);
        assertNotNull(info);
        // One permission guards both reads and writes, and the provider is exported, so other apps
        // need that permission to use it.
        assertEquals("com.xiaomi.gallery.permission.CLOUD", info.readPermission);
        assertEquals("com.xiaomi.gallery.permission.CLOUD", info.writePermission);
        assertTrue(info.exported);
    }
}
