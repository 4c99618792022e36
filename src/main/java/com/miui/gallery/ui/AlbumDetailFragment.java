package com.miui.gallery.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.miui.gallery.R;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.utils.AlbumDataHelper;
import com.miui.gallery.ui.album.albumdetail.utils.AlbumDetailMenuHandler;
import com.miui.gallery.ui.album.main.utils.AlbumMaskMenuHelper;

/**
 * An album's page (the album detail): the media of one album (its {@code album_id} argument; the videos album
 * gives all videos; a search result's or an AI album's page its {@code album_media_ids}), newest first. Its options menu renames the album through {@link AlbumRenameDialogFragment},
 * and deletes or hides it through {@link AlbumDetailMenuHandler} (the page closes after either); what the album
 * allows follows {@link AlbumMaskMenuHelper}. A host page hands its menu calls to the ...Inner methods.
 */
public class AlbumDetailFragment extends AlbumDetailFragmentBase {
    public static final String TAG = "AlbumDetailFragment";
    private static final String SELECTION_ALBUM = "localGroupId = ?";
    private static final String SELECTION_VIDEOS = "serverType = ?";
    private static final String ALL_PHOTOS_SERVER_ID = String.valueOf(-2147483644L);

    private AlbumDetailMenuHandler mMenuHandler;
    private Album mAlbum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMenuHandler = new AlbumDetailMenuHandler(this);
    }

    /** The all photos page's album (AllPhotosContentFragment names it by this server id). */
    private boolean isAllPhotos() {
        Bundle args = getArguments();
        return args != null && ALL_PHOTOS_SERVER_ID.equals(args.getString("album_server_id"));
    }

    /** The listed media of a search result's or an AI album's page (comma-separated ids), else null. */
    private String listedMediaIds() {
        Bundle args = getArguments();
        String ids = args != null ? args.getString("album_media_ids") : null;
        return TextUtils.isEmpty(ids) ? null : ids;
    }

    @Override
    protected String getSelection() {
        if (listedMediaIds() != null) {
            return "_id IN ?";
        }
        if (isAllPhotos()) {
            return null;
        }
        return Album.isVideoAlbum(mAlbumId) ? SELECTION_VIDEOS : SELECTION_ALBUM;
    }

    @Override
    protected String[] getSelectionArgs() {
        if (listedMediaIds() != null) {
            return new String[]{listedMediaIds()};
        }
        if (isAllPhotos()) {
            return null;
        }
        return new String[]{Album.isVideoAlbum(mAlbumId) ? "2" : String.valueOf(mAlbumId)};
    }

    public long getAlbumId() {
        return mAlbumId;
    }

    /** The album's row (with its count and cover) as the menus read it; null for a virtual album. */
    private Album queryAlbum() {
        if (mAlbum == null && getContext() != null && !Album.isVirtualAlbum(mAlbumId) && !isAllPhotos()) {
            mAlbum = AlbumDataHelper.queryAlbumForPinned(getContext(), String.valueOf(mAlbumId));
        }
        return mAlbum;
    }

    public void onCreateOptionsMenuInner(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.album_detail_page_options, menu);
    }

    public void onPrepareOptionsMenuInner(Menu menu) {
        Album album = queryAlbum();
        boolean editable = album != null && !album.isSystemAlbum() && !album.isOtherShareAlbum();
        AlbumMaskMenuHelper.prepareMenuItem(menu, R.id.edit_album_name, AlbumMaskMenuHelper.canEnableRename(album));
        AlbumMaskMenuHelper.prepareMenuItem(menu, R.id.delete_album, editable);
        AlbumMaskMenuHelper.prepareMenuItem(menu, R.id.hide_album, editable && !album.isBabyAlbum());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.edit_album_name) {
            AlbumRenameDialogFragment.newInstance(mAlbumId, mAlbumName, TAG, (albumId, albumName, result) -> {
                if (albumId <= 0) {
                    return;
                }
                mAlbumName = albumName;
                mAlbum = null;
                Bundle args = getArguments();
                if (args != null) {
                    args.putString("album_name", albumName);
                }
                if (getActionBar() != null) {
                    getActionBar().setTitle(albumName);
                }
            }).showAllowingStateLoss(getChildFragmentManager(), TAG);
            return true;
        } else if (id == R.id.delete_album) {
            mMenuHandler.onDeleteOptionClick(requireContext(), mAlbumId, true);
            return true;
        } else if (id == R.id.hide_album) {
            mMenuHandler.onHideAlbumOptionClick(mAlbumId, true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
