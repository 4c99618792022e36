package com.miui.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.activity.AlbumDetailActivity;
import com.miui.gallery.model.datalayer.config.ModelConfig;
import com.miui.gallery.model.datalayer.config.ModelManager;
import com.miui.gallery.model.dto.Album;
import com.miui.gallery.model.dto.utils.AlbumDataHelper;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.ui.album.hiddenalbum.usecase.QueryHiddenList;
import com.miui.gallery.ui.album.hiddenalbum.viewbean.HiddenAlbumItemViewBean;
import com.miui.gallery.util.GalleryIntent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The album page's menu: hiding an album through its dialog; a system album offers no rename, hide or delete. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailMenuTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    private static AlbumDetailActivity open(String albumName) {
        Album album = AlbumDataHelper.queryAlbumForPinned(RuntimeEnvironment.getApplication(), String.valueOf(
                AlbumDataHelper.queryAlbumIdByAlbumName(RuntimeEnvironment.getApplication(), albumName)));
        Intent intent = new Intent(GalleryIntent.ACTION_VIEW_ALBUM_DETAIL);
        intent.putExtras(com.miui.gallery.util.FragmentJumpUtil.createAlbumDetailArguments(
                RuntimeEnvironment.getApplication(), album, 0, false));
        AlbumDetailActivity activity = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void hidingAnAlbumThroughItsDialogMovesItToTheHiddenAlbumsAndClosesThePage() throws Exception {
        DataLayerTestSupport.scanPhoto("Pictures/Trip", "IMG_1.jpg", "2023:01:02 03:04:05");
        AlbumDetailActivity activity = open("Trip");

        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(R.id.hide_album)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ViewTestSupport.idleUntil(activity::isFinishing);

        List<HiddenAlbumItemViewBean> hidden = new QueryHiddenList(ModelManager.getInstance()
                .getModel(ModelConfig.ModelNames.ALBUM_REPOSITORY)).buildUseCaseFlowable(null).blockingFirst();
        assertEquals(1, hidden.size());
        assertEquals("Trip", hidden.get(0).getTitle());
    }

    @Test
    public void theCameraAlbumOffersNoRenameHideOrDelete() throws Exception {
        DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2023:01:02 03:04:05");
        AlbumDetailActivity activity = open("Camera");

        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        activity.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.edit_album_name).isVisible());
        assertFalse(menu.findItem(R.id.hide_album).isVisible());
        assertFalse(menu.findItem(R.id.delete_album).isVisible());
    }
}
