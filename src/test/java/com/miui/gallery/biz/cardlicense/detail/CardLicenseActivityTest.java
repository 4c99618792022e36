/*
 * Drives the card licence page end to end. A custom type with two scanned photos is stored, then
 * the activity is built and resumed. The test pumps the main looper and lays the list out by hand
 * until it holds the header and both photos. It then taps the second photo with a made-up down and
 * up pair and reads the intent the activity started, checking the target activity, the start
 * position and the licence id carried in the photo URI.
 */
package com.miui.gallery.biz.cardlicense.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.activity.InternalPhotoPageActivity;
import com.miui.gallery.biz.cardlicense.data.repository.CardLicenseRepositoryImpl;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.util.PhotoPageIntent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The card licence page (CardLicenseActivity and its fragment): a licence kind with its photos shows as a group
 * header over its photos, and a tap on a photo opens the photo page on that kind's photos at that photo.
 */
@RunWith(RobolectricTestRunner.class)
public class CardLicenseActivityTest {

    @Before
    public void setUp() throws Exception {
        // Both stores are reset here and again after the test, so rows do not cross between tests.
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetGalleryInfo();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetGalleryInfo();
    }

    @Test
    public void showsTheLicenceWithItsPhotosAndATapOpensThePhotoPage() throws Exception {
        long a = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "licence_a.jpg", "2024:05:01 09:00:00");
        long b = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "licence_b.jpg", "2024:05:02 09:00:00");
        long id = CardLicenseRepositoryImpl.getInstance().addCustomCardLicense("Licence", Arrays.asList(a, b));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardLicenseActivity.class);
        CardLicenseActivity activity = Robolectric.buildActivity(CardLicenseActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.data_view);
        // Loading is asynchronous, so up to 500 rounds of about 10 ms each idle the main looper
        // and measure and lay out the list at 720 by 1280. The loop stops when the adapter has
        // three items (one header, two photos) and all three are attached as children. Without the
        // manual layout the list would have no children to read.
        for (int i = 0; i < 500 && (list.getAdapter().getItemCount() != 3 || list.getChildCount() != 3); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            Thread.sleep(10);
        }
        // Fails here if the rounds ran out before the data arrived.
        assertEquals(3, list.getAdapter().getItemCount());
        // Child 0 is the group header, and its title is the type's name.
        assertEquals("Licence", ((TextView) list.getChildAt(0).findViewById(R.id.item_title)).getText().toString());

        // The newest photo comes first in its group; the tap is on the second one.
        View photo = list.getChildAt(2);
        // The centre of the tile, in the list's own coordinates, which is the space its
        // dispatchTouchEvent works in.
        float x = photo.getLeft() + photo.getWidth() / 2f;
        float y = photo.getTop() + photo.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later at the same point reads as a tap; idling afterwards
        // lets the click run before the started intent is read.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        Intent photoPage = shadowOf(activity).getNextStartedActivity();
        assertNotNull(photoPage);
        assertEquals(InternalPhotoPageActivity.class.getName(), photoPage.getComponent().getClassName());
        // Child 2 is the second photo once the header at child 0 is skipped, so the start position
        // within the kind's photos is 1.
        assertEquals(1, photoPage.getIntExtra(PhotoPageIntent.EXTRA_PHOTO_INIT_POSITION, -1));
        Uri uri = Uri.parse(photoPage.getStringExtra(PhotoPageIntent.EXTRA_PHOTO_URI));
        // The URI in the extra scopes the photo page to this type through its card_license_id
        // query parameter.
        assertEquals(String.valueOf(id), uri.getQueryParameter("card_license_id"));
    }
}
