/*
 * Queries the cloud push provider for sync watermarks, reading each row as a name, a value and a
 * type that must be "p". With no account signed in, no rows come back. Once an account is both in
 * the AccountManager and in cloudSetting, five named watermarks come back, two of them read from
 * that account's syncTag and shareSyncTag columns.
 */
package com.miui.gallery.provider;

import static org.junit.Assert.assertEquals;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.miui.gallery.cloud.GalleryCloudSyncTagUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.Map;

/** The cloud push service asks the gallery for the sync watermarks of the signed-in account. */
@RunWith(RobolectricTestRunner.class)
public class GalleryCloudPushProviderTest {
    /**
     * The provider is queried at this bare URI with no projection or selection.
     */
    private static final Uri URI = Uri.parse("content://com.miui.gallery.cloud.push");

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    /**
     * Column 0 is the tag name and column 1 its value; a repeated name would overwrite an earlier
     * row in the map.
     */
    private static Map<String, Long> watermarks() {
        Map<String, Long> values = new HashMap<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(URI, null, null, null, null)) {
            while (cursor.moveToNext()) {
                assertEquals("p", cursor.getString(2));
                values.put(cursor.getString(0), cursor.getLong(1));
            }
        }
        return values;
    }

    @Test
    public void thePushServiceGetsTheAccountsSyncTags() {
        Context context = RuntimeEnvironment.getApplication();
        // Signed out: no watermarks.
        assertEquals(0, watermarks().size());

        Account account = new Account("user", "com.xiaomi");
        // The account must be known both to the AccountManager and, through insertAccountToDB, to
        // the cloudSetting table.
        Shadows.shadowOf(AccountManager.get(context)).addAccount(account);
        GalleryCloudSyncTagUtils.insertAccountToDB(context, account);
        // The tags are written straight into the account's cloudSetting row, so the provider has
        // to read them from there.
        GalleryDBHelper.getInstance().getWritableDatabase().execSQL(
                "UPDATE cloudSetting SET syncTag = ?, shareSyncTag = ? WHERE accountName = ?",
                new Object[]{1700L, 25L, "user"});

        Map<String, Long> values = watermarks();
        // syncTag 1700 comes back as galleryOwnerMedia and shareSyncTag 25 as galleryShareMedia.
        assertEquals(5, values.size());
        assertEquals(Long.valueOf(1700L), values.get("galleryOwnerMedia"));
        assertEquals(Long.valueOf(25L), values.get("galleryShareMedia"));
        // The album and face tags have no column here: nothing synced yet.
        assertEquals(Long.valueOf(0L), values.get("galleryOwnerAlbum"));
        assertEquals(Long.valueOf(0L), values.get("galleryFace"));
    }
}
