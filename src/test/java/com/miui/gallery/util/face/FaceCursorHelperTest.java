package com.miui.gallery.util.face;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;

import com.miui.gallery.provider.DataLayerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The people rows joined with their cover faces' media: a person whose media is gone is left out. */
@RunWith(RobolectricTestRunner.class)
public class FaceCursorHelperTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void morePeopleThanSqliteBindsValuesAtOnceKeepTheirMedia() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:06:10 09:00:00");
        // The person on the photo, then 16400 whose media ids and server ids no media has: 32802 ids in all.
        MatrixCursor faces = new MatrixCursor(FaceCursorHelper.FACE_PROJECTION);
        for (int i = 0; i <= 16400; i++) {
            faces.newRow().add("_id", i).add("faceId", i).add("groupId", i).add("faceCount", 1)
                    .add("mediaId", i == 0 ? DataLayerTestSupport.cloudValue(photo, "_id") : String.valueOf(100000 + i))
                    .add("serverId", String.valueOf(200000 + i));
        }
        MatrixCursor people = new MatrixCursor(FaceCursorHelper.FACE_CLOUD);

        FaceCursorHelper.resetCursor(faces, people);

        assertEquals(1, people.getCount());
        people.moveToFirst();
        assertEquals(photo.getPath(), people.getString(people.getColumnIndex("localFile")));
    }
}
