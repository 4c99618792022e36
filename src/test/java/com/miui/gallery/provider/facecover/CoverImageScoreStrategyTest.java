package com.miui.gallery.provider.facecover;

import android.database.Cursor;
import android.database.MatrixCursor;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.miui.gallery.assistant.model.MediaFeature;
import com.miui.gallery.cloud.peopleface.LocalPeopleFaceManager;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.DataLayerTestSupport;

import org.junit.After;
import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

    @Before
    @After
    public void resetEntities() throws Exception {
        DataLayerTestSupport.resetEntityManager();
    }

    /**
     * The cover pass over all people: a person whose cover face was removed gets the best of its own faces
     * (frontal and smiling), not another person's equally good one.
     */
    @Test
    public void aPersonWhoseCoverFaceWasRemovedGetsItsBestOwnFace() {
        SupportSQLiteDatabase db = GalleryEntityManager.getInstance().getDatabase();
        Object[][] faces = {{11, 5, 4, 1, "[0,0,0]"}, {12, 5, 0, 0, null}, {13, 5, 0, 1, "[0,0,0]"},
                {21, 6, 0, 1, "[0,0,0]"}};
        for (Object[] face : faces) {
            db.execSQL("INSERT INTO FaceInfo (faceId, groupId, faceFlag, smile, angle, mediaId) VALUES (?, ?, ?, ?, ?, ?)",
                    new Object[]{face[0], face[1], face[2], face[3], face[4], 100 + (int) face[0]});
        }
        db.execSQL("INSERT INTO FaceClusterInfo (clusterId, coverFaceId, serverClusterId, localFlag) VALUES (?, ?, ?, ?)",
                new Object[]{5, 11, "s5", 0});

        LocalFaceCoverManager.Companion.startChooseCoverForAllPeople();

        try (Cursor cursor = db.query("SELECT coverFaceId FROM FaceClusterInfo WHERE clusterId = ?", new Object[]{5})) {
            cursor.moveToFirst();
            assertEquals(13L, cursor.getLong(0));
        }
    }

    /**
     * The pass over all people runs at most once a day from the time that its start saved; the face analysis
     * clears that time to have it run at the next load.
     */
    @Test
    public void theCoverPassOfAllPeopleRunsOnceADayUnlessTheAnalysisAsksAgain() {
        GalleryPreferences.Face.setResetFaceTimeWhenFeatureLoad(System.currentTimeMillis());
        assertFalse(LocalPeopleFaceManager.Companion.shouldResetPeopleState());
        GalleryPreferences.Face.setResetFaceTimeWhenFeatureLoad(0L);
        assertTrue(LocalPeopleFaceManager.Companion.shouldResetPeopleState());
    }
}
