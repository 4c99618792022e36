/*
 * A photo is scanned into Pictures/Trip, and the no-write-permission tip's action runs from a bare
 * activity and must start PermissionSettingsActivity. That page is built from the started intent,
 * and the test waits until the Trip row is shown. The row's switch must be on and its path label
 * must read Pictures/Trip. The database is emptied on both sides.
 */
package com.miui.gallery.biz.albumpermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.activity.PermissionSettingsActivity;
import com.miui.gallery.error.ErrorStorageNoWritePermissionTip;
import com.miui.gallery.provider.DataLayerTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import miuix.slidingwidget.widget.SlidingButton;

/** The no-write-permission tip opens the album permission page, which lists the albums with their grant. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPermissionFragmentTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void theTipOpensThePageThatListsTheAlbumsWithTheirGrant() throws Exception {
        DataLayerTestSupport.scanPhoto("Pictures/Trip", "IMG_1.jpg", "2023:01:02 03:04:05");
        // A plain Activity hosts the tip's action, and the launch is read from the application's
        // shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // Both constructor arguments and the action's second argument are null; navigation is
        // expected to work without them.
        new ErrorStorageNoWritePermissionTip(null, null).action(host, null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PermissionSettingsActivity.class.getName(), started.getComponent().getClassName());

        PermissionSettingsActivity page = Robolectric.buildActivity(PermissionSettingsActivity.class, started)
                .setup().get();
        View root = page.getWindow().getDecorView();
        // The album list fills in later, so the looper is idled until a TextView reading "Trip"
        // appears.
        ViewTestSupport.idleUntil(() -> ViewTestSupport.find(root,
                v -> v instanceof TextView && "Trip".contentEquals(((TextView) v).getText())) != null);
        // The row is taken as the grandparent of the album name label, so a change in the row's
        // view nesting breaks this lookup.
        View row = (View) ViewTestSupport.find(root,
                v -> v instanceof TextView && "Trip".contentEquals(((TextView) v).getText())).getParent().getParent();
        SlidingButton granted = ViewTestSupport.find(row, v -> v instanceof SlidingButton);
        assertNotNull(granted);
        // The folder is the app's own storage here, so the gallery may write into it.
        assertTrue(granted.isChecked());
        // The path label sits in the same row; if it is missing, find returns null and the getText
        // call fails the test.
        assertEquals("Pictures/Trip", ((TextView) ViewTestSupport.find(row,
                v -> v instanceof TextView && "Pictures/Trip".contentEquals(((TextView) v).getText()))).getText().toString());
    }
}
