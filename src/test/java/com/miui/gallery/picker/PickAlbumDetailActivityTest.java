/*
 * Starts PickAlbumDetailActivity either from a hand-built intent or from the intent that a places
 * list starts. It then taps the first grid cell and checks the finished activity's result. The
 * other picker tests in this package share the static helpers mediaId and findList. mediaId reads
 * a media row's id by file name through the content resolver, and findList finds the first
 * RecyclerView under a view. Teardown clears the media_ids channel, which the place flow fills.
 */
package com.miui.gallery.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.R;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.search.core.suggestion.BaseSuggestion;
import com.miui.gallery.search.core.suggestion.ListSuggestionCursor;
import com.miui.gallery.util.LiveDataBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashSet;

/**
 * The picker opened on an album, as the picker's tag list opens it for a tag's photos (album, name and the tag's
 * selection in the intent, no bounds: a single pick): the sheet lists the album's photos that the selection takes,
 * and a tap picks one, hands the pick back to the tag list and closes the picker. A place of the picker's places list
 * hands its photos' ids on the "media_ids" channel: the sheet lists those.
 */
@RunWith(RobolectricTestRunner.class)
public class PickAlbumDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        LiveDataBus.get().clear("media_ids");
        DataLayerTestSupport.resetDatabase();
    }

    static long mediaId(String name) {
        // Queries the media table for the _id of the row whose fileName equals name. The assertion
        // fails the test when no row matches; with duplicate names, the first row returned wins.
        // try-with-resources closes the cursor either way.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                GalleryContract.Media.URI, new String[]{"_id"}, "fileName=?", new String[]{name}, null)) {
            assertTrue(cursor != null && cursor.moveToFirst());
            return cursor.getLong(0);
        }
    }

    /** The first list under the view. */
    static RecyclerView findList(View view) {
        // Returns whatever ViewTestSupport.find gives for the first RecyclerView match. Callers
        // that wait for a list poll until it is non-null.
        return ViewTestSupport.find(view, v -> v instanceof RecyclerView);
    }

    @Test
    public void aTapPicksTheTagsPhotoAndHandsItBack() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_a.jpg", "2021:01:02 03:04:05");
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_b.jpg", "2022:01:02 03:04:05");
        // IMG_b's id is the expected pick, read before the activity starts.
        long picked = mediaId("IMG_b.jpg");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickAlbumDetailActivity.class);
        intent.putExtra("album_name", "Camera");
        intent.putExtra("album_id", 1L);
        // The selection restricts the album to IMG_b.jpg, so only one of the two scanned photos
        // gets a cell.
        intent.putExtra("photo_selection", "fileName = 'IMG_b.jpg'");
        intent.putExtra("ai_album", true);
        Activity activity = Robolectric.buildActivity(PickAlbumDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        RecyclerView grid = findList(activity.findViewById(R.id.album_detail));
        assertEquals("the tag's photo alone", 1, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result holds the picked id as a decimal string inside a set.
        assertEquals(new HashSet<>(Collections.singletonList(String.valueOf(picked))),
                shadowOf(activity).getResultIntent().getSerializableExtra("internal_key_updated_selection"));
    }

    @Test
    public void aPlaceShowsItsPhotosAndATapPicksOne() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_a.jpg", "2021:01:02 03:04:05");
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_b.jpg", "2022:01:02 03:04:05");
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_c.jpg", "2023:01:02 03:04:05");
        // the place's row as the location source makes it: the search album's id, the place's media ids
        BaseSuggestion tokyo = new BaseSuggestion();
        // The place's URI is built on the album page URI with a query and an id. Its media ids are
        // a comma-separated pair, IMG_a and IMG_c, which leaves IMG_b out.
        tokyo.setIntentActionURI(GalleryContract.Common.URI_ALBUM_PAGE.buildUpon()
                .appendQueryParameter("query", "Tokyo").appendQueryParameter("id", "2147383644").build().toString());
        tokyo.setSuggestionMediaIds(mediaId("IMG_a.jpg") + "," + mediaId("IMG_c.jpg"));
        // The cursor wraps the single suggestion and is moved to its first row before the fragment
        // reads it.
        ListSuggestionCursor<BaseSuggestion> places =
                new ListSuggestionCursor<>(null, Collections.singletonList(tokyo));
        places.moveToFirst();
        // A bare FragmentActivity hosts the tag list fragment. The fragment is added without a
        // view through commitNow, so it is attached before the call below.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PickTagListFragment list = new PickTagListFragment();
        host.getSupportFragmentManager().beginTransaction().add(list, "places").commitNow();

        // Entering the place's results starts an activity from the host. Robolectric records its
        // intent, and the detail picker is built from it.
        list.enterLocalTagSearchImageResult(new View(host), places);
        ShadowLooper.idleMainLooper();
        Activity activity = Robolectric.buildActivity(PickAlbumDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        RecyclerView grid = findList(activity.findViewById(R.id.album_detail));
        // The two cells are IMG_a and IMG_c. Tapping child 0 yields IMG_c, the newer photo, so the
        // grid lists newest first.
        assertEquals("the place's two photos", 2, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new HashSet<>(Collections.singletonList(String.valueOf(mediaId("IMG_c.jpg")))),
                shadowOf(activity).getResultIntent().getSerializableExtra("internal_key_updated_selection"));
    }
}
