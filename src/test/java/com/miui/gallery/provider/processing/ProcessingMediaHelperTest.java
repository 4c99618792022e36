package com.miui.gallery.provider.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.miui.gallery.photosapi.PhotosOemApi;
import com.miui.gallery.util.Scheme;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The camera's processing list, read through its provider, blocks operations on those media. */
@RunWith(RobolectricTestRunner.class)
public class ProcessingMediaHelperTest {
    static final List<Object[]> sRows = new ArrayList<>();

    /** The camera's side: its list of media still processing. */
    public static class CameraProcessingProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            synchronized (sRows) {
                for (Object[] row : sRows) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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
    public void setUp() {
        ProcessingMediaHelper.mInstance = null;
        synchronized (sRows) {
            sRows.clear();
        }
        Robolectric.setupContentProvider(CameraProcessingProvider.class, PhotosOemApi.AUTHORITY);
    }

    @Test
    public void processingMediaOfTheCameraIsBlockedUntilItIsDone() throws Exception {
        File shot = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/Camera/IMG_0001.jpg");
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        synchronized (sRows) {
            sRows.add(new Object[]{42L, Scheme.FILE.wrap(shot.getPath()), 1, 1000L});
        }
        ProcessingMediaHelper helper = ProcessingMediaHelper.getInstance();

        List<ProcessingMedia> medias = helper.refreshProcessingMedias();
        assertEquals(1, medias.size());
        assertEquals(shot.getPath(), helper.getProcessingMediaByPath(shot.getPath()).getPath());
        // A file uri, a bare path and the MediaStore uri all name the processing media.
        assertTrue(helper.isMediaInProcessing(Scheme.FILE.wrap(shot.getPath())));
        assertTrue(helper.isMediaInProcessing(shot.getPath()));
        assertTrue(helper.isMediaInProcessing("content://media/external/images/media/42"));
        assertFalse(helper.isMediaInProcessing("content://media/external/images/media/43"));
        assertFalse(helper.isMediaInProcessing("content://media/external/images/media/abc"));
        assertTrue(helper.isBlurred(shot.getPath()));
        // The device has no feature to operate on processing media, so the gallery blocks it.
        assertTrue(helper.shouldBlockProcessingMedia(shot.getPath()));

        synchronized (sRows) {
            sRows.clear();
        }
        // The helper polls in the background: a poll that began before the camera dropped the shot
        // may answer the first refresh; the one after it reads the camera's current list.
        helper.refreshProcessingMedias();
        assertTrue(helper.refreshProcessingMedias().isEmpty());
        assertFalse(helper.shouldBlockProcessingMedia(shot.getPath()));
        assertNull(helper.getProcessingMediaByPath(shot.getPath()));
    }
}
