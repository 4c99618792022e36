package com.miui.gallery.provider.facecover;

import android.database.MatrixCursor;

import com.miui.gallery.assistant.model.MediaFeature;
import com.miui.gallery.dao.GalleryEntityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * A face's image score for the cover choice: with no algorithm data provider on the device the score is
 * the quality score that the gallery's own MediaFeature row keeps for the face's media.
 */
@RunWith(RobolectricTestRunner.class)
public class CoverImageScoreStrategyTest {

    private static MatrixCursor faceRow(long mediaId) {
        MatrixCursor cursor = new MatrixCursor(BaseFaceStrategy.Companion.getPROJECTION());
        cursor.addRow(new Object[]{"f1", "g1", 0.1f, 0.5f, 0.9f, mediaId, 0f, 0f, 1f, 1f});
        cursor.moveToFirst();
        return cursor;
    }

    @Test
    public void aFaceScoresItsMediaFeatureScoreAndNothingWithoutOne() {
        MediaFeature feature = new MediaFeature();
        feature.setMediaId(4711);
        feature.setScore(0.75);
        GalleryEntityManager.getInstance().insert(feature);

        CoverImageScoreStrategy strategy = new CoverImageScoreStrategy(8);
        assertEquals(0.75f, strategy.getScore(faceRow(4711)), 1e-6f);
        assertEquals(0f, strategy.getScore(faceRow(4712)), 0f);
    }
}
