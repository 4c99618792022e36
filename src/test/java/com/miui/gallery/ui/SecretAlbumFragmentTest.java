/*
 * Exercises the private album from entry to photo page. Setup gives each test an empty database
 * and entity cache, a fake MediaStore provider, and a secure keyguard. One test adds a scanned
 * photo through the add-secret method and enters through the privacy settings activity. It answers
 * the device-credential request, waits for the grid to show the decoded photo, and follows the tap
 * into the photo page. The other test refuses the credential. Native graphics mode lets
 * Robolectric decode real bitmaps, which the drawable checks wait for.
 */
package com.miui.gallery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.R;
import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.activity.InternalPhotoPageActivity;
import com.miui.gallery.activity.PrivacySettingsActivity;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryDBHelper;
import com.miui.gallery.provider.cache.MediaManager;
import com.miui.gallery.provider.cloudmanager.MediaStoreTestProvider;
import com.miui.gallery.provider.cloudmanager.method.cloud.secret.add.AddSecretMethod;
import com.miui.gallery.ui.photoPage.EnterTypeUtils;
import com.miui.gallery.ui.photoPage.bars.PhotoPageMenuManager.MenuItemType;
import com.miui.gallery.util.IntentUtil;
import com.miui.gallery.util.PhotoPageIntent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.UUID;

/**
 * The private album's entry: behind the device credential, the photos added to the private album show decrypted in
 * its grid, and a tap opens the photo page in the secret entry; refused, the album stays locked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecretAlbumFragmentTest {
    /**
     * The Robolectric application, used to start the entry and to reach the content resolver.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
        mApp = RuntimeEnvironment.getApplication();
        // Registers the test MediaStore provider under the real authority, so the photo added
        // below resolves through it.
        Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
        // Marks the device as secure; both tests then expect the entry to ask for the credential.
        shadowOf(mApp.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    /**
     * The helper starts the entry from the application, so the started intent is taken from the
     * application's shadow and used to build and set up the settings activity.
     */
    private PrivacySettingsActivity enterPrivateAlbum() {
        IntentUtil.enterPrivateAlbum(mApp);
        Intent entry = shadowOf(mApp).getNextStartedActivity();
        return Robolectric.buildActivity(PrivacySettingsActivity.class, entry).setup().get();
    }

    @Test
    public void aPhotoAddedToThePrivateAlbumShowsBehindTheCheck() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_S.jpg", "2020:01:02 03:04:05");
        MediaStoreTestProvider.addFile(mApp.getContentResolver(), photo);
        Bundle extras = new Bundle();
        // The photo's _id comes back from the cloud table as a string and is parsed before being
        // passed as the source media ids.
        extras.putLongArray("extra_src_media_ids", new long[]{Long.parseLong(DataLayerTestSupport.cloudValue(photo, "_id"))});
        // Runs the add-secret method directly on the writable database, with a fresh random string
        // as its fourth argument.
        new AddSecretMethod().execute(mApp, GalleryDBHelper.getInstance().getWritableDatabase(),
                MediaManager.getInstance(), UUID.randomUUID().toString(), extras);

        PrivacySettingsActivity page = enterPrivateAlbum();
        SecretAlbumFragment album = (SecretAlbumFragment) page.getSupportFragmentManager()
                .findFragmentByTag("SecretAlbumFragment");
        ShadowActivity.IntentForResult check = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, check.intent.getAction());
        // Until the credential is confirmed the album has loaded nothing.
        assertEquals(0, album.getMediaCount());

        // Answers the credential request with OK; loading is asynchronous, so the checks below
        // poll instead of asserting at once.
        shadowOf(page).receiveResult(check.intent, Activity.RESULT_OK, null);
        ViewTestSupport.idleUntil(() -> album.getMediaCount() == 1);
        RecyclerView grid = page.findViewById(R.id.grid);
        // The grid must have two children, and the second, the photo's cell, must hold a decoded
        // bitmap before it is tapped.
        ViewTestSupport.idleUntil(() -> grid.getChildCount() == 2
                && ((ImageView) grid.getChildAt(1)).getDrawable() instanceof BitmapDrawable);

        grid.getChildAt(1).performClick();
        Intent photoPage = shadowOf(page).getNextStartedActivity();
        assertNotNull(photoPage);
        assertEquals(EnterTypeUtils.EnterType.FROM_SECRET.name(),
                photoPage.getStringExtra(EnterTypeUtils.EXTRA_ENTER_TYPE));
        // The default of 0 makes a missing album id extra fail the comparison.
        assertEquals(SecretAlbumFragment.SECRET_ALBUM_ID, photoPage.getLongExtra(PhotoPageIntent.EXTRA_ALBUM_ID, 0));

        // The photo page shows the photo decrypted and offers to take it out of the private album.
        InternalPhotoPageActivity photoActivity = Robolectric.buildActivity(InternalPhotoPageActivity.class, photoPage).setup().get();
        PhotoPageFragment fragment = (PhotoPageFragment) photoActivity.getSupportFragmentManager()
                .findFragmentByTag("PhotoPageFragment");
        // The photo page loads asynchronously, so it waits for the current item and the
        // remove-from-private menu entry. It then waits for any image view in the window to show a
        // bitmap.
        ViewTestSupport.idleUntil(() -> fragment.getCurrentItem() != null
                && fragment.getMoreItems().contains(MenuItemType.REMOVE_SECRET));
        ViewTestSupport.idleUntil(() -> ViewTestSupport.find(photoActivity.getWindow().getDecorView(),
                v -> v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable) != null);
    }

    @Test
    public void withoutTheCredentialTheAlbumStaysLocked() throws Exception {
        PrivacySettingsActivity page = enterPrivateAlbum();
        ShadowActivity.IntentForResult check = shadowOf(page).getNextStartedActivityForResult();
        // A cancelled credential finishes the settings page instead of showing the album.
        shadowOf(page).receiveResult(check.intent, Activity.RESULT_CANCELED, null);
        assertTrue(page.isFinishing());
    }
}
