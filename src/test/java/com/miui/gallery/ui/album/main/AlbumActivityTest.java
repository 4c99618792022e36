/*
 * Drives AlbumActivity under Robolectric against a gallery database that is reset before and after
 * each test. Photos are scanned through DataLayerTestSupport first, then the activity is built and
 * set up, and the main looper is idled until the list or a cell shows the awaited data. The tests
 * check the first cell's title, count and the intent its click starts. They also check that a move
 * through CloudUtils raises the destination album's count on the live page, and that the create
 * menu's first entry opens the creator dialog, whose confirm inserts an album row.
 */
package com.miui.gallery.ui.album.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.provider.CloudUtils;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cloudmanager.MediaStoreTestProvider;
import com.miui.gallery.ui.AlbumCreatorDialogFragment;
import com.miui.gallery.ui.BaseAlbumOperationDialogFragment;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.util.GalleryIntent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The albums page as the featured page's album card opens it: the scanned albums with counts; a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    @Before
    public void setUp() throws Exception {
        // Resetting both before and after each test keeps one test's albums out of the next test's
        // first cell and counts.
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void theAlbumsPageListsTheScannedAlbumsAndATapOpensTheAlbum() throws Exception {
        // Both shots land in the same folder, so they make one album whose cell reads "Camera"
        // with the count "2", as the asserts below expect.
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2023:01:02 03:04:05");
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2.jpg", "2023:02:02 03:04:05");

        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)).setup().get();
        // The wait is bounded by ten seconds of wall-clock time. The asserts below read child 0,
        // so they rely on the loop ending with at least one cell laid out.
        long end = System.currentTimeMillis() + 10000;
        RecyclerView list = null;
        while ((list == null || list.getChildCount() == 0) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The list is looked up again on each pass because it may not exist until the
            // activity's first layout has run on the idled looper.
            list = activity.findViewById(android.R.id.list);
        }
        assertNotNull(list);
        assertEquals("Camera", ((TextView) list.getChildAt(0).findViewById(R.id.album_common_title)).getText().toString());
        assertEquals("2", ((TextView) list.getChildAt(0).findViewById(R.id.album_common_sub_title)).getText().toString());

        list.getChildAt(0).performClick();
        // Robolectric records each activity start, and this call returns the next recorded intent,
        // so it must come after the click.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryIntent.ACTION_VIEW_ALBUM_DETAIL, next.getAction());
        assertEquals("Camera", next.getStringExtra("album_name"));
    }

    @Test
    public void aPhotoCopiedIntoAnAlbumRaisesItsCountOnThePage() throws Exception {
        // Registers MediaStoreTestProvider as the provider for the MediaStore authority for this
        // test only.
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
        long photo = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_1.jpg", "2023:01:02 03:04:05");
        // The Trip album's id is read from the localGroupId column of its one photo's cloud row.
        long trip = Long.parseLong(DataLayerTestSupport.cloudValue(DataLayerTestSupport.scanPhoto(
                "MIUI/Gallery/cloud/owner/Trip", "trip.jpg", "2022:05:05 10:00:00"), "localGroupId"));
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)).setup().get();
        // Waiting for "1" before the move makes sure the later "2" can only come from the move and
        // not from the first load.
        ViewTestSupport.idleUntil(() -> "1".equals(tripCount(activity)));

        CloudUtils.move(activity, trip, false, new long[]{photo});
        ViewTestSupport.idleUntil(() -> "2".equals(tripCount(activity)));
    }

    /** The count that Trip's cell shows, or null while the page shows no Trip. */
    private static String tripCount(AlbumActivity activity) {
        // contentEquals compares against any CharSequence, so styled title text still matches
        // "Trip".
        android.view.View title = ViewTestSupport.find(activity.findViewById(android.R.id.list),
                v -> v instanceof TextView && "Trip".contentEquals(((TextView) v).getText()));
        // The count is taken from a sibling of the title, so the title and its subtitle must share
        // a parent view.
        return title == null ? null : ((TextView) ((android.view.View) title.getParent())
                .findViewById(R.id.album_common_sub_title)).getText().toString();
    }

    @Test
    public void theCreateItemShowsTheCreateMenuWhoseNewAlbumMakesTheAlbum() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2023:01:02 03:04:05");
        AlbumActivity activity = Robolectric.buildActivity(AlbumActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // clickMenuItem reports whether the options menu handled the item; the create entries then
        // show as a popup whose content view is a ListView.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.create_album));
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(menu);
        android.widget.ListView items = (android.widget.ListView) menu.getContentView();
        assertEquals(activity.getString(R.string.create_new_album), items.getAdapter().getItem(0));
        assertEquals(activity.getString(R.string.create_new_share_album), items.getAdapter().getItem(1));
        // Position 0 is the plain new album entry, as the adapter check above confirms.
        items.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog is searched in the album tab fragment's child fragment manager under its
        // class-name tag, and it is cast to the base type to reach the input and confirm fields.
        BaseAlbumOperationDialogFragment dialog = (BaseAlbumOperationDialogFragment) activity.albumTabFragment
                .getChildFragmentManager().findFragmentByTag("AlbumCreatorDialogFragment");
        assertTrue(dialog instanceof AlbumCreatorDialogFragment);
        dialog.mInputView.setText("Trip");
        dialog.mConfirmButton.performClick();
        ViewTestSupport.idleUntil(() -> {
            // The cursor is closed on each polling pass; only exactly one row named Trip ends the
            // wait.
            try (Cursor cursor = activity.getContentResolver().query(GalleryContract.Album.URI, new String[]{"_id"},
                    "name = ?", new String[]{"Trip"}, null)) {
                return cursor != null && cursor.getCount() == 1;
            }
        });
    }
}
