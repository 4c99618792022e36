/*
 * Scans photos into DCIM/Camera and Pictures/Downloads, then marks the Downloads album with
 * ATTR_SHOW_IN_OTHER_ALBUMS through the album content URI. It follows the app's own jump:
 * IntentUtil.gotoOtherAlbumPage is called from a bare activity, and the captured intent opens
 * AlbumDetailActivity. The page's RecyclerView must list only Downloads. Tapping that row must
 * start an activity whose album_name extra is Downloads. The database is reset before and after
 * the test.
 */
package com.miui.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.activity.AlbumDetailActivity;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.GalleryIntent;
import com.miui.gallery.util.IntentUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The other albums page (the album intent of the other albums' id): the albums moved there; a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPageMainFragmentTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void theOtherAlbumsPageListsTheAlbumsMovedThereAndATapOpensOne() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2023:01:02 03:04:05");
        DataLayerTestSupport.scanPhoto("Pictures/Downloads", "D.jpg", "2023:01:02 03:04:05");
        ContentValues values = new ContentValues();
        // The update writes this flag as the whole attributes value of the matching album.
        values.put("attributes", Album.ATTR_SHOW_IN_OTHER_ALBUMS);
        RuntimeEnvironment.getApplication().getContentResolver().update(GalleryContract.Album.URI, values,
                "name = ?", new String[]{"Downloads"});

        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtil.gotoOtherAlbumPage(launcher, null);
        // Robolectric records started activities instead of launching them, so this returns the
        // intent gotoOtherAlbumPage issued.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(GalleryIntent.ACTION_VIEW_ALBUM_DETAIL, intent.getAction());

        AlbumDetailActivity page = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
        RecyclerView[] list = new RecyclerView[1];
        // The list may not exist on early passes, so it is looked up again on each one. The wait
        // ends at exactly one row, which leaves Camera out.
        ViewTestSupport.idleUntil(() -> {
            list[0] = page.findViewById(android.R.id.list);
            return list[0] != null && list[0].getChildCount() == 1;
        });
        TextView name = list[0].getChildAt(0).findViewById(R.id.album_common_title);
        assertEquals("Downloads", name.getText().toString());

        list[0].getChildAt(0).performClick();
        // The tap's started intent is captured the same way; null would mean the tap launched
        // nothing.
        Intent album = shadowOf(page).getNextStartedActivity();
        assertNotNull(album);
        assertEquals("Downloads", album.getStringExtra("album_name"));
    }
}
