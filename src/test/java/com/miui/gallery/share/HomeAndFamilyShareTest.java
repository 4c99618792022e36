/*
 * Drives the share pages against a LocalGalleryCloudServer that setUp starts with a signed-in
 * account, then checks both the pages and what the server recorded. sharedAlbum makes a scanned
 * photo's album a shared cloud album, and joinedAlbum inserts and syncs an album that another user
 * shares with the account. Pages are opened by having one activity start an Intent and then
 * building the started activity with open. tap waits one second before clicking, and ClickUtils'
 * static last-click time is zeroed around every test. tearDown stops the server and reloads
 * HomeInfoCache.
 */
package com.miui.gallery.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.activity.AlbumDetailActivity;
import com.miui.gallery.cloud.CloudSyncTestSupport;
import com.miui.gallery.cloud.adapter.pull.PullHomeInfoAdapter;
import com.miui.gallery.model.datalayer.repository.album.common.CommonAlbumModelImpl;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.ShareAlbumHelper;
import com.miui.gallery.provider.album.config.QueryFlagsBuilder;
import com.miui.gallery.share.homebean.HomeInfoCache;
import com.miui.gallery.ui.album.common.AlbumConstants;
import com.miui.gallery.util.ClickUtils;
import com.xiaomi.micloudsdk.gallery.LocalGalleryCloudServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Sharing an album with the account's home and family, and leaving an album that another account shares (its page
 * and its manage page show its sharers), against the loopback cloud server, as the album pages open the share pages
 * (share.UIHelper).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAndFamilyShareTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * A fresh server for each test, started in setUp and stopped in tearDown.
     */
    private LocalGalleryCloudServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = CloudSyncTestSupport.startServer(mContext);
        CloudSyncTestSupport.signIn(mContext, true);
    }

    @Before
    @After
    public void forgetTheLastTap() {
        // a tap's time on one test's clock, which the next test's clock starts before
        ReflectionHelpers.setStaticField(ClickUtils.class, "sLastClickTime", 0L);
    }

    @After
    public void tearDown() throws Exception {
        CloudSyncTestSupport.stopServer(mServer);
        // the homes of this test's account stay out of the next test's albums
        HomeInfoCache.getInstance().reload();
    }

    /** The account's album made shared on the server, as the albums page makes it; its server id. */
    private String sharedAlbum(long[] localId) throws Exception {
        // The photo's cloud row supplies localGroupId, which is the local id of the album the scan
        // filed it in.
        File photo = DataLayerTestSupport.scanPhoto("Pictures/Trip", "IMG_1.jpg", "2024:05:01 10:00:00");
        localId[0] = Long.parseLong(DataLayerTestSupport.cloudValue(photo, "localGroupId"));
        // mData of the result is taken as the server id; mError is not checked in this helper.
        String serverId = AlbumShareOperations.tryToCreateCloudAlbum(String.valueOf(localId[0])).mData;
        ContentValues values = new ContentValues();
        // Marks the local album row shared and links it to the server id, as the albums page does
        // after creating the cloud album.
        values.put("attributes", ShareAlbumCacheManager.ATTRIBUTE_SHARED);
        values.put("serverId", serverId);
        mContext.getContentResolver().update(GalleryContract.Album.URI, values, "_id = ?",
                new String[]{String.valueOf(localId[0])});
        return serverId;
    }

    private static <T extends FragmentActivity> T open(FragmentActivity from, Class<T> page) {
        // Takes the next Intent that the from page started; if none was started the intent is null
        // and getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        // setup runs the activity to the resumed and visible state; the idle afterwards runs work
        // the page posted to the main looper.
        T activity = Robolectric.buildActivity(page, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static PreferenceFragmentCompat fragment(FragmentActivity page) {
        // Returns the first PreferenceFragmentCompat in the fragment manager's list and fails the
        // test if there is none.
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PreferenceFragmentCompat) {
                return (PreferenceFragmentCompat) fragment;
            }
        }
        throw new AssertionError("no preference page");
    }

    /** A tap a second after the last one (the pages take a second tap within their double-click time as none). */
    private static void tap(View view) {
        // Advancing the main looper's clock one second places this tap outside the double-click
        // window of the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    private static TextView text(View root, String text) {
        // Finds a TextView whose text equals the given string exactly, or null when none matches.
        return ViewTestSupport.find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    @Test
    public void theHomePageBindsTheAlbumToTheCheckedDeviceAndTheManagePageNamesTheHome() throws Exception {
        // Home 10086 has two devices, which the server returns in this order; the assertions below
        // rely on that order.
        mServer.addHome("10086", "Home", "Living room TV", "Smart display");
        // the sync's home pull keeps the account's homes
        CloudSyncTestSupport.sync(mContext, new Bundle());
        long[] localId = new long[1];
        String serverId = sharedAlbum(localId);
        Path path = new Path(localId[0], false, true);

        FragmentActivity albumPage = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The start is only recorded by the shadow, and open then builds the page from the
        // recorded Intent.
        albumPage.startActivity(new Intent(albumPage, ShareAlbumFamilyManageActivity.class).putExtra("share_path", path));
        ShareAlbumFamilyManageActivity homePage = open(albumPage, ShareAlbumFamilyManageActivity.class);
        View root = homePage.getWindow().getDecorView();
        assertNotNull(text(root, "Home"));
        TextView device = text(root, "Living room TV");
        // The device row is the name's grandparent; tapping it must leave the row's check box
        // selected.
        tap((View) device.getParent().getParent());
        assertTrue(ViewTestSupport.<View>find(root, v -> v.getId() == R.id.check_box).isSelected());
        // After button2 is clicked, the wait below holds until Album.isHomeAlbum reports the album
        // as a home album.
        homePage.findViewById(android.R.id.button2).performClick();

        ViewTestSupport.idleUntil(() -> Album.isHomeAlbum(serverId));
        JSONObject home = mServer.homes("10086").get(0);
        assertEquals(serverId, home.getString("albumId"));
        JSONArray devices = home.getJSONArray("devices");
        // Only the first device, the one tapped, has the album enabled; the untapped second stays
        // false.
        assertTrue(devices.getJSONObject(0).getBoolean("albumEnabled"));
        assertFalse(devices.getJSONObject(1).getBoolean("albumEnabled"));

        UIHelper.goToShareAlbumManagePage(albumPage, null, path, 74, true, null, null, null);
        ShareAlbumManageActivity managePage = open(albumPage, ShareAlbumManageActivity.class);
        // The manage page's share_family preference takes the home's name as its title.
        assertEquals("Home", fragment(managePage).findPreference("share_family").getTitle());
    }

    @Test
    public void theInvitePageListsTheFamilyMemberWhoseButtonInvitesThem() throws Exception {
        mServer.addUser("7654321", "Mia");
        mServer.addFamilyMember("10086", "7654321");
        long[] localId = new long[1];
        sharedAlbum(localId);
        // the account's sync has pulled its family, as it does before a page opens: the page's request and its
        // cache give the same member, whichever reaches the page first
        new PullHomeInfoAdapter(mContext).onPerformSync(CloudSyncTestSupport.ACCOUNT, new Bundle(), null);
        HomeInfoCache.getInstance().reload();

        FragmentActivity albumPage = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UIHelper.showShareDialog(albumPage, null, new Path(localId[0], false, true));
        ShareAlbumInviteActivity invitePage = open(albumPage, ShareAlbumInviteActivity.class);
        View root = invitePage.getWindow().getDecorView();
        // Waits for the member's name to appear, then checks that the family category heading is
        // shown.
        ViewTestSupport.idleUntil(() -> text(root, "Mia") != null);
        assertNotNull(text(root, invitePage.getString(R.string.share_album_family_invite_family_cate_title)));
        ViewTestSupport.<View>find(root, v -> v.getId() == R.id.share_button).performClick();

        // JSONException is checked and the condition lambda cannot throw it, so it is rethrown as
        // an AssertionError.
        ViewTestSupport.idleUntil(() -> {
            try {
                return mServer.sharedAlbums("10086").get(0).getJSONArray("invited").length() > 0;
            } catch (org.json.JSONException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("7654321", mServer.sharedAlbums("10086").get(0).getJSONArray("invited").getString(0));
    }

    /**
     * Queries the other-albums scene joined with albums shared by other accounts, takes the first
     * emission with blockingFirst, and collects each album id.
     */
    private List<Long> otherAlbums() {
        List<Long> ids = new ArrayList<>();
        for (Album album : new CommonAlbumModelImpl(mContext).queryAlbums(new QueryFlagsBuilder(
                AlbumConstants.QueryScene.SCENE_OTHER_ALBUM_LIST).joinOtherShareAlbums().build()).blockingFirst().getResult()) {
            ids.add(album.getAlbumId());
        }
        return ids;
    }

    @Test
    public void aSharerLeavesTheAlbumAndItGoesFromTheOtherAlbums() throws Exception {
        // The server returns an id made of hyphen-separated parts for the album that 7654321
        // shares with 10086.
        String albumId = mServer.shareAlbumWith("7654321", "10086", "Holiday");
        ContentValues album = new ContentValues();
        album.put("albumId", albumId);
        album.put("creatorId", "7654321");
        album.put("fileName", "Holiday");
        long id = ContentUris.parseId(mContext.getContentResolver().insert(GalleryContract.ShareAlbum.OTHER_SHARE_URI, album));
        // Gives the inserted album one photo row whose localGroupId is the album's local id.
        ContentValues photo = new ContentValues();
        photo.put("fileName", "IMG_1.jpg");
        photo.put("serverType", 1);
        photo.put("serverStatus", "custom");
        photo.put("localFlag", 0);
        photo.put("localGroupId", id);
        mContext.getContentResolver().insert(GalleryContract.ShareImage.SHARE_URI, photo);
        // Other-albums lists and the manage page's Path use the uniform id, not the local row id.
        long uniformId = ShareAlbumHelper.getUniformAlbumId(id);
        assertTrue(otherAlbums().contains(uniformId));

        FragmentActivity albumPage = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UIHelper.goToShareAlbumManagePage(albumPage, null, new Path(uniformId, true, true), 74, false, null, null, null);
        ShareAlbumManageActivity managePage = open(albumPage, ShareAlbumManageActivity.class);
        TextView exit = managePage.findViewById(R.id.exit_share_button);
        assertEquals(managePage.getString(R.string.exit_share), exit.getText().toString());
        // Tapping exit opens a confirm dialog, and its positive button sends the exit.
        tap(exit);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The page finishing marks that the exit finished.
        ViewTestSupport.idleUntil(managePage::isFinishing);
        // The server records only the second hyphen-separated part of the album id as the exited
        // album.
        assertEquals(albumId.split("-")[1], mServer.exitedAlbums().get(0));
        // Once exited, the album's uniform id is gone from the other-albums query.
        assertFalse(otherAlbums().contains(uniformId));
    }

    /**
     * A joined album's manage page, after a sync brought its users: the sharers side by side, each name whole (text
     * measured as a device does).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theManagePageShowsTheSharersSideBySide() throws Exception {
        long id = joinedAlbum();

        FragmentActivity albumPage = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UIHelper.goToShareAlbumManagePage(albumPage, null, new Path(ShareAlbumHelper.getUniformAlbumId(id), true, true),
                74, false, null, null, null);
        GridView sharers = open(albumPage, ShareAlbumManageActivity.class).findViewById(R.id.sharer_grid_view);
        // Two sharers, so the grid has one child for each.
        assertEquals(2, sharers.getChildCount());
        for (int i = 0; i < 2; i++) {
            TextView name = ViewTestSupport.find(sharers.getChildAt(i), v -> v instanceof TextView);
            // NATIVE graphics mode gives real text measurement; a name fits when its measured
            // width is no wider than its view.
            assertTrue(name.getText() + " is cut",
                    name.getPaint().measureText(name.getText().toString()) <= name.getWidth());
        }
    }

    /**
     * A joined album's page, after a sync brought its users: the two sharers and the invite icon side by side in the
     * header, each overlapping the one before and none cut off.
     */
    @Test
    public void theAlbumPageShowsTheSharersAndTheInviteIconSideBySide() throws Exception {
        long id = joinedAlbum();

        AlbumDetailActivity page = Robolectric.buildActivity(AlbumDetailActivity.class,
                new Intent(mContext, AlbumDetailActivity.class).putExtra("album_id",
                        ShareAlbumHelper.getUniformAlbumId(id)).putExtra("album_name", "Holiday")).setup().get();
        ViewGroup[] row = new ViewGroup[1];
        // Each poll idles the main looper, takes the first ShareUserIcon's parent as the header
        // row, and waits until that row is laid out with three children.
        ViewTestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            View sharer = ViewTestSupport.find(page.getWindow().getDecorView(), v -> v instanceof ShareUserIcon);
            row[0] = sharer == null ? null : (ViewGroup) sharer.getParent();
            return row[0] != null && row[0].getChildCount() == 3 && row[0].getWidth() > 0;
        });
        Rect seen = new Rect();
        for (int i = 0; i < 3; i++) {
            View icon = row[0].getChildAt(i);
            // getGlobalVisibleRect must return true and show the child's full width, so no child
            // is clipped.
            assertTrue(i + " is cut", icon.getGlobalVisibleRect(seen) && seen.width() == icon.getWidth());
            if (i > 0) {
                View before = row[0].getChildAt(i - 1);
                // Each child's left edge lies strictly inside the previous child's span, so each
                // overlaps the one before it.
                assertTrue(i + " is not beside " + (i - 1), icon.getLeft() > before.getLeft() && icon.getLeft() < before.getRight());
            }
        }
    }

    /** An album that 7654321 shares with the account, joined and synced (its users with it); its local id. */
    private long joinedAlbum() throws Exception {
        ContentValues album = new ContentValues();
        album.put("albumId", mServer.shareAlbumWith("7654321", "10086", "Holiday"));
        album.put("creatorId", "7654321");
        album.put("fileName", "Holiday");
        long id = ContentUris.parseId(
                mContext.getContentResolver().insert(GalleryContract.ShareAlbum.OTHER_SHARE_URI, album));
        // The sync brings the album's users from the server after the row is inserted.
        CloudSyncTestSupport.sync(mContext, new Bundle());
        return id;
    }
}
