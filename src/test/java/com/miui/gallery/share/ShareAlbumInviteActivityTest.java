/*
 * Opens the invite page from the intent that UIHelper.showShareDialog starts for a shared album
 * while an account is signed in, then works it through its fragment and its share_to_others
 * preference. One test asks for a link invitation and polls the main looper, sleeping between
 * passes, until the failure toast appears, because no server answers. The other test posts a
 * delayed task on the app-wide main handler and checks that destroying the page leaves it to run.
 * The database is reset before and after each test.
 */
package com.miui.gallery.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.R;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.concurrent.ThreadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * The page that shares an album with others, as the album's page opens it: the invitation link comes from the cloud
 * server, and without the server's token no link is made.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAlbumInviteActivityTest {

    @Before
    @After
    public void reset() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void withoutTheServerNoInvitationLinkIsMade() throws Exception {
        Intent share = shareIntent();
        // setup() followed by idling the main looper lets the page commit its fragment before the
        // test looks for it.
        ShareAlbumInviteActivity page = Robolectric.buildActivity(ShareAlbumInviteActivity.class, share).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ShareAlbumInviteFragment fragment = null;
        // The fragment is picked out by type from everything the page's fragment manager holds.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShareAlbumInviteFragment) {
                fragment = (ShareAlbumInviteFragment) f;
            }
        }
        assertNotNull(fragment);
        ShareToOthersPreference others = fragment.findPreference("share_to_others");
        assertNotNull(others);

        // The invite method is set to a link before invite() is called, so the request goes out as
        // a link request.
        others.getMOnAddSharerListener().setMethod(ShareAlbumInviteFragment.INVITE_METHOD.METHOD_SHARE_BY_LINK);
        others.getMOnAddSharerListener().invite();
        String failed = page.getString(R.string.fail_hint);
        // This polls up to 50 times with 100 ms sleeps, about five seconds in all, because the
        // request runs off the main thread and reports its result back through the main looper.
        for (int i = 0; i < 50 && !failed.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingThePageKeepsWhatOthersPostedOnTheMainHandler() throws Exception {
        ActivityController<ShareAlbumInviteActivity> page =
                Robolectric.buildActivity(ShareAlbumInviteActivity.class, shareIntent()).setup();
        boolean[] ran = {false};
        // The task is posted 1000 ms ahead on the shared main handler before the page is
        // destroyed. Idling two seconds of looper time runs it only if destroying the page left it
        // queued.
        ThreadManager.getMainHandler().postDelayed(() -> ran[0] = true, 1000);

        page.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ran[0]);
    }

    /** The album page's share intent for a shared album of one photo, with an account signed in. */
    private static Intent shareIntent() throws Exception {
        // Builds one scanned photo whose album is marked shared with a server id, the same marking
        // the detail page tests use.
        File photo = DataLayerTestSupport.scanPhoto("Pictures/Family", "IMG_1.jpg", "2024:05:01 10:00:00");
        long album = Long.parseLong(DataLayerTestSupport.cloudValue(photo, "localGroupId"));
        ContentValues values = new ContentValues();
        values.put("attributes", ShareAlbumCacheManager.ATTRIBUTE_SHARED);
        values.put("serverId", "98765");
        RuntimeEnvironment.getApplication().getContentResolver().update(GalleryContract.Album.URI, values, "_id = ?",
                new String[]{String.valueOf(album)});

        // Adds an account to the shadow account manager, so a signed-in account exists when the
        // share dialog runs.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("1234567", "com.xiaomi"));
        FragmentActivity albumPage = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A bare FragmentActivity hosts the call. The intent it starts is read back from its
        // shadow and returned, after checking that it targets the invite page.
        UIHelper.showShareDialog(albumPage, null, new Path(album, false, true));
        Intent share = shadowOf(albumPage).getNextStartedActivity();
        assertEquals(ShareAlbumInviteActivity.class.getName(), share.getComponent().getClassName());
        return share;
    }
}
