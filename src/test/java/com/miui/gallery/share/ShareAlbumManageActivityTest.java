/*
 * Both tests reach the photo pick page by the same route, in tipOff. UIHelper opens the manage
 * page for a Path, the manage fragment's tip_off preference is clicked, the tip-off dialog's first
 * category is chosen, and the intent that choice starts is returned. One test passes an album of
 * this account that is marked shared; the other passes the uniform id of an album that another
 * account shares with this one. Each then checks which album id and flags the pick intent carries.
 * The database is reset before and after each test.
 */
package com.miui.gallery.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.picker.PickTipOffPicActivity;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.ShareAlbumHelper;
import com.miui.gallery.share.utils.ShareAlbumContract;
import com.miui.gallery.ui.TipOffDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The manage page of a shared album, as the album pages open it (share.UIHelper), with its entry to tip off the
 * album's photos.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAlbumManageActivityTest {

    /**
     * Runs before and after each test, so one test's album rows never reach the next.
     */
    @Before
    @After
    public void reset() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void theTipOffEntryLeadsToThePickPage() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("Pictures/Family", "IMG_1.jpg", "2024:05:01 10:00:00");
        long album = Long.parseLong(DataLayerTestSupport.cloudValue(photo, "localGroupId"));
        ContentValues values = new ContentValues();
        values.put("attributes", ShareAlbumCacheManager.ATTRIBUTE_SHARED);
        values.put("serverId", "98765");
        RuntimeEnvironment.getApplication().getContentResolver().update(GalleryContract.Album.URI, values, "_id = ?",
                new String[]{String.valueOf(album)});

        // The second Path argument is false here because the album belongs to this account.
        Intent pick = tipOff(new Path(album, false, true));
        // The pick intent carries the local album id unchanged. It also carries the first
        // TIP_OFF_CATE value, because tipOff always chooses list position 0.
        assertEquals(album, pick.getLongExtra("album_id", -1));
        assertEquals(ShareAlbumContract.TIP_OFF_CATE.values()[0], pick.getSerializableExtra("extra_pick_tip_off_category"));
    }

    @Test
    public void aSharersTipOffPicksInTheAlbumThatIsSharedWithThem() throws Exception {
        long id = DataLayerTestSupport.addAlbumSharedWithAccount("Holiday");
        // ShareAlbumHelper derives the uniform id from the local id. That uniform id is what the
        // Path carries in, and what the pick intent carries back out.
        long uniformId = ShareAlbumHelper.getUniformAlbumId(id);

        // the shared album's page names it by its uniform id; the dialog finds it in the album cache
        Intent pick = tipOff(new Path(uniformId, true, true));
        assertEquals(uniformId, pick.getLongExtra("album_id", -1));
        // With true as the Path's second argument, the pick intent is flagged as being about
        // another account's share album.
        assertTrue(pick.getBooleanExtra("other_share_album", false));
    }

    /** Opens the album's manage page as its album page does and takes the tip-off's first category: the pick page. */
    private static Intent tipOff(Path path) {
        // the album's page opens its manage page
        FragmentActivity albumPage = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The manage intent is read back from the host's shadow and used to build the manage
        // activity, so that activity receives exactly the extras UIHelper set.
        UIHelper.goToShareAlbumManagePage(albumPage, null, path, 74, false, null, null, null);
        Intent manage = shadowOf(albumPage).getNextStartedActivity();
        assertEquals(ShareAlbumManageActivity.class.getName(), manage.getComponent().getClassName());
        ShareAlbumManageActivity page = Robolectric.buildActivity(ShareAlbumManageActivity.class, manage).setup().get();
        // Idling lets the manage page commit its fragment before the fragment manager is searched.
        shadowOf(Looper.getMainLooper()).idle();

        ShareAlbumManageFragment fragment = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShareAlbumManageFragment) {
                fragment = (ShareAlbumManageFragment) f;
            }
        }
        assertNotNull(fragment);
        // Clicking the preference shows the tip-off dialog fragment under
        // ShareAlbumManageFragment.TAG. The idle lets that fragment transaction run, so the lookup
        // below finds it.
        fragment.findPreference("tip_off").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TipOffDialogFragment tipOff = (TipOffDialogFragment) page.getSupportFragmentManager()
                .findFragmentByTag(ShareAlbumManageFragment.TAG);
        AlertDialog categories = (AlertDialog) tipOff.getDialog();
        assertTrue(categories.isShowing());
        ListView list = ViewTestSupport.find(categories.getWindow().getDecorView(), v -> v instanceof ListView);
        // performItemClick with a null view at position 0 picks the first category. The following
        // idle lets the dialog's click start the pick page.
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        Intent pick = shadowOf(page).getNextStartedActivity();
        assertEquals(PickTipOffPicActivity.class.getName(), pick.getComponent().getClassName());
        return pick;
    }
}
