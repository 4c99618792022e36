/*
 * Exercises GallerySystemShareDialogActivity the way a caller starts it for a result. setUp resets
 * the database, signs the gallery package and the share sheet package with one signature, and
 * reports an active Wi-Fi network; some tests override the caller's signature or the network.
 * share builds the intent, sets the calling package, then polls until the page finishes or shows a
 * new AlertDialog. shareUris and resultUris convert between files and the URIs the page takes and
 * returns, and setRow edits a photo's cloud row before the share; each test then reads the result
 * code and, where it matters, the returned URIs.
 */
package com.miui.gallery.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.miui.gallery.cloud.utils.CloudUtils;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.GalleryOpenProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The system share sheet's call into the gallery: it starts the share dialog for a result with the gallery's share
 * uris of the picked photos, the receiver and the kind of share (2: another app); the gallery prepares what needs it
 * and hands the files back.
 */
@RunWith(RobolectricTestRunner.class)
public class GallerySystemShareDialogActivityTest {
    /**
     * The calling package used by most tests; setUp gives it the gallery's signature.
     */
    private static final String SHARE_SHEET = "com.android.intentresolver";
    /**
     * The gallery and the share sheet share this signature in setUp; the caller-check test gives
     * the share sheet a different one.
     */
    private static final Signature GALLERY = new Signature(new byte[]{1, 2, 3});

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.sign(RuntimeEnvironment.getApplication().getPackageName(), GALLERY);
        DataLayerTestSupport.sign(SHARE_SHEET, GALLERY);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Wi-Fi is connected by default; one test replaces it with a mobile network to reach the
        // metered-network question.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    /**
     * Builds the share intent with target type 2 and a receiver package, then sets up the page and
     * waits for it to settle; the result is read from the returned activity.
     */
    private static Activity share(String caller, ArrayList<Uri> uris) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GallerySystemShareDialogActivity.class)
                .putParcelableArrayListExtra("com.miui.gallery.EXTRA_SHARE_FILES", uris)
                .putExtra("com.miui.gallery.EXTRA_TARGET_TYPE", 2)
                .putExtra("com.miui.gallery.EXTRA_TARGET_PACKAGE", "com.example.receiver");
        ActivityController<GallerySystemShareDialogActivity> controller =
                Robolectric.buildActivity(GallerySystemShareDialogActivity.class, intent);
        // Set on the controller's activity before setup, so the calling package is already in
        // place when the page starts.
        shadowOf(controller.get()).setCallingPackage(caller);
        // Remembered so that a dialog left from an earlier share in the same test is not taken for
        // this share's dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        Activity activity = controller.setup().get();
        // the preparation's work threads post their results: until the page finishes or asks the user
        for (int i = 0; i < 100 && !activity.isFinishing() && !(ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != before); i++) {
            // At most 100 rounds of 50 ms, about 5 seconds; each round idles the main looper so
            // the results the work threads posted are run.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /**
     * Maps each file path, in the given order, to the gallery's content URI through
     * GalleryOpenProvider.
     */
    private static ArrayList<Uri> shareUris(File... files) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            uris.add(GalleryOpenProvider.translateToContent(file.getPath()));
        }
        return uris;
    }

    @SuppressWarnings("deprecation")
    private static ArrayList<Uri> resultUris(Activity activity) {
        // Reads the returned files under the same extra key that the request used.
        return shadowOf(activity).getResultIntent().getParcelableArrayListExtra("com.miui.gallery.EXTRA_SHARE_FILES");
    }

    /** Changes the photo's row as the gallery's sync or secret album would have it. */
    private static void setRow(File photo, ContentValues values) {
        // Matches rows by their current localFile, so it must be called while the row still holds
        // the photo's plain path.
        RuntimeEnvironment.getApplication().getContentResolver().update(GalleryContract.Cloud.CLOUD_URI, values,
                "localFile = ?", new String[]{photo.getPath()});
    }

    @Test
    public void theShareSheetGetsTheLocalPhotosHandedOn() throws Exception {
        File first = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:05:01 10:00:00");
        // Two photos with different EXIF dates, shared together.
        File second = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_2.jpg", "2024:05:02 10:00:00");
        ArrayList<Uri> uris = shareUris(first, second);

        Activity activity = share(SHARE_SHEET, uris);

        // The page finished without asking anything, with code 1001, and handed back exactly the
        // URIs it was given.
        assertTrue(activity.isFinishing());
        // 1001: to an app, the files as they are
        assertEquals(1001, shadowOf(activity).getResultCode());
        assertEquals(uris, resultUris(activity));
    }

    @Test
    public void aPhotoOnlyInTheCloudFailsItsDownloadAndCancellingHandsBackTheGivenUris() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:05:01 10:00:00");
        // only the micro thumbnail is on the device: the share needs the thumbnail from the cloud
        ContentValues values = new ContentValues();
        // Clearing both larger files leaves microthumbfile as the row's one local file.
        values.putNull("localFile");
        values.putNull("thumbnailFile");
        values.put("microthumbfile", photo.getPath());
        setRow(photo, values);
        ArrayList<Uri> uris = shareUris(photo);

        Activity activity = share(SHARE_SHEET, uris);

        // no account signs in: the download fails and the user is offered a retry
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        // The negative button cancels; even so, the page hands back the URIs it was started with.
        retry.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // 1003: the share to an app was cancelled
        assertEquals(1003, shadowOf(activity).getResultCode());
        assertEquals(uris, resultUris(activity));
    }

    @Test
    public void refusingTheMobileNetworkForADownloadCancelsTheShare() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:05:01 10:00:00");
        ContentValues values = new ContentValues();
        values.putNull("localFile");
        values.putNull("thumbnailFile");
        values.put("microthumbfile", photo.getPath());
        setRow(photo, values);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A mobile connection replaces setUp's Wi-Fi for this test only.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        Activity activity = share(SHARE_SHEET, shareUris(photo));

        // the thumbnail must come from the cloud over a metered network: the user is asked and refuses
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Refusing the metered download gives the same cancelled code, 1003, as cancelling the
        // retry.
        assertEquals(1003, shadowOf(activity).getResultCode());
    }

    @Test
    public void aSecretPhotoIsDecryptedBeforeItIsHandedOn() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:05:01 10:00:00");
        // The device's local secret key encrypts a copy of the photo next to it, under the file
        // name the secret album gives it.
        byte[] key = CloudUtils.SecretAlbumUtils.getLocalSecretKey();
        File secret = new File(photo.getParent(), CloudUtils.SecretAlbumUtils.getEncryptedLocalFileName("IMG_1.jpg",
                CloudUtils.SecretAlbumUtils.getMD5Key(key), false, true));
        // The plain photo stays in place, so its bytes serve as the expected output later.
        assertTrue(CloudUtils.SecretAlbumUtils.encryptFileWithDestPath(photo.getPath(), secret.getPath(), false, key));
        ContentValues values = new ContentValues();
        values.put("localFile", secret.getPath());
        values.put("secretKey", key);
        // The row now points localFile at the encrypted copy and stores the key that decrypts it.
        setRow(photo, values);

        // The share passes the encrypted file's URI.
        Activity activity = share(SHARE_SHEET, shareUris(secret));

        assertTrue(activity.isFinishing());
        // 1002: to an app, files that the gallery changed
        assertEquals(1002, shadowOf(activity).getResultCode());
        Uri handedOn = resultUris(activity).get(0);
        // The handed-on URI's last segment is used as a file path; it must end with the plain name
        // and hold the original photo's bytes.
        String path = handedOn.getLastPathSegment();
        assertTrue(path, path.endsWith("IMG_1.jpg"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void onlyTheShareSheetSignedLikeTheGalleryIsServed() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:05:01 10:00:00");
        // A package signed like the gallery that is not the share sheet, and the share sheet with
        // a different signature: both must be turned away.
        DataLayerTestSupport.sign("com.example.other", GALLERY);
        DataLayerTestSupport.sign(SHARE_SHEET, new Signature(new byte[]{4, 5, 6}));

        // Each caller gets a new activity, and both must finish with RESULT_CANCELED.
        for (String caller : Arrays.asList("com.example.other", SHARE_SHEET)) {
            Activity activity = share(caller, shareUris(photo));
            assertTrue(caller, activity.isFinishing());
            assertEquals(caller, Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        }
    }
}
