/*
 * Checks that the Robolectric-started process runs GalleryApp, that the app's launcher entry
 * resolves to HomePageActivity, and that GalleryApp's top-activity lookups track pages through
 * their lifecycle: the last page resumed is reported, and destroying it hands the report back to
 * the page below.
 */
package com.miui.gallery;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.miui.gallery.activity.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GalleryAppStartTest {

    @Test
    public void startBringsUpGalleryAppAndTheLauncher() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GalleryApp);
        assertSame(RuntimeEnvironment.getApplication(), GalleryApp.sGetAndroidContext());

        // The query is limited to the app's own package, so only its manifest's MAIN/LAUNCHER
        // entries are listed, and the first of them must be the home page.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        assertEquals(HomePageActivity.class.getName(), launchers.get(0).activityInfo.name);

        // setup() drives create, start and resume, so the home page must now be the one GalleryApp
        // reports on top; no photo page has been opened, so that lookup is null.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class, main).setup().get();
        assertSame(home, GalleryApp.getTobActivity().get());
        assertSame(home, GalleryApp.getTopActivity(HomePageActivity.class));
        assertNull(GalleryApp.getPhotoPageActivity());
    }

    @Test
    public void topActivityFollowsResumeAndDestroy() {
        var first = Robolectric.buildActivity(HomePageActivity.class).setup();
        var second = Robolectric.buildActivity(HomePageActivity.class).setup();
        // Both pages are resumed in order, so the later one must be on top.
        assertSame(second.get(), GalleryApp.getTobActivity().get());
        second.pause().stop().destroy();
        assertSame(first.get(), GalleryApp.getTobActivity().get());
        // A pause and resume of the first page must keep it on top, found here through the base
        // Activity class.
        first.pause().resume();
        Activity top = GalleryApp.getTopActivity(Activity.class);
        assertSame(first.get(), top);
    }
}
