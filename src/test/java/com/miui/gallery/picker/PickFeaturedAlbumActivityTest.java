package com.miui.gallery.picker;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.provider.DataLayerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Another app's pick on the featured albums page: the albums of both folders are offered; a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class PickFeaturedAlbumActivityTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    private static View titled(View root, String title) {
        return ViewTestSupport.find(root, v -> v.getId() == R.id.album_common_title
                && title.contentEquals(((TextView) v).getText()));
    }

    @Test
    public void theFeaturedPageOffersBothFoldersAndATapOpensOne() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2020:01:02 03:04:05");
        DataLayerTestSupport.scanPhoto("Pictures/Trip", "IMG_2.jpg", "2022:02:02 10:00:00");
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        intent.setClass(RuntimeEnvironment.getApplication(), PickFeaturedAlbumActivity.class);
        PickFeaturedAlbumActivity activity = Robolectric.buildActivity(PickFeaturedAlbumActivity.class, intent)
                .setup().get();
        View root = activity.getWindow().getDecorView();
        ViewTestSupport.idleUntil(() -> titled(root, "Camera") != null && titled(root, "Trip") != null);

        View cover = ViewTestSupport.find(root, v -> v.getId() == R.id.cover_layout
                && "Trip".contentEquals(v.getContentDescription()));
        // The page takes no tap within 400 ms of the last one (ClickUtils.isDoubleClick).
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        cover.performClick();
        // The album opens in the picker (its album page), not the gallery's album page.
        ViewTestSupport.idleUntil(() -> {
            androidx.recyclerview.widget.RecyclerView photos = PickAlbumDetailActivityTest.findList(
                    activity.findViewById(R.id.album_detail));
            return photos != null && photos.getAdapter() != null && photos.getAdapter().getItemCount() == 1;
        });
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
