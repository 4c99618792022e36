/*
 * Exercises the photo page's subject cut-out under Robolectric in three ways. The first test runs
 * the whole path: a scanned JPEG is opened on the page, the More menu's SEGMENT item is clicked,
 * and the page shows the no-result toast. The second builds the cut-out's own action menu on a
 * bare view and clicks its actions. The third draws that menu over black and white grounds to
 * check its text contrast. setUp and tearDown reset the database around each test, and tearDown
 * also unregisters the top bar's purchase receiver so a page from one test does not outlive it.
 */
package com.miui.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;

import androidx.core.graphics.ColorUtils;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.ui.PhotoPageFragment;
import com.miui.gallery.ui.PhotoPageImageItem;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager.MenuItemType;
import com.miui.gallery.ui.photoPage.imagesegment.ImageSegmentManager;
import com.miui.gallery.ui.photoPage.imagesegment.view.SegmentCustomization;
import com.miui.gallery.ui.photoPage.imagesegment.view.SegmentEditor;

import com.miui.gallery.scanner.core.ScannerEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The photo page's subject cut-out: the menu offers "Cut out" for a photo; its click asks the AI service for the
 * photo's subject (the service is not on this machine, so there is none) and the page says so.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPageSegmentTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        // The receiver is held through a singleton rather than by the activity, so it is
        // unregistered here by hand with the application context.
        com.miui.gallery.ui.photoPage.bars.TopBarCloudSpaceUtil.getInstance().unRegisterPurchaseReceiver(RuntimeEnvironment.getApplication());
        // Waiting for the work thread before the second reset lets work the page queued, such as
        // loads or scans, finish first, so it cannot run against the database after it is wiped.
        DataLayerTestSupport.awaitWorkThread();
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void theCutOutItemAsksForThePhotosSubjectAndSaysWhenThereIsNone() throws Exception {
        // A photo of the size the cut-out takes (at least 50 px a side).
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // The result of mkdirs is ignored: it returns false when the folder already exists, and
        // ImageIO.write fails on its own if the folder is truly missing.
        dir.mkdirs();
        File photo = new File(dir, "IMG_1.jpg");
        // A fresh TYPE_INT_RGB BufferedImage has every pixel zero, so this writes an all-black 80
        // by 60 JPEG, which clears the 50 px minimum on both sides.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Scanning inserts the file into the media table, so the page opened on the media URI
        // below has exactly this one item.
        ScannerEngine.getInstance().scanFile(RuntimeEnvironment.getApplication(), photo.getPath(), 0);
        InternalPhotoPageActivity page = Robolectric.buildActivity(InternalPhotoPageActivity.class,
                new Intent().setData(GalleryContract.Media.URI)).setup().get();
        PhotoPageFragment fragment = (PhotoPageFragment) page.getSupportFragmentManager().findFragmentByTag("PhotoPageFragment");
        // Both conditions are needed because the menu click and getImageSegmentManager below act
        // on the current page item, which can still be null after the count is already 1.
        ViewTestSupport.idleUntil(() -> fragment.getCount() == 1 && fragment.getPageItem() != null);
        // Checking that the item is offered first keeps the test from clicking an entry that the
        // menu would not show for this photo.
        assertTrue(fragment.getMoreItems().contains(MenuItemType.SEGMENT));

        // The view argument is null because the click is sent straight to the fragment rather than
        // from a menu view.
        fragment.onMenuItemClick(MenuItemType.SEGMENT, null);
        // The cast holds because the one scanned item is a JPEG, so the current page item is an
        // image item that owns the segment manager.
        ImageSegmentManager manager = ((PhotoPageImageItem) fragment.getPageItem()).getImageSegmentManager();
        assertNotNull(manager);
        // The expected text is read from resources, so the check follows whatever the string is in
        // the active locale.
        String none = page.getString(R.string.segment_no_result);
        // The request completes asynchronously, so the test idles until the toast appears rather
        // than checking right after the click.
        ViewTestSupport.idleUntil(() -> none.equals(ShadowToast.getTextOfLatestToast()));
        // Once the no-result toast is shown, the manager holds no result and reports no
        // segmentation in progress.
        assertFalse(manager.hasResult());
        assertFalse(manager.isSegmentRunning());
    }

    @Test
    public void withoutTheSystemsSmartActionsTheCutOutsOwnMenuOffersItsActions() {
        // A plain Activity with one bare View as content is enough: the editor needs only an
        // anchor view attached to a window, not the photo page.
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        android.view.View anchor = new android.view.View(activity);
        activity.setContentView(anchor);
        java.util.List<String> done = new java.util.ArrayList<>();
        // The callback records each action's name in order, so the final list shows exactly which
        // callbacks the clicks reached.
        SegmentEditor editor = SegmentEditor.build(anchor, new SegmentEditor.OnEditCallback() {
            @Override
            public void onCopy() {
                done.add("copy");
            }

            @Override
            public void onSave() {
                done.add("save");
            }

            @Override
            public void onSend() {
                done.add("send");
            }

            @Override
            public void onChangeBackground() {
                done.add("background");
            }
        });
        // Under the test runner the system's smart actions are absent, so build returns the
        // cut-out's own menu, SegmentCustomization, which gives access to its text views.
        assertTrue(editor instanceof SegmentCustomization);
        // The rect runs from x 0 to 100 and y 200 to 300 and marks where the menu should place
        // itself. The second argument is null because no extra data is needed here.
        editor.show(new android.graphics.RectF(0, 200, 100, 300), null);
        assertTrue(editor.isShow());
        ((SegmentCustomization) editor).mSaveTv.performClick();
        ((SegmentCustomization) editor).mSendTv.performClick();
        // Only save and send were clicked, in that order. onCopy and onChangeBackground are never
        // called, so the list is exactly those two entries.
        assertEquals(java.util.Arrays.asList("save", "send"), done);
        // hide returns true here because the menu was showing. Afterwards isShow reports it
        // hidden.
        assertTrue(editor.hide());
        assertFalse(editor.isShow());
    }

    /** The cut-out's own menu lies on its own ground: its words stand out over a dark and a light photo alike. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCutOutsOwnMenuReadsOverADarkAndALightPhoto() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        android.view.View anchor = new android.view.View(activity);
        activity.setContentView(anchor);
        // A null callback is passed because this test only draws the menu and never clicks it.
        SegmentCustomization menu = (SegmentCustomization) SegmentEditor.build(anchor, null);
        android.view.View row = menu.mContentView;
        // The row is laid out at the size it was already measured to, so getWidth and getHeight
        // below give the bitmap its dimensions.
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        // Each pass stands for a photo under the menu: black first, then white.
        for (int photo : new int[]{Color.BLACK, Color.WHITE}) {
            Bitmap shot = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
            // The bitmap is filled with the photo colour and the row is drawn over it. Pixel (1,
            // 1) therefore shows the menu's own background where it paints one, and the photo
            // colour where it does not.
            shot.eraseColor(photo);
            row.draw(new Canvas(shot));
            // calculateContrast returns the WCAG ratio, from 1 (same colour) to 21 (black on
            // white). A threshold of 3 means white text on a bare white photo, at ratio 1, would
            // fail.
            double contrast = ColorUtils.calculateContrast(menu.mSaveTv.getCurrentTextColor(), shot.getPixel(1, 1));
            assertTrue("contrast " + contrast + " over " + Integer.toHexString(photo), contrast >= 3);
        }
    }
}
