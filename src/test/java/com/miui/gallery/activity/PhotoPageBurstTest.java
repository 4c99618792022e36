/*
 * Builds a four-photo database in which three shots share a burst-style name and sit one second
 * apart, then opens the internal photo page on the media list to check how the burst is shown.
 * Folded, which is the default, the three shots count as one item beside the single older photo,
 * and the edit button starts the burst page, which the test then builds from the intent that was
 * recorded. With the unfold extra set, every shot is its own item. Each test goes through open(),
 * which waits for the page's asynchronous load before any assertion.
 */
package com.miui.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.ui.PhotoPageFragment;
import com.miui.gallery.util.PhotoPageIntent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The shots of a burst on the photo page: one item standing for all of them, whose edit opens the burst page on
 * every shot; a page opened with the burst unfolded shows each shot.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPageBurstTest {

    @Before
    public void setUp() throws Exception {
        // Starts from an empty database so the counts below are exactly the four photos scanned
        // here.
        DataLayerTestSupport.resetDatabase();
        // The shots are scanned a second apart, newest first; IMG_1 is two days older than all of
        // them.
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240303_BURST3.jpg", "2024:03:03 10:00:02");
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240303_BURST2.jpg", "2024:03:03 10:00:01");
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_20240303_BURST1.jpg", "2024:03:03 10:00:00");
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:03:01 10:00:00");
    }

    @After
    public void tearDown() throws Exception {
        // The cloud space helper is one shared instance, so its purchase receiver is unregistered
        // here to keep the registration from outliving this test's activity.
        com.miui.gallery.ui.photoPage.bars.TopBarCloudSpaceUtil.getInstance().unRegisterPurchaseReceiver(RuntimeEnvironment.getApplication());
        // Lets work still queued on the work thread finish before the reset, so no late write
        // lands in the next test's database.
        DataLayerTestSupport.awaitWorkThread();
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void aBurstIsOneItemAndItsEditOpensTheBurstPageOnAllShots() throws Exception {
        PhotoPageFragment fragment = open(new Intent().setData(GalleryContract.Media.URI));
        // There are two items: the three shots folded into one, plus IMG_1. The burst is the
        // newest, so it is the current item.
        assertEquals(2, fragment.getCount());
        BaseDataItem burst = fragment.getCurrentItem();
        assertTrue(burst.isBurstItem());
        assertEquals(3, burst.getBurstGroup().size());

        fragment.getView().findViewById(R.id.action_edit).performClick();
        // Under Robolectric the click only records the intent, so the test builds the burst page
        // from it by hand.
        Intent started = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        assertEquals(BurstPhotoActivity.class.getName(), started.getComponent().getClassName());
        BurstPhotoActivity page = Robolectric.buildActivity(BurstPhotoActivity.class, started).setup().get();
        // The burst page fills its pager asynchronously, and a count of three means every shot of
        // the group arrived.
        ViewTestSupport.idleUntil(() -> {
            ViewPager pager = page.findViewById(R.id.photo_pager);
            return pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() == 3;
        });
        assertEquals("1 of 3 selected", ((TextView) page.findViewById(R.id.choice_title)).getText().toString());
    }

    @Test
    public void openedUnfoldedThePageShowsEachShot() throws Exception {
        PhotoPageFragment fragment = open(new Intent().setData(GalleryContract.Media.URI)
                .putExtra(PhotoPageIntent.EXTRA_UNFOLD_BURST, true));
        // Unfolded, the three shots plus IMG_1 make four items.
        assertEquals(4, fragment.getCount());
        assertFalse(fragment.getCurrentItem().isBurstItem());
    }

    private static PhotoPageFragment open(Intent intent) throws Exception {
        InternalPhotoPageActivity page = Robolectric.buildActivity(InternalPhotoPageActivity.class, intent).setup().get();
        PhotoPageFragment fragment = (PhotoPageFragment) page.getSupportFragmentManager().findFragmentByTag("PhotoPageFragment");
        // The page loads its items off the main thread, so the fragment exists before it has a
        // count or a current item.
        ViewTestSupport.idleUntil(() -> fragment.getCount() > 0 && fragment.getCurrentItem() != null);
        return fragment;
    }
}
