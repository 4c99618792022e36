package com.miui.gallery.provider.peoplecover;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A face is a cover candidate when its square, doubled, reaches the extra-large face size. */
@RunWith(RobolectricTestRunner.class)
public class CoverImageSizeStrategyTest {

    private static MatrixCursor face(float left, float top, float right, float bottom, int width, int height) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"faceId", "groupId", "angle", "smile", "confidence",
                "mediaId", "leftTopX", "leftTopY", "rightBottomX", "rightBottomY", "c10", "c11", "width", "height"});
        cursor.addRow(new Object[]{1, 1, 0, 0, 1f, 1, left, top, right, bottom, 0, 0, width, height});
        cursor.moveToFirst();
        return cursor;
    }

    @Test
    public void isValid_byTheDoubledFaceSquare() {
        CoverImageSizeStrategy strategy = new CoverImageSizeStrategy(1);
        // 48dp is 48 px at the test's density: a 100 px face (200 px doubled) passes.
        assertTrue(strategy.isValid(face(0.25f, 0.25f, 0.35f, 0.35f, 1000, 1000)));
        // A 10 px face doubles to 20 px: too small.
        assertFalse(strategy.isValid(face(0.5f, 0.5f, 0.51f, 0.51f, 1000, 1000)));
        assertFalse(strategy.isValid(null));
    }
}
