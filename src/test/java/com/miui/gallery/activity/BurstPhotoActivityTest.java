/*
 * Tests the burst page against photos scanned into the gallery database and, for the save test,
 * also registered with a test media store provider. The save test waits for the pager to load all
 * shots, then walks the save button, the options dialog and the delete confirm, each found by its
 * dialog fragment's tag, until the page finishes, and checks that exactly one shot is left both on
 * disk and in the gallery. Another test checks that the page closes without a uri, and a third
 * drives BurstPhotoDialogManager alone on a bare FragmentActivity.
 */
package com.miui.gallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.cloudmanager.MediaStoreTestProvider;
import com.miui.gallery.ui.burst.dialog.BurstPhotoDialogManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * The burst page: it opens on the shots of its uri with the first one chosen; save, "keep the chosen one" and the
 * confirm delete the other shots (to the trash) and close the page.
 */
@RunWith(RobolectricTestRunner.class)
public class BurstPhotoActivityTest {

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    @After
    public void tearDown() throws Exception {
        // Deletes started by the page may still be running on the work thread, so they must finish
        // before the database is cleared.
        DataLayerTestSupport.awaitWorkThread();
        DataLayerTestSupport.resetDatabase();
    }

    @Test
    public void savingTheChosenShotDeletesTheOthers() throws Exception {
        // Registering the test provider under the media store's authority gives the delete path a
        // media store to reach; each shot is then added to it.
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
        // The shots are dated a day apart and listed newest first.
        File[] shots = {
                DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_3.jpg", "2024:03:03 10:00:00"),
                DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2.jpg", "2024:03:02 10:00:00"),
                DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:03:01 10:00:00")};
        for (File shot : shots) {
            MediaStoreTestProvider.addFile(RuntimeEnvironment.getApplication().getContentResolver(), shot);
        }
        // The page's data uri is the whole gallery media table.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BurstPhotoActivity.class)
                .setData(GalleryContract.Media.URI);
        BurstPhotoActivity page = Robolectric.buildActivity(BurstPhotoActivity.class, intent).setup().get();
        ViewTestSupport.idleUntil(() -> {
            ViewPager pager = page.findViewById(R.id.photo_pager);
            return pager != null && pager.getAdapter() != null && pager.getAdapter().getCount() == 3;
        });
        // Of the three shots, only the first starts out chosen.
        assertEquals("1 of 3 selected", ((TextView) page.findViewById(R.id.choice_title)).getText().toString());

        page.findViewById(R.id.save).performClick();
        ViewTestSupport.idleUntil(() -> dialog(page, "OPTIONS") != null && dialog(page, "OPTIONS").isShowing());
        ListView options = ViewTestSupport.find(dialog(page, "OPTIONS").getWindow().getDecorView(),
                v -> v instanceof ListView);
        // The option at position 1 is clicked; its choice must lead to the delete confirm dialog.
        options.performItemClick(null, 1, 1);
        ViewTestSupport.idleUntil(() -> dialog(page, "DELETE_CONFIRM") != null);
        dialog(page, "DELETE_CONFIRM").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The page finishing marks the end of the save, so the files can be checked after it.
        ViewTestSupport.idleUntil(page::isFinishing);

        int kept = 0;
        for (File shot : shots) {
            // Each shot's file on disk must agree with the gallery still listing it, and exactly
            // one of the three may survive.
            assertEquals(shot.exists(), visible(shot));
            kept += shot.exists() ? 1 : 0;
        }
        assertEquals(1, kept);
    }

    @Test
    public void withoutAUriThePageClosesAtOnce() {
        BurstPhotoActivity page = Robolectric.buildActivity(BurstPhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BurstPhotoActivity.class)).setup().get();

        assertTrue(page.isFinishing());
    }

    @Test
    public void cancellingTheVideoExportAsksFirstAndADeclineKeepsItsProgress() {
        // AppCompat dialogs need an AppCompat theme, which the bare host has to be given.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        // The action callback only returns Unit, so no action from the dialogs changes anything
        // here.
        new BurstPhotoDialogManager(host, action -> kotlin.Unit.INSTANCE).toggleExportVideoProgress(true);
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog progress = (android.app.AlertDialog) ((DialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag("VIDEO_COMPRESS")).getDialog();

        // The negative button on the progress dialog opens a confirm instead of cancelling; that
        // confirm is the latest dialog, and its own negative button declines.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After the decline, the progress dialog must still be showing.
        assertTrue(progress.isShowing());
    }

    /**
     * Returns null until both the fragment and its dialog exist, so it can be polled while dialogs
     * are still being created.
     */
    private static AlertDialog dialog(BurstPhotoActivity page, String tag) {
        DialogFragment fragment = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null || fragment.getDialog() == null ? null : (AlertDialog) fragment.getDialog();
    }

    /**
     * A shot counts as visible if any gallery media row has its path as localFile.
     */
    private static boolean visible(File file) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(GalleryContract.Media.URI,
                new String[]{"_id"}, "localFile = ?", new String[]{file.getPath()}, null)) {
            return cursor != null && cursor.moveToFirst();
        }
    }
}
