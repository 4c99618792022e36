/*
 * Starts a LocalGalleryCloudServer and signs in before each test, and stops the server after it.
 * Albums are made with ShareAlbumCreatorDialogFragment.execAlbumOperation and turned into cloud
 * albums with tryToCreateCloudAlbum. invite opens InviteShareUserActivity with fixed user extras,
 * clears toasts, taps the button and returns the first toast that shows. The tests compare the
 * server's invited list and invitation url, and check that the account lookup starts the invite
 * page for the user it found.
 */
package com.miui.gallery.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.cloud.CloudSyncTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.ui.ShareAlbumCreatorDialogFragment;
import com.xiaomi.micloudsdk.gallery.LocalGalleryCloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * "Invite now" for a shared album that the create menu made: the album is made shared on the cloud server (its row
 * keeps the server id), and the invitation to it goes through (the server records the user); an album that the server
 * does not hold is refused. The album's invitation link comes from the server, and the account lookup finds a user
 * that the server knows and opens "Invite now" for it.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteShareUserActivityTest {
    private Application mApp;
    private LocalGalleryCloudServer mServer;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mServer = CloudSyncTestSupport.startServer(mApp);
        CloudSyncTestSupport.signIn(mApp, true);
    }

    @After
    public void tearDown() throws Exception {
        CloudSyncTestSupport.stopServer(mServer);
    }

    /**
     * albumId is passed as given, so a caller can hand in an id the server does not hold.
     */
    private String invite(String albumId, String localId) throws Exception {
        Intent intent = new Intent(mApp, InviteShareUserActivity.class).putExtra("userid", "7654321")
                .putExtra("user_name", "Alice").putExtra("albumid", albumId).putExtra("localAlbumid", localId);
        InviteShareUserActivity page = Robolectric.buildActivity(InviteShareUserActivity.class, intent).setup().get();
        // Clears toasts left by earlier steps, so only a toast from this tap can end the wait
        // below.
        ShadowToast.reset();
        page.findViewById(R.id.btn).performClick();
        ViewTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theSharedAlbumMadeHereTakesTheInvitationAndAnotherIsRefused() throws Exception {
        long localId = new ShareAlbumCreatorDialogFragment().execAlbumOperation(mApp, "Trip").getLong("id");
        AsyncResult<String> shared = AlbumShareOperations.tryToCreateCloudAlbum(String.valueOf(localId));
        // An mError of 0 means the cloud album was created, and mData holds its server id.
        assertEquals(0, shared.mError);
        assertNotNull(shared.mData);
        // The local album row must keep the same server id that the call returned.
        try (Cursor row = mApp.getContentResolver().query(GalleryContract.Album.URI, new String[]{"serverId"},
                "_id = ?", new String[]{String.valueOf(localId)}, null)) {
            assertTrue(row != null && row.moveToFirst());
            assertEquals(shared.mData, row.getString(0));
        }

        String account = CloudSyncTestSupport.ACCOUNT.name;
        // The new shared album starts with an empty invited list.
        assertEquals("[]", mServer.sharedAlbums(account).get(0).getJSONArray("invited").toString());
        assertEquals(mApp.getString(R.string.invite_user_success_toast),
                invite(account + "-" + shared.mData, String.valueOf(localId)));
        // Appending "0" gives a server id the server does not hold, so that invitation fails. The
        // final check shows the invited list still holds only the one user.
        assertEquals(mApp.getString(R.string.invite_user_fail_toast),
                invite(account + "-" + shared.mData + "0", String.valueOf(localId)));
        assertEquals("[\"7654321\"]", mServer.sharedAlbums(account).get(0).getJSONArray("invited").toString());
    }

    @Test
    public void theInvitationLinkIsTheServersForTheAlbumThatTheAccountShares() throws Exception {
        long localId = new ShareAlbumCreatorDialogFragment().execAlbumOperation(mApp, "Trip").getLong("id");
        String serverId = AlbumShareOperations.tryToCreateCloudAlbum(String.valueOf(localId)).mData;
        String account = CloudSyncTestSupport.ACCOUNT.name;

        AsyncResult<AlbumShareOperations.OutgoingInvitation> link = AlbumShareOperations.requestInvitation(serverId, account);
        assertEquals(0, link.mError);
        assertEquals(mServer.sharedAlbums(account).get(0).getString("url"), link.mData.getUrl());
        // Asking for an album id the server does not know returns the server's CODE_NOT_FOUND as
        // the error.
        assertEquals(LocalGalleryCloudServer.CODE_NOT_FOUND,
                AlbumShareOperations.requestInvitation(serverId + "0", account).mError);
    }

    @Test
    public void anAccountThatTheServerKnowsIsFoundAndOpensTheInvitePage() throws Exception {
        mServer.addUser("7654321", "Alice");
        Intent intent = new Intent(mApp, GetInviteUserInfoActivity.class).putExtra("albumid", "10086-7")
                .putExtra("localAlbumid", "1001");
        GetInviteUserInfoActivity page = Robolectric.buildActivity(GetInviteUserInfoActivity.class, intent).setup().get();
        ((android.widget.EditText) page.findViewById(R.id.edit_text)).setText("7654321");
        page.findViewById(R.id.btn).performClick();
        Intent[] started = new Intent[1];
        // The short-circuit keeps the first started Intent once it is found, so later polls never
        // consume another one.
        ViewTestSupport.idleUntil(() -> started[0] != null || (started[0] = shadowOf(page).getNextStartedActivity()) != null);

        assertEquals(InviteShareUserActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("7654321", started[0].getStringExtra("userid"));
        assertEquals("Alice", started[0].getStringExtra("user_name"));
        // The album id extra is passed on unchanged from the lookup page to the invite page.
        assertEquals("10086-7", started[0].getStringExtra("albumid"));
    }
}
