/*
 * Drives the shared-album detail page with Robolectric activity controllers against a database
 * that is reset before and after every test. Data is seeded by scanning photo files or by writing
 * rows through the content resolver. The page is then started either by clicking the album's cell
 * on the albums page or from a hand-built intent. Because the views load asynchronously, each test
 * repeatedly idles the main looper through ViewTestSupport.idleUntil until the views it needs
 * exist, and only then asserts. Each test ends by pausing, stopping and destroying its controller
 * and draining the main looper, so no posted work runs into the next test.
 */
package com.miui.gallery.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.activity.AlbumDetailActivity;
import com.miui.gallery.activity.InternalPhotoPageActivity;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.ShareAlbumHelper;
import com.miui.gallery.ui.MicroThumbGridItem;
import com.miui.gallery.ui.ShareAlbumDetailGridHeaderItem;
import com.miui.gallery.ui.album.main.AlbumActivity;
import com.miui.gallery.util.PhotoPageIntent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

/**
 * A shared album opens from the albums page on its own page: the header with the album's name and the invite row
 * (nobody shares it yet), its photos by day under headers with the day's count, and a photo opens the photo page on
 * the album's media. A share album just made first asks whom to invite.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAlbumDetailFragmentTest {

    /**
     * The same method runs both before and after each test, so neither the scanned photos nor the
     * album rows one test writes are seen by the next.
     */
    @Before
    @After
    public void reset() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void aSharedAlbumOpensWithItsHeaderAndItsPhotosByDay() throws Exception {
        // Three photos in one folder, two taken on May 1 and one on May 3, give the album two day
        // groups of 2 and 1 photos; the header assertions below check these newest day first.
        File first = DataLayerTestSupport.scanPhoto("Pictures/Family", "IMG_1.jpg", "2024:05:01 10:00:00");
        DataLayerTestSupport.scanPhoto("Pictures/Family", "IMG_2.jpg", "2024:05:01 11:00:00");
        DataLayerTestSupport.scanPhoto("Pictures/Family", "IMG_3.jpg", "2024:05:03 11:00:00");
        // The album id is read back from the first photo's cloud row because scanning is what
        // assigns it. The update then marks that album shared and gives it a server id, the same
        // marking the share flow writes.
        long album = Long.parseLong(DataLayerTestSupport.cloudValue(first, "localGroupId"));
        ContentValues values = new ContentValues();
        values.put("attributes", ShareAlbumCacheManager.ATTRIBUTE_SHARED);
        values.put("serverId", "98765");
        RuntimeEnvironment.getApplication().getContentResolver().update(GalleryContract.Album.URI, values, "_id = ?",
                new String[]{String.valueOf(album)});

        // setup() takes the activity through create, start and resume, so the albums list begins
        // loading.
        ActivityController<AlbumActivity> albumsController = Robolectric.buildActivity(AlbumActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class)).setup();
        AlbumActivity albums = albumsController.get();
        View[] name = new View[1];
        // The albums list fills in off the main thread, so the search repeats until a title view
        // reading Family is attached. The one-element array lets the lambda hand the found view
        // out.
        ViewTestSupport.idleUntil(() -> {
            RecyclerView list = albums.findViewById(android.R.id.list);
            name[0] = list == null ? null : ViewTestSupport.find(list, v -> v.getId() == R.id.album_common_title
                    && "Family".contentEquals(((TextView) v).getText()));
            return name[0] != null;
        });
        View cell = name[0];
        // The click handler sits on the RecyclerView's direct child, not on the title text, so the
        // loop climbs through the parents until it reaches the item view.
        while (!(cell.getParent() instanceof RecyclerView)) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        // Robolectric records a started activity instead of launching it. The captured intent is
        // replayed in a new controller, so the detail page gets exactly the extras the albums page
        // set.
        Intent albumIntent = shadowOf(albums).getNextStartedActivity();
        albumsController.pause().stop().destroy();

        ActivityController<AlbumDetailActivity> controller = Robolectric.buildActivity(AlbumDetailActivity.class,
                albumIntent).setup();
        AlbumDetailActivity page = controller.get();
        List<String> headers = new ArrayList<>();
        List<View> photos = new ArrayList<>();
        // On each pass both lists are cleared and rebuilt from the children attached at that
        // moment, because the grid may still be rebinding. The wait ends once three photo cells
        // are laid out.
        ViewTestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            headers.clear();
            photos.clear();
            RecyclerView grid = page.findViewById(R.id.recycler_view);
            if (grid != null) {
                for (int i = 0; i < grid.getChildCount(); i++) {
                    View child = grid.getChildAt(i);
                    if (child instanceof ShareAlbumDetailGridHeaderItem) {
                        headers.add(((ShareAlbumDetailGridHeaderItem) child).mStartInfo.getText().toString());
                    } else if (child instanceof MicroThumbGridItem) {
                        photos.add(child);
                    }
                }
            }
            return photos.size() == 3;
        });
        TextView albumName = page.findViewById(R.id.album_name);
        assertEquals("Family", albumName.getText().toString());
        // The invite row shows because the album has a server id but nobody shares it yet.
        assertEquals(View.VISIBLE, page.findViewById(R.id.invite_container).getVisibility());
        assertEquals(2, headers.size());
        // Headers come newest first. The first one is May 3 with its single photo, so the count is
        // singular; the second is May 1 with two photos, so the count is plural.
        assertTrue(headers.get(0), headers.get(0).contains("May 3") && headers.get(0).endsWith("1 photo"));
        assertTrue(headers.get(1), headers.get(1).contains("May 1") && headers.get(1).endsWith("2 photos"));

        // In grid order the May 3 photo comes first, so cell 1 is the first May 1 photo. The photo
        // page intent carries it as position 1 of the album's 3 items.
        photos.get(1).performClick();
        Intent photoIntent = shadowOf(page).getNextStartedActivity();
        assertNotNull(photoIntent);
        assertEquals(InternalPhotoPageActivity.class.getName(), photoIntent.getComponent().getClassName());
        assertEquals(1, photoIntent.getIntExtra(PhotoPageIntent.EXTRA_PHOTO_INIT_POSITION, -1));
        assertEquals(3, photoIntent.getIntExtra(PhotoPageIntent.EXTRA_PHOTO_COUNT, -1));
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An album that another account shares with this one shows its photo under the day it was taken. */
    @Test
    public void aSharedWithMeAlbumsPhotoIsUnderItsOwnDay() throws Exception {
        // The helper creates an album that another account shares with this one. Its local id is
        // written into the photo row below, and its uniform id is used to open the page.
        long id = DataLayerTestSupport.addAlbumSharedWithAccount("Holiday");
        ContentValues photo = new ContentValues();
        photo.put("fileName", "IMG_1.jpg");
        photo.put("mimeType", "image/jpeg");
        // This is noon local time on 10 June 2024 in epoch milliseconds, converted with the system
        // zone so the page's day header falls on that same date.
        photo.put("dateTaken", LocalDateTime.of(2024, 6, 10, 12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        photo.put("serverType", 1);
        photo.put("serverStatus", "custom");
        photo.put("localFlag", 0);
        photo.put("localGroupId", id);
        // The photo goes straight into the share image table with localFlag 0, tied to the album
        // through localGroupId.
        RuntimeEnvironment.getApplication().getContentResolver().insert(GalleryContract.ShareImage.SHARE_URI, photo);

        // The page is opened with the uniform album id rather than the local one, which is how an
        // album shared with this account is named to the page.
        ActivityController<AlbumDetailActivity> controller = Robolectric.buildActivity(AlbumDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class)
                        .putExtra("album_id", ShareAlbumHelper.getUniformAlbumId(id)).putExtra("album_name", "Holiday"))
                .setup();
        AlbumDetailActivity page = controller.get();
        ShareAlbumDetailGridHeaderItem[] header = new ShareAlbumDetailGridHeaderItem[1];
        ViewTestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView grid = page.findViewById(R.id.recycler_view);
            // The page counts as loaded once any day header is attached to the grid.
            header[0] = grid == null ? null : ViewTestSupport.find(grid, v -> v instanceof ShareAlbumDetailGridHeaderItem);
            return header[0] != null;
        });
        String day = header[0].mStartInfo.getText().toString();
        // For this album the header's date text includes the year, and the count is singular for
        // the one photo.
        assertTrue(day, day.contains("Jun 10, 2024") && day.endsWith("1 photo"));
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aShareAlbumJustMadeAsksWhomToInvite() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("Pictures/Trip", "IMG_1.jpg", "2024:05:01 10:00:00");
        long album = Long.parseLong(DataLayerTestSupport.cloudValue(photo, "localGroupId"));
        // The attributes extra marks the album shared, and enter_by_create marks it as just made;
        // together they are what make the page ask whom to invite as it opens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class)
                .putExtra("album_id", album).putExtra("album_name", "Trip")
                .putExtra("attributes", ShareAlbumCacheManager.ATTRIBUTE_SHARED).putExtra("enter_by_create", true);
        ActivityController<AlbumDetailActivity> controller = Robolectric.buildActivity(AlbumDetailActivity.class,
                intent).setup();
        AlbumDetailActivity page = controller.get();
        ListView[] choices = new ListView[1];
        // The dialog appears only after the page has loaded, so the latest dialog is polled until
        // its window holds a ListView with two choices.
        ViewTestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            choices[0] = dialog == null || dialog.getWindow() == null ? null
                    : ViewTestSupport.find(dialog.getWindow().getDecorView(), v -> v instanceof ListView);
            return choices[0] != null && choices[0].getAdapter().getCount() == 2;
        });
        // Choosing entry 0 starts the invite page. Its intent carries a share path for this album
        // and first_enter set to true.
        choices[0].performItemClick(choices[0].getAdapter().getView(0, null, choices[0]), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent invite = shadowOf(page).getNextStartedActivity();
        assertNotNull(invite);
        assertEquals(ShareAlbumInviteActivity.class.getName(), invite.getComponent().getClassName());
        Path path = invite.getParcelableExtra("share_path");
        assertEquals(album, path.getAlbumId());
        assertTrue(invite.getBooleanExtra("first_enter", false));
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theBarIsClearOverTheCoverAndShownOnceTheGridScrollsPastIt() throws Exception {
        File first = null;
        // Twenty-four photos on twenty-four different days give the grid more items than photos,
        // because of the day headers. That is enough content to scroll well past the cover.
        for (int i = 1; i <= 24; i++) {
            File photo = DataLayerTestSupport.scanPhoto("Pictures/Trip", "IMG_" + i + ".jpg",
                    String.format("2024:05:%02d 10:00:00", i));
            first = first == null ? photo : first;
        }
        long album = Long.parseLong(DataLayerTestSupport.cloudValue(first, "localGroupId"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class)
                .putExtra("album_id", album).putExtra("album_name", "Trip")
                .putExtra("attributes", ShareAlbumCacheManager.ATTRIBUTE_SHARED);
        ActivityController<AlbumDetailActivity> controller = Robolectric.buildActivity(AlbumDetailActivity.class,
                intent).setup();
        AlbumDetailActivity page = controller.get();
        RecyclerView[] grid = new RecyclerView[1];
        ViewTestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            grid[0] = page.findViewById(R.id.recycler_view);
            return grid[0] != null && grid[0].getAdapter().getItemCount() > 24;
        });
        WindowInsetsControllerCompat statusBar = new WindowInsetsControllerCompat(page.getWindow(),
                page.getWindow().getDecorView());
        // The action bar's start view is the back button. It is cast to ImageView so the resource
        // its drawable was created from can be checked.
        ImageView back = (ImageView) page.getAppCompatActionBar().getStartView();

        // After scrolling 5000 px down, past the cover, the bar shows: the status bar uses its
        // light appearance and the back icon switches to the dark variant. Scrolling back up to
        // the cover turns the light appearance off again.
        grid[0].scrollBy(0, 5000);
        assertTrue(statusBar.isAppearanceLightStatusBars());
        assertEquals(R.drawable.miuix_appcompat_action_bar_back_dark,
                shadowOf(back.getDrawable()).getCreatedFromResId());
        grid[0].scrollBy(0, -5000);
        assertFalse(statusBar.isAppearanceLightStatusBars());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
