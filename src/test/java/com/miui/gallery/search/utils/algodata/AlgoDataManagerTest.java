/*
 * Registers an in-memory ContentProvider under the AI service's authority, fills its quality table
 * with two rows, and asks AlgoDataManager for MediaFeature entities filtered on the AI side by
 * file path. The one row whose path matches the scanned photo must come back with the gallery's
 * own media id attached, together with its score, flag and version. The database is reset around
 * each test, and the provider keeps its rows only in memory.
 */
package com.miui.gallery.search.utils.algodata;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.miui.gallery.assistant.model.MediaFeature;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.search.utils.algodata.strategy.DataMergeStrategy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The AI service's image features (its quality table, keyed by file path) merged with the gallery's own
 * media rows: each feature comes back as the gallery's MediaFeature of the scanned photo at that path.
 */
@RunWith(RobolectricTestRunner.class)
public class AlgoDataManagerTest {

    /** Test-only stand-in for the device's AI service: its quality table in an in-memory database. */
    public static class FakeAlgoProvider extends ContentProvider {
        /**
         * A separate database is created in each provider's onCreate. It is held in memory, so its
         * rows disappear with the provider.
         */
        private SQLiteDatabase mDb;

        @Override
        public boolean onCreate() {
            mDb = SQLiteDatabase.create(null);
            // The columns follow the service's quality table. This test fills only id, version,
            // score, resultFlag and file_path; the other columns stay NULL.
            mDb.execSQL("CREATE TABLE quality (id INTEGER, version INTEGER, score REAL, iqaExpo REAL, iqaSatu REAL,"
                    + " iqaBala REAL, iqaHaze REAL, iqaNois REAL, iqaBlur REAL, iqaComP REAL, iqaNima REAL,"
                    + " iqaBlurType INTEGER, resultFlag INTEGER, mediaCalculationType INTEGER, clusterFeature TEXT,"
                    + " clusterGroupId INTEGER, file_path TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The uri is ignored. Every query reads the quality table with the caller's
            // projection, selection, arguments and order.
            return mDb.query("quality", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The values are inserted as given and the same uri is returned. delete and update
            // below change nothing and report 0 rows.
            mDb.insert("quality", null, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void aiFeaturesComeBackAsTheScannedPhotosFeatures() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240102_030405.jpg", "2024:01:02 03:04:05");
        // setupContentProvider creates the provider and registers it under this authority, so
        // resolver queries to that authority reach it.
        FakeAlgoProvider provider = Robolectric.setupContentProvider(FakeAlgoProvider.class,
                "com.xiaomi.aicr.provider.NLSCapabilityProvider");
        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("version", 3);
        values.put("score", 0.625);
        values.put("resultFlag", 5);
        values.put("file_path", photo.getPath());
        // Both inserts reuse the same ContentValues. The second changes only id and file_path, so
        // it keeps version 3, score 0.625 and flag 5, with a path the gallery never scanned.
        provider.insert(AlgoDataManager.uri_Feature, values);
        values.put("id", 2);
        values.put("file_path", "/sdcard/DCIM/Camera/not_in_the_gallery.jpg");
        provider.insert(AlgoDataManager.uri_Feature, values);

        long mediaId;
        // Reads the gallery's own _id for the scanned path, so the merged feature's media id can
        // be compared with it.
        try (Cursor cursor = provider.getContext().getContentResolver().query(
                com.miui.gallery.provider.GalleryContract.Cloud.CLOUD_URI, new String[]{"_id"}, "localFile = ?",
                new String[]{photo.getPath()}, null)) {
            assertTrue(cursor != null && cursor.moveToFirst());
            mediaId = cursor.getLong(0);
        }
        // Confirms that CompleteQueryUtil maps this media id back to the same path before the
        // merge itself is checked.
        assertEquals(photo.getPath(), CompleteQueryUtil.getInstance().convertMediaIdToPath(mediaId));

        // selectionAlgo and selectionArgsAlgo apply to the AI table. With one argument, "file_path
        // in (?)" selects only the scanned photo's row, so the second row is excluded before any
        // merge.
        DataMergeStrategy.QueryBuilder query = new DataMergeStrategy.QueryBuilder()
                .selectionAlgo("file_path in (?)")
                .selectionArgsAlgo(new String[]{photo.getPath()});
        List<MediaFeature> features = AlgoDataManager.getInstance().getEntityList(MediaFeature.class, query);
        assertEquals(1, features.size());
        MediaFeature feature = features.get(0);
        assertEquals(mediaId, feature.getMediaId());
        // 0.625 is exact in binary, so the 1e-9 tolerance only allows for the read back through
        // the cursor.
        assertEquals(0.625, feature.getScore(), 1e-9);
        assertEquals(5, feature.getFeatureFlag());
        assertEquals(3, feature.getVersion());

    }
}
