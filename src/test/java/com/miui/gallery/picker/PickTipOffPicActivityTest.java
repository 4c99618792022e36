/*
 * Starts PickTipOffPicActivity under Robolectric with the extras a tip-off flow passes and checks
 * three paths. A single picked photo is resolved to its server id and a confirmation dialog is
 * shown. For the owner, confirming sends a report to a local cloud server and leaves no progress
 * fragment. For a sharer, the report carries the shared image's server id and the image row's
 * localFlag changes. Cloud and share rows are written through the content resolver to give photos
 * server ids and creators, and the server tests stop their LocalGalleryCloudServer in finally.
 */
package com.miui.gallery.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.cloud.CloudSyncTestSupport;
import com.miui.gallery.picker.wrapper.PickTipOffWrapper;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.ShareAlbumHelper;
import com.miui.gallery.share.utils.ShareAlbumContract;
import com.miui.gallery.util.TipOffUtils;
import com.xiaomi.micloudsdk.gallery.LocalGalleryCloudServer;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Collections;

/**
 * The tip-off pick page, as the share album's tip-off dialog opens it (album, category, share album id, up to 10
 * picks): the picked photos are looked up for their server ids and the user is asked to confirm before anything is
 * sent; a picked photo goes out under its server id. The owner's page lists the photos that others put in, a sharer's
 * the photos of the album shared with them; once confirmed, the report reaches the cloud server and no progress stays
 * over the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PickTipOffPicActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from an empty database, so every grid count below depends only on the
        // rows that test makes.
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        // The database is reset again so rows added here, including the share album rows, don't
        // reach the next test class.
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void pickedPhotosAreConfirmedBeforeTheReport() throws Exception {
        File file = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_a.jpg", "2021:01:02 03:04:05");
        // The scanned photo's cloud row is matched by its local file path and given serverId 1001
        // and serverStatus custom; 1001 is the id the pick must resolve to.
        ContentValues values = new ContentValues();
        values.put("serverId", "1001");
        values.put("serverStatus", "custom");
        RuntimeEnvironment.getApplication().getContentResolver().update(GalleryContract.Cloud.CLOUD_URI, values,
                "localFile = ?", new String[]{file.getPath()});

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickTipOffPicActivity.class);
        intent.putExtra("album_name", "Camera");
        intent.putExtra("album_id", 1L);
        intent.putExtra("ai_album", true);
        intent.putExtra("pick-upper-bound", 10);
        intent.putExtra("pick-need-id", true);
        intent.putExtra("share_album_full_server_id", "share-1");
        intent.putExtra("extra_pick_tip_off_category", ShareAlbumContract.TIP_OFF_CATE.values()[0]);
        FragmentActivity activity = Robolectric.buildActivity(PickTipOffPicActivity.class, intent).setup().get();
        // Runs the pending main-looper work so the page fragment and its grid are in place before
        // they are looked up.
        ShadowLooper.idleMainLooper();

        PickTipOffWrapper page = null;
        // Scans the attached fragments and keeps the last PickTipOffWrapper found, or null if
        // there is none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PickTipOffWrapper) {
                page = (PickTipOffWrapper) fragment;
            }
        }
        assertTrue("the tip-off page is shown", page != null);
        RecyclerView grid = PickAlbumDetailActivityTest.findList(activity.findViewById(R.id.album_detail));
        // The album grid lists exactly the one scanned photo.
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // mViewModel is the page's pick model, and its count shows the tap registered as a pick.
        assertEquals("the tap picks the photo", 1, page.mViewModel.count());

        // onDone begins the server-id lookup for the picks, and idling the looper lets the lookup
        // finish and the dialog appear.
        page.onDone(1);
        ShadowLooper.idleMainLooper();

        // ShadowDialog keeps the most recent dialog created, and it must be both present and
        // showing.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue("the report waits for the user's OK", confirm != null && confirm.isShowing());
        // mSelectImageIdList holds the picked photos' server ids as strings, not their local ids.
        assertEquals("the photo goes out under its server id", Collections.singletonList("1001"),
                page.mSelectImageIdList);
    }

    @Test
    public void theOwnersConfirmedReportReachesTheServerAndNoProgressStays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The local cloud server runs only for this test; the finally block stops it even when an
        // assertion fails.
        LocalGalleryCloudServer server = CloudSyncTestSupport.startServer(app);
        try {
            CloudSyncTestSupport.signIn(app, true);
            // Only IMG_a gets a server id and creator 7654321, while IMG_b keeps neither; with the
            // owner's selection from getSelectTipOffSelection(false), pickTheOnlyPhoto checks that
            // only IMG_a is listed.
            File others = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_a.jpg", "2021:01:02 03:04:05");
            DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_b.jpg", "2022:01:02 03:04:05");
            ContentValues values = new ContentValues();
            values.put("serverId", "1001");
            values.put("serverStatus", "custom");
            values.put("creatorId", "7654321");
            app.getContentResolver().update(GalleryContract.Cloud.CLOUD_URI, values, "localFile = ?",
                    new String[]{others.getPath()});
            // The second category is used so that the report's reason can be compared with that
            // category's report value.
            ShareAlbumContract.TIP_OFF_CATE category = ShareAlbumContract.TIP_OFF_CATE.values()[1];
            // The full share id is the signed-in account's name joined to 42 by a hyphen, and the
            // report must carry only the part after it, "42", as sharedAlbumId.
            Intent intent = new Intent(app, PickTipOffPicActivity.class).putExtra("album_id", 1L)
                    .putExtra("pick-upper-bound", 10).putExtra("pick-need-id", true)
                    .putExtra("share_album_full_server_id", CloudSyncTestSupport.ACCOUNT.name + "-42")
                    .putExtra("custom_selection", TipOffUtils.Companion.getSelectTipOffSelection(false))
                    .putExtra("extra_pick_tip_off_category", category);
            PickTipOffPicActivity activity = pickTheOnlyPhoto(intent, "another's photo alone");
            PickTipOffWrapper page = (PickTipOffWrapper) activity.getCurrentPage();

            page.onDone(1);
            ShadowLooper.idleMainLooper();
            // No fragment tagged PickTipOffWrapper may remain once the lookup is over, so its
            // progress is gone before the dialog is answered.
            assertNull("the lookup's progress closed",
                    activity.getSupportFragmentManager().findFragmentByTag("PickTipOffWrapper"));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Clicking the dialog's positive button sends the report, and the test idles until the
            // activity finishes.
            ViewTestSupport.idleUntil(activity::isFinishing);

            assertNull("the report's progress closed",
                    activity.getSupportFragmentManager().findFragmentByTag("PickTipOffWrapper"));
            // tipOffs lists the reports the local server received; the first one is checked.
            JSONObject report = server.tipOffs().get(0);
            assertEquals("42", report.getString("sharedAlbumId"));
            assertEquals(category.getReportValue(), report.getString("reason"));
            // imageIds is a JSON array of the picked photos' server ids as strings, here only
            // 1001.
            assertEquals("[\"1001\"]", report.getJSONArray("imageIds").toString());
        } finally {
            CloudSyncTestSupport.stopServer(server);
        }
    }

    @Test
    public void aSharerReportsAPhotoOfTheAlbumSharedWithThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalGalleryCloudServer server = CloudSyncTestSupport.startServer(app);
        try {
            CloudSyncTestSupport.signIn(app, true);
            // the account's own backed-up photo, in the camera album (_id 1, as the shared album's row)
            DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_a.jpg", "2021:01:02 03:04:05");
            // With no selection the update sets serverId 1001 on every cloud row, which at this
            // point is only the scanned photo.
            ContentValues own = new ContentValues();
            own.put("serverId", "1001");
            app.getContentResolver().update(GalleryContract.Cloud.CLOUD_URI, own, null, null);
            // A share-album row with albumId 7654321-5, creator 7654321 and name Holiday is
            // inserted, and its local row id is parsed from the returned URI.
            ContentValues album = new ContentValues();
            album.put("albumId", "7654321-5");
            album.put("creatorId", "7654321");
            album.put("fileName", "Holiday");
            long albumId = ContentUris.parseId(app.getContentResolver().insert(
                    GalleryContract.ShareAlbum.OTHER_SHARE_URI, album));
            // A shared image with serverId 2001 and localFlag 0 is tied to that album through
            // localGroupId, so it belongs to the album being opened.
            ContentValues photo = new ContentValues();
            photo.put("serverId", "2001");
            photo.put("creatorId", "7654321");
            photo.put("serverType", 1);
            photo.put("serverStatus", "custom");
            photo.put("localFlag", 0);
            photo.put("localGroupId", albumId);
            app.getContentResolver().insert(GalleryContract.ShareImage.SHARE_URI, photo);
            // The album is passed as its uniform id from ShareAlbumHelper and flagged as another's
            // share, and the full server id matches the inserted albumId; the sharer's selection
            // comes from getSelectTipOffSelection(true).
            Intent intent = new Intent(app, PickTipOffPicActivity.class)
                    .putExtra("album_id", ShareAlbumHelper.getUniformAlbumId(albumId))
                    .putExtra("other_share_album", true).putExtra("pick-upper-bound", 10)
                    .putExtra("pick-need-id", true).putExtra("share_album_full_server_id", "7654321-5")
                    .putExtra("custom_selection", TipOffUtils.Companion.getSelectTipOffSelection(true))
                    .putExtra("extra_pick_tip_off_category", ShareAlbumContract.TIP_OFF_CATE.values()[0]);
            // Only the shared image may be listed, not the account's own backed-up photo 1001.
            PickTipOffPicActivity activity = pickTheOnlyPhoto(intent, "the shared photo alone");

            ((PickTipOffWrapper) activity.getCurrentPage()).onDone(1);
            ShadowLooper.idleMainLooper();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ViewTestSupport.idleUntil(activity::isFinishing);

            // The report names the shared image 2001, not the account's photo 1001.
            assertEquals("[\"2001\"]", server.tipOffs().get(0).getJSONArray("imageIds").toString());
            // try-with-resources closes the cursor even if an assertion inside fails.
            try (Cursor reported = app.getContentResolver().query(GalleryContract.ShareImage.SHARE_URI,
                    new String[]{"localFlag"}, "serverId = ?", new String[]{"2001"}, null)) {
                assertTrue(reported.moveToFirst());
                // The reported image's localFlag must have moved from the 0 inserted above to 19.
                assertEquals("the shared photo is marked reported", 19, reported.getInt(0));
            }
        } finally {
            CloudSyncTestSupport.stopServer(server);
        }
    }

    /** Opens the pick page, which lists one photo, and picks it. */
    private static PickTipOffPicActivity pickTheOnlyPhoto(Intent intent, String listed) {
        // Builds, creates and resumes the activity, then idles the main looper so the grid has its
        // data before the count check.
        PickTipOffPicActivity activity = Robolectric.buildActivity(PickTipOffPicActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView grid = PickAlbumDetailActivityTest.findList(activity.findViewById(R.id.album_detail));
        // listed is used only as the assertion message.
        assertEquals(listed, 1, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        // Idles once more so the tap's pick has taken effect before the caller calls onDone.
        ShadowLooper.idleMainLooper();
        return activity;
    }
}
