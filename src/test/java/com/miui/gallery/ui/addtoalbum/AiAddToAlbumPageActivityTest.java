/*
 * Opens the add-to-album page for one scanned photo, waits for its sheet's list to show the create
 * entry and the two albums the scans formed, then taps one album. The database is reset before and
 * after, so only these two scans make albums, and tearDown winds down the activity when it was
 * built.
 */
package com.miui.gallery.ui.addtoalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.widget.recyclerview.ItemClickSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The add-to-album page: its sheet lists the create button and the albums; a tap on an album picks it. */
@RunWith(RobolectricTestRunner.class)
public class AiAddToAlbumPageActivityTest {
    /**
     * Kept so tearDown can pause, stop and destroy the activity.
     */
    private ActivityController<AiAddToAlbumPageActivity> mController;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void theSheetListsTheAlbumsAndATapOnOnePicksIt() throws Exception {
        // Only this photo's id goes to the page; the second scan exists just to form the Trips
        // album.
        long photo = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_1.jpg", "2023:01:02 03:04:05");
        DataLayerTestSupport.scanPhoto("Pictures/Trips", "trip.jpg", "2023:02:02 03:04:05");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AiAddToAlbumPageActivity.class)
                .putExtra("media_id_array", new long[]{photo});
        // setup() runs the activity up to resume so its sheet can be inflated.
        mController = Robolectric.buildActivity(AiAddToAlbumPageActivity.class, intent).setup();
        AiAddToAlbumPageActivity page = mController.get();

        // A one-element array lets the polling lambda store the list it finds, since a lambda can
        // only capture effectively final locals.
        RecyclerView[] list = new RecyclerView[1];
        ViewTestSupport.idleUntil(() -> {
            list[0] = page.findViewById(R.id.recyclerViewList);
            // The list is looked up on each poll because it can be missing before the sheet is
            // shown; three children means the create entry plus both albums.
            return list[0] != null && list[0].isShown() && list[0].getChildCount() == 3;
        });
        List<String> titles = new ArrayList<>();
        View trips = null;
        for (int i = 0; i < list[0].getChildCount(); i++) {
            View cell = list[0].getChildAt(i);
            String title = ((TextView) cell.findViewById(R.id.album_common_title)).getText().toString();
            titles.add(title);
            if ("Trips".equals(title)) {
                trips = cell;
            }
        }
        // The create entry comes first, then the albums, Camera before Trips.
        assertEquals("[New album, Camera, Trips]", titles.toString());

        assertNotNull(trips);
        // Checking the page is still open before the tap shows that the tap is what finishes it.
        assertFalse(page.isFinishing());
        assertTrue(ItemClickSupport.from(list[0]).performItemClick(trips.getX() + trips.getWidth() / 2f,
                trips.getY() + trips.getHeight() / 2f));
        // Picking an album finishes the page.
        assertTrue(page.isFinishing());
    }
}
