package com.miui.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.miui.gallery.app.fragment.GalleryFragment;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.share.ShareAlbumCacheManager;
import com.miui.gallery.ui.AlbumCommonFragment;
import com.miui.gallery.ui.AllPhotosContentFragment;
import com.miui.gallery.ui.AlbumDetailGroupingFragment;
import com.miui.gallery.ui.AlbumPageMainFragment;
import com.miui.gallery.ui.ShareAlbumContentFragment;

/**
 * The album page that an album's intent opens (GalleryIntent.ACTION_VIEW_ALBUM_DETAIL, from
 * {@link com.miui.gallery.util.IntentUtil#gotoAlbumDetailPage} and the other album entries): the intent's extras
 * are the page's arguments ({@link com.miui.gallery.util.FragmentJumpUtil#createAlbumDetailArguments}). The
 * screenshots and screen recordings album opens the grouped page ({@link AlbumDetailGroupingFragment}), the all
 * photos page's uri (and the recent album's) {@link AllPhotosContentFragment}, the other albums, the rubbish and
 * the AI albums pages (by id, type or uri) {@link AlbumPageMainFragment}, a shared album the shared album's page
 * ({@link ShareAlbumContentFragment}), every other album its own page
 * ({@link AlbumCommonFragment}). The options menu and key shortcuts go to the page.
 */
public class AlbumDetailActivity extends BaseActivity {
    private static final String TAG_PAGE = "album_page";

    private GalleryFragment mPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = pageArguments(getIntent());
        mPage = startFragment(tag -> createPage(args), TAG_PAGE, false, false);
    }

    /** The intent's extras, or an empty bundle. */
    static Bundle pageArguments(Intent intent) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        return extras != null ? new Bundle(extras) : new Bundle();
    }

    /** The page of the album that the arguments name. */
    static GalleryFragment createPage(Bundle args) {
        GalleryFragment page;
        long albumId = args.getLong("album_id", -1L);
        android.net.Uri uri = args.getParcelable("uri_key");
        if (uri != null && uri.getPath() != null && (uri.getPath().startsWith(
                GalleryContract.RecentAlbum.ALL_PHOTOS_VIEW_PAGE_URI.getPath()) || uri.getPath().equals("/recent-album/"))) {
            page = new AllPhotosContentFragment();
        } else if (Album.isOtherAlbums(albumId) || isAlbumMainPage(args)) {
            if (Album.isOtherAlbums(albumId) && !args.containsKey("extra_to_type")) {
                args.putInt("extra_to_type", 1003);
            }
            page = new AlbumPageMainFragment();
        } else if (isShareAlbumPage(args, albumId)) {
            page = new ShareAlbumContentFragment();
        } else if (args.getBoolean("screenshot_recorder_album", false) || Album.isScreenshotsRecorders(albumId)) {
            page = new AlbumDetailGroupingFragment();
        } else {
            page = new AlbumCommonFragment();
        }
        page.setArguments(args);
        return page;
    }

    /** A shared album (the user's, one shared with the user, a family album, or one being shared) has its own page. */
    private static boolean isShareAlbumPage(Bundle args, long albumId) {
        return Album.isShareAlbum(albumId) || args.getBoolean("other_share_album", false)
                || (args.getLong("attributes", 0L) & ShareAlbumCacheManager.ATTRIBUTE_SHARED) != 0
                || args.getBoolean("home_album", false) || args.getBoolean("to_be_shared_album", false);
    }

    /** The arguments name one of AlbumPageMainFragment's pages (by type, or by the uri's path). */
    private static boolean isAlbumMainPage(Bundle args) {
        return (args.containsKey("extra_to_type") || args.getParcelable("uri_key") != null)
                && new AlbumPageMainFragment().parseType(args) != -1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return mPage != null && mPage.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (mPage != null) {
            mPage.onPrepareOptionsMenu(menu);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mPage != null && mPage.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        if (mPage != null && mPage.isAdded() && mPage.onKeyShortcutEvent(event)) {
            return true;
        }
        return super.onKeyShortcut(keyCode, event);
    }
}
