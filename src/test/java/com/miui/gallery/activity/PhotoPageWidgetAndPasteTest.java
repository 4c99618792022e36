/*
 * Tests two paths into the photo page. The first opens the page from a photo widget through
 * openWidget: the intent names the widget's kind and id, and the page must load only that widget's
 * photos, in the widget's stored order, or nothing when the widget is unknown. The second pastes
 * copied edits: with ReEditorFunctionCache reporting edits available and an editor activity
 * registered in the package manager, the More menu's paste item starts that activity for a result,
 * and the intent's extras carry the photo's favourite flag and burst type. tearDown clears the
 * shared edit flag, unregisters the purchase receiver, waits for background work and resets the
 * database.
 */
package com.miui.gallery.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.miui.gallery.R;

import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.gallerywidget.db.CustomWidgetDBEntity;
import com.miui.gallery.gallerywidget.db.CustomWidgetDBManager;
import com.miui.gallery.provider.CloudUtils;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.ui.PhotoPageFragment;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager.MenuItemType;
import com.miui.mediaeditor.api.MediaEditorIntentUtils;
import com.miui.mediaeditor.api.ReEditorFunctionCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The photo page opened from a photo widget (the widget's photos, in the widget's order) and its paste of copied
 * edit points (the photo, its favourite state, to the media editor).
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPageWidgetAndPasteTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        // The cache is a process-wide singleton that the paste test sets to true, so it is set
        // back to false here or later tests would see copied edits.
        ReEditorFunctionCache.INSTANCE.updatePointsStatus(false);
        // The page's purchase receiver is kept by a singleton: let go of it with the test's pages.
        com.miui.gallery.ui.photoPage.bars.TopBarCloudSpaceUtil.getInstance().unRegisterPurchaseReceiver(RuntimeEnvironment.getApplication());
        // Waiting for the work thread before wiping the database keeps queued page work from
        // writing after the reset.
        DataLayerTestSupport.awaitWorkThread();
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void aCustomWidgetsPhotoOpensThePageOnTheWidgetsPhotosInItsOrder() throws Exception {
        // scanPhotoId returns each photo's media id. The three capture times make IMG_1 the oldest
        // and IMG_3 the newest.
        long first = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_1.jpg", "2024:03:01 10:00:00");
        DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_2.jpg", "2024:03:02 10:00:00");
        long third = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_3.jpg", "2024:03:03 10:00:00");
        // The widget row for "maml_1" stores its picture ids as a bracketed, comma-separated list.
        // It names only the first and third photos, and in oldest-first order.
        CustomWidgetDBManager.getInstance().add(new CustomWidgetDBEntity.Builder().setMamlId("maml_1")
                .setPicIDList("[" + first + "," + third + "]").build());

        PhotoPageFragment fragment = openWidget("custom", "maml_1");
        // A count of 2 already shows that IMG_2, which is in the gallery but not on the widget,
        // was left out.
        ViewTestSupport.idleUntil(() -> fragment.getCount() == 2);
        // The widget's order (oldest first here), not the gallery's newest first; the photo not on it is not there.
        assertTrue(fragment.getCurrentPhotoPath().endsWith("IMG_1.jpg"));
        // Position 1 holds IMG_3, so the page follows the stored list order rather than capture
        // time.
        assertTrue(fragment.getAdapter().getDataItem(1).getOriginalPath().endsWith("IMG_3.jpg"));
    }

    @Test
    public void aWidgetWhosePhotosAreGoneShowsNoPhotos() throws Exception {
        // A photo exists, but no widget row has the id "maml_gone". The page must therefore come
        // up empty rather than fall back to all media.
        DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_1.jpg", "2024:03:01 10:00:00");
        PhotoPageFragment fragment = openWidget("custom", "maml_gone");
        // The test waits on the empty view rather than on the count, because the count is already
        // 0 before loading ends. The empty view shows that the load finished with nothing.
        ViewTestSupport.idleUntil(() -> fragment.getView().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(0, fragment.getCount());
        // An unknown kind of widget loads nothing either.
        PhotoPageFragment unknown = openWidget("no_such_kind", "maml_gone");
        ViewTestSupport.idleUntil(() -> unknown.getView().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(0, unknown.getCount());
    }

    @Test
    public void pasteEditPointsHandsTheFavouritePhotoToTheMediaEditor() throws Exception {
        long id = DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_1.jpg", "2024:03:01 10:00:00");
        // A non-null result from addToFavoritesById shows the favourite was recorded, which the
        // favorites extra below must reflect.
        assertNotNull(CloudUtils.addToFavoritesById(RuntimeEnvironment.getApplication(), id));
        ComponentName editor = new ComponentName("com.miui.mediaeditor", "com.miui.mediaeditor.Function");
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The editor activity is registered along with an intent filter for the FUNCTION action in
        // the DEFAULT category, so the page's implicit intent resolves under Robolectric's package
        // manager.
        packageManager.addActivityIfNotPresent(editor);
        IntentFilter filter = new IntentFilter("com.miui.mediaeditor.action.FUNCTION");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addIntentFilterForActivity(editor, filter);
        // The editor's copy of another photo's edits came back.
        ReEditorFunctionCache.INSTANCE.updatePointsStatus(true);

        InternalPhotoPageActivity page = Robolectric.buildActivity(InternalPhotoPageActivity.class,
                new Intent().setData(GalleryContract.Media.URI)).setup().get();
        PhotoPageFragment fragment = (PhotoPageFragment) page.getSupportFragmentManager().findFragmentByTag("PhotoPageFragment");
        // Only the count is awaited here because the paste path reads the page's data rather than
        // the segment item.
        ViewTestSupport.idleUntil(() -> fragment.getCount() == 1);
        assertTrue(fragment.getMoreItems().contains(MenuItemType.PASTE_EDIT_POINTS));

        fragment.onMenuItemClick(MenuItemType.PASTE_EDIT_POINTS, null);
        // The shadow records the started intent instead of launching it, so its request code and
        // extras can be read directly.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(MediaEditorIntentUtils.REQUEST_PASTE_EDIT_POINTS, started.requestCode);
        // The extras describe the single photo: the function name is "pasteEditPoints", the
        // favourite flag is true, and the burst type is 0.
        assertEquals("pasteEditPoints", started.intent.getStringExtra("function"));
        // These are one-element arrays because the page holds one photo: true follows from the
        // favourite added above.
        assertArrayEquals(new boolean[]{true}, started.intent.getBooleanArrayExtra("favorites"));
        assertArrayEquals(new int[]{0}, started.intent.getIntArrayExtra("burst_types"));
    }

    @Test
    public void withNoCopiedEditsThePageOffersNoPaste() throws Exception {
        DataLayerTestSupport.scanPhotoId("DCIM/Camera", "IMG_1.jpg", "2024:03:01 10:00:00");
        InternalPhotoPageActivity page = Robolectric.buildActivity(InternalPhotoPageActivity.class,
                new Intent().setData(GalleryContract.Media.URI)).setup().get();
        PhotoPageFragment fragment = (PhotoPageFragment) page.getSupportFragmentManager().findFragmentByTag("PhotoPageFragment");
        ViewTestSupport.idleUntil(() -> fragment.getCount() == 1);
        // The edit flag is false by default, and was also cleared by any earlier tearDown, so the
        // paste item must not be listed.
        assertTrue(!fragment.getMoreItems().contains(MenuItemType.PASTE_EDIT_POINTS));
        // Nothing was started for a result, so the shadow returns null.
        assertNull(shadowOf(page).getNextStartedActivityForResult());
    }

    /**
     * Builds the page intent for a widget. The widget id goes into both "localId" and
     * "widget_collection_id", and the type selects the widget kind. The fragment is returned right
     * after setup, before loading finishes, so callers must idle until their condition holds.
     */
    private static PhotoPageFragment openWidget(String type, String mamlId) {
        Intent intent = new Intent().setData(GalleryContract.Media.URI)
                .putExtra("localId", mamlId)
                .putExtra("widget_collection_type", type)
                .putExtra("widget_collection_id", mamlId);
        ActivityController<InternalPhotoPageActivity> controller =
                Robolectric.buildActivity(InternalPhotoPageActivity.class, intent).setup();
        return (PhotoPageFragment) controller.get().getSupportFragmentManager().findFragmentByTag("PhotoPageFragment");
    }
}
