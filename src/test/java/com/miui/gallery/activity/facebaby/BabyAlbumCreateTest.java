/*
 * Tests the baby album creation job without the settings page's UI. create submits
 * BabyAlbumSettingsFragment's CreateBabyAlbumAndSaveBabyInfoJob on the misc pool, blocks on it,
 * and idles the main looper so the job's posted finish and result reach the activity. It then
 * reads back the baby album of person "42". The test creates "Mia", checks the album's name and
 * the finished activity's result, then tries "mia" for the same person, which must return the same
 * album and leave the second activity open. The database and entity manager are reset before and
 * after each test.
 */
package com.miui.gallery.activity.facebaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.cloud.baby.BabyInfo;
import com.miui.gallery.model.dto.utils.AlbumDataHelper;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.FaceManager;
import com.miui.gallery.provider.deprecated.NormalPeopleFaceMediaSet;
import com.miui.gallery.util.GalleryIntent;
import com.miui.gallery.util.concurrent.ThreadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The baby album settings page in create mode: "finish" makes an album named after the baby that holds the
 * baby's info and the person, closes the page with the album's id, and a second baby of that name is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyAlbumCreateTest {
    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    /**
     * Both calls use people id "42", so the lookup at the end returns whichever album that person
     * has, new or existing.
     */
    private static long create(FragmentActivity activity, String name) {
        BabyInfo info = new BabyInfo(name, "2021-3-4", "girl", "child", null, "42", true, 0);
        ThreadManager.getMiscPool().submit(new BabyAlbumSettingsFragment.CreateBabyAlbumAndSaveBabyInfoJob(name, info,
                new NormalPeopleFaceMediaSet(5, "42", name, 7, 0), activity, "f1")).get();
        // The job posts its finish and result to the main thread. Idling runs them so isFinishing
        // and the result code can be read.
        ShadowLooper.idleMainLooper();
        return FaceManager.queryBabyAlbumByPeopleId("42");
    }

    @Test
    public void finishMakesTheBabyAlbumAndClosesThePageWithIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        long albumId = create(activity, "Mia");

        assertTrue(albumId > 0);
        // The album is looked up again by its id as a string, and its stored name must equal the
        // baby's name.
        assertEquals("Mia", AlbumDataHelper.queryAlbumForPinned(activity, String.valueOf(albumId)).getAlbumName());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals(albumId, Shadows.shadowOf(activity).getResultIntent()
                .getLongExtra(GalleryIntent.EXTRA_BABY_BABY_ALBUM_LOCAL_ID, -1));

        FragmentActivity again = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The second name differs only in case, yet the same album id comes back and the activity
        // does not finish. The name check therefore ignores case, and no second album is made.
        assertEquals(albumId, create(again, "mia"));
        assertTrue(!again.isFinishing());
    }
}
