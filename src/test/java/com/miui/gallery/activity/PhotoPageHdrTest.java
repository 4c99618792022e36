/*
 * Runs the internal photo page on one scanned photo and follows HDR from the preference to the
 * database. With the HDR show switch on, HdrManager.getInstance() returns a real manager instead
 * of the shared empty one, and the shown item gets an HdrMessage. That message is written as JSON
 * into the photo's Cloud description, unless the column already holds other text. One test takes
 * the manager's strategy and toggles the whole-display switch directly. open() waits only for a
 * non-zero item count, so each test waits for its own asynchronous results.
 */
package com.miui.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.model.BaseDataItem;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.ui.PhotoPageFragment;
import com.miui.gallery.ui.photoPage.hdr.HdrManager;
import com.miui.gallery.ui.photoPage.hdr.HdrMessage;
import com.miui.gallery.ui.photoPage.hdr.HdrUtils;
import com.miui.gallery.ui.photoPage.hdr.strategy.FrameworkHdrStrategy;
import com.miui.gallery.ui.photoPage.hdr.strategy.HdrStrategy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The photo page's HDR display on this device (no XDR screen): with the HDR switch on, the page's HdrManager
 * parses the shown photo's water mask (its description, its XMP) and keeps it in the photo's row.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPageHdrTest {

    @Before
    public void setUp() throws Exception {
        // Each test scans its own single photo into an empty database.
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.awaitWorkThread();
        // The managers are kept in a static array that outlives the activity; clearing it stops
        // the next test's getInstance() from reaching this test's manager.
        HdrManager.sHdrManagerArray.clear();
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void theShownPhotoGetsItsWaterMaskParsedAndKeptInItsRow() throws Exception {
        // Set before the page opens; with the switch off the page gets the empty manager instead,
        // as the last test shows.
        GalleryPreferences.HDRPref.setHDRShowSwitchOpen(true);
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:03:01 10:00:00");
        PhotoPageFragment fragment = open();
        assertNotSame(HdrManager.sEmpty, HdrManager.getInstance());
        assertTrue(HdrManager.getInstance().isHdrEnable());

        BaseDataItem item = fragment.getCurrentItem();
        // Both the message and its write to the row arrive asynchronously, so the test waits for
        // the two together.
        ViewTestSupport.idleUntil(() -> item.getHdrMessage() != null
                && DataLayerTestSupport.cloudValue(photo, "description") != null);
        // The file has no water mask in its XMP: the message says no mask, and the row keeps it as JSON.
        assertEquals(0, item.getHdrMessage().getMaskHeight());
        String description = DataLayerTestSupport.cloudValue(photo, "description");
        // Parses the stored text back into a message, which must carry the same zero mask height.
        HdrMessage kept = HdrUtils.getHdrMessage(description);
        assertNotNull(kept);
        assertEquals(0, kept.getMaskHeight());
        // Checks the raw text as well: it is the serialized message, carrying its paddingX key.
        assertTrue(description.contains("paddingX"));
    }

    @Test
    public void aDescriptionOfTheUsersTextIsNotOverwritten() throws Exception {
        GalleryPreferences.HDRPref.setHDRShowSwitchOpen(true);
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:03:01 10:00:00");
        ContentValues values = new ContentValues();
        // Writes the user's own text into the description column before the page opens.
        values.put("description", "our trip");
        RuntimeEnvironment.getApplication().getContentResolver().update(GalleryContract.Cloud.CLOUD_URI, values,
                "localFile = ?", new String[]{photo.getPath()});
        PhotoPageFragment fragment = open();
        BaseDataItem item = fragment.getCurrentItem();
        ViewTestSupport.idleUntil(() -> item.getHdrMessage() != null);
        // Waits for the work thread and then drains the main looper, so any write the message
        // could trigger has finished before the column is read.
        DataLayerTestSupport.awaitWorkThread();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("our trip", DataLayerTestSupport.cloudValue(photo, "description"));
    }

    /** This device's strategy (no XDR screen: the display service's switch) refuses to switch on a paused page. */
    @Test
    public void theStrategySwitchesTheWholeDisplayOnlyForAPageNotPaused() throws Exception {
        GalleryPreferences.HDRPref.setHDRShowSwitchOpen(true);
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:03:01 10:00:00");
        open();
        HdrManager manager = HdrManager.getInstance();
        // Asks the manager for a strategy directly; on this device it is the framework one.
        HdrStrategy strategy = manager.createStrategy();
        assertTrue(strategy instanceof FrameworkHdrStrategy);
        // By this point open() has already given the wrapper the page's pager.
        assertNotNull(manager.wrapper.mViewPager.get());

        // With the last flag set the request is refused and the wrapper stays off; with it cleared
        // the wrapper turns on and holds a token.
        strategy.setWholeDisplayEnable(true, false, true);
        assertFalse(manager.wrapper.mWholeDisplayEnable);
        strategy.setWholeDisplayEnable(true, false, false);
        assertTrue(manager.wrapper.mWholeDisplayEnable);
        assertNotNull(manager.wrapper.mToken);
    }

    @Test
    public void withTheHdrSwitchOffThePageHasNoHdrManager() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:03:01 10:00:00");
        PhotoPageFragment fragment = open();
        // Without the switch, getInstance() returns the shared empty manager.
        assertSame(HdrManager.sEmpty, HdrManager.getInstance());
        // Drains the main looper so anything the page posted has run before checking that nothing
        // was parsed or written.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragment.getCurrentItem().getHdrMessage());
        assertNull(DataLayerTestSupport.cloudValue(photo, "description"));
    }

    private static PhotoPageFragment open() throws Exception {
        InternalPhotoPageActivity page = Robolectric.buildActivity(InternalPhotoPageActivity.class,
                new Intent().setData(GalleryContract.Media.URI)).setup().get();
        PhotoPageFragment fragment = (PhotoPageFragment) page.getSupportFragmentManager()
                .findFragmentByTag("PhotoPageFragment");
        // Waits only for the items; tests that need the HDR message or the row wait for those
        // themselves.
        ViewTestSupport.idleUntil(() -> fragment.getCount() > 0);
        return fragment;
    }
}
