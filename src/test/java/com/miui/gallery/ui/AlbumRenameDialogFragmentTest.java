/*
 * Calls execAlbumOperation on the creator and rename dialog fragments directly, without showing
 * them, and reads names back from the album content URI by id. Each call returns a Bundle whose id
 * entry holds the album id on success. On a name clash, the Bundle carries a negative id and
 * conflict_album_id. The first test creates two albums, renames one, and has the other refused the
 * same name. The second shows that a name held by an album shared with the account can still go to
 * a new album.
 */
package com.miui.gallery.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The album creator and rename dialogs' operations (CloudUtils.create / renameAlbum) on the album table. */
@RunWith(RobolectricTestRunner.class)
public class AlbumRenameDialogFragmentTest {
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        mContext = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    private String name(long albumId) {
        try (Cursor cursor = mContext.getContentResolver().query(GalleryContract.Album.URI, new String[]{"name"},
                "_id = ?", new String[]{String.valueOf(albumId)}, null)) {
            // A null cursor or an empty result gives null, so a missing album reads as having no
            // name. try-with-resources closes the cursor.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private AlbumRenameDialogFragment renameDialog(long albumId, String name) {
        // The fragment is never attached, so parseArguments is called by hand before
        // execAlbumOperation is used.
        AlbumRenameDialogFragment dialog = AlbumRenameDialogFragment.newInstance(albumId, name, "test", null);
        dialog.parseArguments();
        return dialog;
    }

    @Test
    public void aCreatedAlbumIsRenamedAndATakenNameIsRefused() {
        // A fresh fragment for each call; only the id from the returned Bundle is kept.
        long trip = new ShareAlbumCreatorDialogFragment().execAlbumOperation(mContext, "Trip").getLong("id");
        long home = new ShareAlbumCreatorDialogFragment().execAlbumOperation(mContext, "Home").getLong("id");
        assertEquals("Trip", name(trip));

        // A successful rename returns the same album id it was given.
        assertEquals(trip, renameDialog(trip, "Trip").execAlbumOperation(mContext, "Holiday").getLong("id"));
        assertEquals("Holiday", name(trip));

        Bundle conflict = renameDialog(home, "Home").execAlbumOperation(mContext, "Holiday");
        // The clash returns -103 as the id and names the holder, Trip, through conflict_album_id.
        assertEquals(-103L, conflict.getLong("id"));
        assertEquals(trip, conflict.getLong("conflict_album_id"));
        // The refused album keeps its old name.
        assertEquals("Home", name(home));
    }

    /** An album that another account shares with this one is in the album cache, but its name is not taken here. */
    @Test
    public void aNewAlbumMayTakeTheNameOfAnAlbumSharedWithTheAccount() {
        DataLayerTestSupport.addAlbumSharedWithAccount("Holiday");

        // The plain album creator, not the share one, still creates an album named Holiday.
        long holiday = new AlbumCreatorDialogFragment().execAlbumOperation(mContext, "Holiday").getLong("id");
        assertEquals("Holiday", name(holiday));
    }
}
