package com.miui.gallery.provider.cloudmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.mediastore.FavoriteSyncHelper;
import com.miui.gallery.scanner.provider.GalleryMediaScannerProvider;
import com.miui.gallery.scanner.provider.GalleryMediaScannerProviderContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBinder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

/**
 * The cloud manager's methods as the gallery runs them: GalleryProvider.call on files that the media scanner put
 * in (and that the device's MediaStore knows).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudManagerMethodTest {
    private ContentResolver mResolver;
    private TestMediaStore mMediaStore;
    private File mCamera;

    private static void resetDatabase() throws Exception {
        Field field = GalleryDBHelper.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        GalleryDBHelper helper = (GalleryDBHelper) field.get(null);
        if (helper != null) {
            helper.close();
        }
        field.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        resetDatabase();
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        mMediaStore = Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
        mCamera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        assertTrue(mCamera.mkdirs() || mCamera.isDirectory());
    }

    @After
    public void tearDown() throws Exception {
        resetDatabase();
    }

    /** A real JPEG that MediaStore and then the gallery's scanner know. */
    private File photo(String name) throws Exception {
        File file = new File(mCamera, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        mMediaStore.add(file);
        return file;
    }

    private void scan() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GalleryMediaScannerProvider.PERMISSION_SCAN);
        mResolver.call(GalleryMediaScannerProviderContract.AUTHORITY_URI, GalleryMediaScannerProvider.METHOD_SCAN,
                mCamera.getAbsolutePath(), null);
    }

    private long idOf(File file) {
        try (Cursor cursor = mResolver.query(GalleryContract.Cloud.CLOUD_URI, new String[]{"_id"}, "localFile=?",
                new String[]{file.getAbsolutePath()}, null)) {
            assertTrue(file + " scanned", cursor.moveToFirst());
            return cursor.getLong(0);
        }
    }

    private Bundle call(String method, Bundle extras) {
        return mResolver.call(GalleryContract.AUTHORITY_URI, method, null, extras);
    }

    private int count(android.net.Uri uri, String selection, String... args) {
        try (Cursor cursor = mResolver.query(uri, new String[]{"_id"}, selection, args, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void favoriteByPathThenRemoveById() throws Exception {
        File a = photo("IMG_A.jpg");
        scan();
        long id = idOf(a);

        Bundle add = new Bundle();
        add.putInt("add_remove_by", 2);
        add.putInt("operation_type", 1);
        add.putStringArray("extra_src_paths", new String[]{a.getAbsolutePath(), new File(mCamera, "none.jpg").getAbsolutePath()});
        // Each path answers its media id; a path that no media stands for answers -102.
        assertArrayEquals(new long[]{id, -102L}, call(GalleryContract.Method.ADD_REMOVE_FAVORITE, add).getLongArray("ids"));
        assertEquals(1, count(GalleryContract.Favorites.URI, "cloud_id=? AND isFavorite=1", String.valueOf(id)));
        assertTrue(MediaManager.getInstance().isFavorite(id));

        Bundle remove = new Bundle();
        remove.putInt("add_remove_by", 1);
        remove.putInt("operation_type", 2);
        remove.putLongArray("extra_src_media_ids", new long[]{id});
        call(GalleryContract.Method.ADD_REMOVE_FAVORITE, remove);
        assertEquals(0, count(GalleryContract.Favorites.URI, "cloud_id=?", String.valueOf(id)));
        assertFalse(MediaManager.getInstance().isFavorite(id));
    }

    @Test
    public void replaceMovesTheFavoriteToTheNewMediaOnlyWhenTheOldOneHadIt() throws Exception {
        File a = photo("IMG_A.jpg");
        File b = photo("IMG_B.jpg");
        File c = photo("IMG_C.jpg");
        scan();
        long idA = idOf(a);
        long idB = idOf(b);
        long idC = idOf(c);
        Bundle add = new Bundle();
        add.putInt("add_remove_by", 1);
        add.putInt("operation_type", 1);
        add.putLongArray("extra_src_media_ids", new long[]{idA});
        call(GalleryContract.Method.ADD_REMOVE_FAVORITE, add);

        // add_remove_by absent: the favorite of the first media goes to the second (a copy that replaced it).
        Bundle replace = new Bundle();
        replace.putLongArray("extra_src_media_ids", new long[]{idA, idB});
        assertArrayEquals(new long[]{idB}, call(GalleryContract.Method.ADD_REMOVE_FAVORITE, replace).getLongArray("ids"));
        assertEquals(0, count(GalleryContract.Favorites.URI, "cloud_id=?", String.valueOf(idA)));
        assertEquals(1, count(GalleryContract.Favorites.URI, "cloud_id=? AND isFavorite=1", String.valueOf(idB)));
        assertFalse(MediaManager.getInstance().isFavorite(idA));
        assertTrue(MediaManager.getInstance().isFavorite(idB));

        // A media that was no favorite hands nothing on.
        replace.putLongArray("extra_src_media_ids", new long[]{idC, idA});
        call(GalleryContract.Method.ADD_REMOVE_FAVORITE, replace);
        assertEquals(1, count(GalleryContract.Favorites.URI, null));
        assertFalse(MediaManager.getInstance().isFavorite(idA));
    }

    @Test
    public void favoritesMarkedInMediaStoreBecomeGalleryFavorites() throws Exception {
        File a = photo("IMG_A.jpg");
        photo("IMG_B.jpg");
        scan();
        ContentValues favorite = new ContentValues();
        favorite.put(MediaStore.MediaColumns.IS_FAVORITE, 1);
        mResolver.update(MediaStore.Files.getContentUri("external"), favorite, "_data=?", new String[]{a.getAbsolutePath()});

        // As the home screen does once a process.
        FavoriteSyncHelper.syncFavorite(RuntimeEnvironment.getApplication());
        assertEquals(1, count(GalleryContract.Favorites.URI, "isFavorite=1"));
        assertEquals(1, count(GalleryContract.Favorites.URI, "cloud_id=?", String.valueOf(idOf(a))));
        assertTrue(MediaManager.getInstance().isFavorite(idOf(a)));
    }

    @Test
    public void anotherAppNeedsTheWritePermission() throws Exception {
        File a = photo("IMG_A.jpg");
        scan();
        Bundle add = new Bundle();
        add.putInt("add_remove_by", 1);
        add.putInt("operation_type", 1);
        add.putLongArray("extra_src_media_ids", new long[]{idOf(a)});
        ShadowBinder.setCallingUid(android.os.Process.myUid() + 1);
        try {
            call(GalleryContract.Method.ADD_REMOVE_FAVORITE, add);
            fail("a caller without com.xiaomi.gallery.permission.CLOUD ran a cloud manager method");
        } catch (SecurityException expected) {
            // The permission stays in force.
        } finally {
            ShadowBinder.reset();
        }
        assertEquals(0, count(GalleryContract.Favorites.URI, null));
    }
}
