/*
 * Drives the cleaner flow from start to end under Robolectric. setUp resets the gallery database
 * and entity manager, mounts a MediaStore test provider and grants the scan permission, and
 * tearDown resets both again so no test sees another's rows. Each photo goes through
 * copyOfOnePhoto, which scans it into the cloud table and registers it with the MediaStore
 * provider. The main test writes quality rows through WriteDataHelper and opens the cleaner page
 * through its URI. It then follows the similar item into the pick page, confirms the delete, and
 * checks the files, the cloud rows and a fresh similar scan; the second test checks how the writer
 * treats a row without a path.
 */
package com.miui.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.cleaner.ScannerManager;
import com.miui.gallery.cleaner.similar.SimilarScanner;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.provider.cloudmanager.MediaStoreTestProvider;
import com.miui.gallery.scanner.provider.GalleryMediaScannerProvider;
import com.miui.gallery.search.data.WriteDataHelper;
import com.miui.gallery.ui.MicroThumbGridItem;
import com.miui.gallery.util.ActionURIHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The cleaner page as the gallery opens it (its page URI): two copies of one photo that the algorithms put in one
 * similar group are its similar item; the pick page keeps the best unchecked, and its delete moves the other copy
 * to the trash, after which nothing similar is left.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanerActivityTest {
    /**
     * Application-wide resolver that copyOfOnePhoto uses to register files with the MediaStore
     * provider mounted in setUp.
     */
    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
        // Mounted in each setUp before any test body runs, so MediaStoreTestProvider.addFile has a
        // provider to write to.
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
        // The application holds the scanner provider's scan permission for every test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GalleryMediaScannerProvider.PERMISSION_SCAN);
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    /**
     * Scans the named file into DCIM/Camera with a fixed EXIF date, then also registers it with
     * the MediaStore provider; the main test calls it twice and expects both results to share a
     * sha1.
     */
    private File copyOfOnePhoto(String name) throws Exception {
        File file = DataLayerTestSupport.scanPhoto("DCIM/Camera", name, "2024:01:02 03:04:05");
        MediaStoreTestProvider.addFile(mResolver, file);
        return file;
    }

    @Test
    public void twoCopiesOfOnePhotoAreSimilarAndDeletingOneMovesItToTheTrash() throws Exception {
        File first = copyOfOnePhoto("IMG_1.jpg");
        File copy = copyOfOnePhoto("IMG_1_copy.jpg");
        // Equal sha1 values show that both cloud rows describe identical content, which is what
        // makes the two files copies of one photo.
        assertEquals(DataLayerTestSupport.cloudValue(first, "sha1"), DataLayerTestSupport.cloudValue(copy, "sha1"));
        // Both cloud ids are kept so the rows can be found again after the delete, when one file
        // is gone.
        long firstId = Long.parseLong(DataLayerTestSupport.cloudValue(first, "_id"));
        long copyId = Long.parseLong(DataLayerTestSupport.cloudValue(copy, "_id"));
        // The algorithms' quality rows, written back as the app writes them: one similar group, equal scores.
        MatrixCursor quality = new MatrixCursor(new String[]{"id", "file_path", "version", "score", "iqaExpo",
                "iqaSatu", "iqaBala", "iqaHaze", "iqaNois", "iqaBlur", "iqaComP", "iqaNima", "iqaBlueType",
                "clusterFeature", "resultFlag", "clusterGroupId", "mediaCalculationType"});
        // One row per file: the id counts up through getCount() + 1 (1, then 2), and both rows
        // share cluster group 7 and score 0.8, so neither copy scores higher.
        for (File file : new File[]{first, copy}) {
            quality.addRow(new Object[]{quality.getCount() + 1, file.getPath(), 1, 0.8, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    "[0.5]", 1, 7, 0});
        }
        WriteDataHelper.INSTANCE.writeCursorData(32, quality);

        // A bare FragmentActivity acts as the caller; handleUri must return true and start an
        // activity, which is read back as the next started intent.
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertTrue(ActionURIHandler.handleUri(home, GalleryContract.Common.URI_CLEANER_PAGE));
        Intent viewed = shadowOf(home).getNextStartedActivity();
        // Resolving the intent through the package manager, rather than reading a component, also
        // checks that the manifest routes this intent to CleanerActivity.
        assertEquals(CleanerActivity.class.getName(),
                home.getPackageManager().resolveActivity(viewed, 0).activityInfo.name);
        CleanerActivity cleaner = Robolectric.buildActivity(CleanerActivity.class, viewed).setup().get();
        String similarTitle = cleaner.getString(R.string.cleaner_similar_title);
        View root = cleaner.getWindow().getDecorView();
        // The similar card is filled in asynchronously, so the test idles until a TextView with
        // the similar title exists before looking it up again.
        ViewTestSupport.idleUntil(() -> ViewTestSupport.find(root, v -> v instanceof TextView
                && similarTitle.equals(((TextView) v).getText().toString())) != null);
        // The title's grandparent is taken as the card, since both the subtitle and the button are
        // found under it.
        View item = (View) ViewTestSupport.find(root, v -> v instanceof TextView
                && similarTitle.equals(((TextView) v).getText().toString())).getParent().getParent();
        // One similar group reads as "1 items, " followed by text the test does not check.
        assertTrue(((TextView) item.findViewById(R.id.subtitle)).getText().toString().startsWith("1 items, "));
        item.findViewById(R.id.button).performClick();

        // The button's click only records the pick page's intent, so that intent is built into a
        // new activity here.
        SimilarPhotoPickActivity pick = Robolectric.buildActivity(SimilarPhotoPickActivity.class,
                shadowOf(cleaner).getNextStartedActivity()).setup().get();
        RecyclerView grid = pick.findViewById(R.id.recycler_view);
        // The grid must reach three children before any check state is read; children 1 and 2 are
        // the two copies.
        ViewTestSupport.idleUntil(() -> grid.getChildCount() == 3);
        // Even with equal scores, the first photo stays unchecked as the one kept, and the second
        // is preselected for deletion.
        assertFalse(((MicroThumbGridItem) grid.getChildAt(1)).isChecked());
        assertTrue(((MicroThumbGridItem) grid.getChildAt(2)).isChecked());
        // Delete asks for confirmation, and its positive button starts the deletion; the pick page
        // finishing marks the end of that work.
        pick.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ViewTestSupport.idleUntil(pick::isFinishing);

        // The kept file is still on disk, and the copy's file is gone.
        assertTrue(first.isFile());
        assertFalse(copy.exists());
        // Ordered by _id, so the first row must be the kept photo's: its localFlag is anything but
        // 2, while the copy's row must carry 2 after the delete.
        try (Cursor rows = GalleryDBHelper.getInstance().getReadableDatabase().query(
                "SELECT _id, localFlag FROM cloud WHERE _id IN (?, ?) ORDER BY _id", new Object[]{firstId, copyId})) {
            assertTrue(rows.moveToFirst());
            assertEquals(firstId, rows.getLong(0));
            assertTrue(rows.getInt(1) != 2);
            assertTrue(rows.moveToNext());
            assertEquals(2, rows.getInt(1));
        }
        // The copy left alone is a group of one: nothing similar is left.
        assertEquals(SimilarScanner.ACTION_NONE,
                ScannerManager.getInstance().getScanner(SimilarScanner.MODULE).scan().getAction());
    }

    /** A quality row without a file path is skipped: the rows after it are still written. */
    @Test
    public void aQualityRowWithoutAPathIsSkipped() throws Exception {
        // A single scanned photo gives the second quality row a real path.
        File photo = copyOfOnePhoto("IMG_1.jpg");
        MatrixCursor quality = new MatrixCursor(new String[]{"id", "file_path", "version", "score", "iqaExpo",
                "iqaSatu", "iqaBala", "iqaHaze", "iqaNois", "iqaBlur", "iqaComP", "iqaNima", "iqaBlueType",
                "clusterFeature", "resultFlag", "clusterGroupId", "mediaCalculationType"});
        // The first row's file_path is null; the second row has the same values plus the photo's
        // path.
        quality.addRow(new Object[]{1, null, 1, 0.8, 0, 0, 0, 0, 0, 0, 0, 0, 0, "[0.5]", 1, 7, 0});
        quality.addRow(new Object[]{2, photo.getPath(), 1, 0.8, 0, 0, 0, 0, 0, 0, 0, 0, 0, "[0.5]", 1, 7, 0});

        // The result's qualityStartId must equal 2, the id of the row with a path, which shows
        // that the null-path row did not stop the write.
        assertEquals(2, WriteDataHelper.INSTANCE.writeCursorData(32, quality).getInt("qualityStartId"));
    }
}
