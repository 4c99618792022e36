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
 * keeps the server id), and the invitation to it goes through; an album that the server does not hold is refused.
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

    private String invite(String albumId, String localId) throws Exception {
        Intent intent = new Intent(mApp, InviteShareUserActivity.class).putExtra("userid", "7654321")
                .putExtra("user_name", "Alice").putExtra("albumid", albumId).putExtra("localAlbumid", localId);
        InviteShareUserActivity page = Robolectric.buildActivity(InviteShareUserActivity.class, intent).setup().get();
        ShadowToast.reset();
        page.findViewById(R.id.btn).performClick();
        ViewTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theSharedAlbumMadeHereTakesTheInvitationAndAnotherIsRefused() throws Exception {
        long localId = new ShareAlbumCreatorDialogFragment().execAlbumOperation(mApp, "Trip").getLong("id");
        AsyncResult<String> shared = AlbumShareOperations.tryToCreateCloudAlbum(String.valueOf(localId));
        assertEquals(0, shared.mError);
        assertNotNull(shared.mData);
        try (Cursor row = mApp.getContentResolver().query(GalleryContract.Album.URI, new String[]{"serverId"},
                "_id = ?", new String[]{String.valueOf(localId)}, null)) {
            assertTrue(row != null && row.moveToFirst());
            assertEquals(shared.mData, row.getString(0));
        }

        String account = CloudSyncTestSupport.ACCOUNT.name;
        assertEquals(mApp.getString(R.string.invite_user_success_toast),
                invite(account + "-" + shared.mData, String.valueOf(localId)));
        assertEquals(mApp.getString(R.string.invite_user_fail_toast),
                invite(account + "-" + shared.mData + "0", String.valueOf(localId)));
    }
}
