/*
 * Drives the AI toolbox provider's getImageTag call through a fixed caller UID, checking both the
 * answer and the guards in front of it. scanImage writes an 8×8 JPEG into DCIM/Camera on external
 * storage and has the media scanner provider insert it. It then stores a MediaScene with tag 113
 * under the returned media id. install registers a package for CALLER_UID, with or without
 * READ_MEDIA_IMAGES granted, and each test runs it before calling. Results come back as a JSON
 * string under "result": a code plus a data object keyed by path.
 */
package com.miui.gallery.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miui.gallery.assistant.model.MediaScene;
import com.miui.gallery.dao.GalleryEntityManager;
import com.miui.gallery.scanner.provider.GalleryMediaScannerProvider;
import com.miui.gallery.scanner.provider.GalleryMediaScannerProviderContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** The AI toolbox's call getImageTag, as the toolbox app calls it, on an image that the scanner put in. */
@RunWith(RobolectricTestRunner.class)
public class GalleryProviderForAiToolboxTest {
    private static final Uri URI = Uri.parse("content://com.miui.gallery.provider.aitoolbox");
    private static final String TOOLBOX = "com.hyperos.aitoolbox";
    private static final int CALLER_UID = 10124;

    private ContentResolver mResolver;
    private File mCamera;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
        mResolver = RuntimeEnvironment.getApplication().getContentResolver();
        mCamera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // mkdirs returns false when the folder already exists, so isDirectory covers that case.
        assertTrue(mCamera.mkdirs() || mCamera.isDirectory());
        // The scan call needs PERMISSION_SCAN, so the test application grants it to itself here.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(GalleryMediaScannerProvider.PERMISSION_SCAN);
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    private File scanImage(String name) throws Exception {
        File file = new File(mCamera, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // ImageIO writes a real, decodable JPEG of 8×8 black pixels for the scanner to read.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        Bundle result = mResolver.call(GalleryMediaScannerProviderContract.AUTHORITY_URI,
                GalleryMediaScannerProvider.METHOD_SCAN, file.getAbsolutePath(), null);
        // The MediaScene ties the scanned media id and path to scene tag 113, the value the first
        // test later expects back.
        MediaScene scene = new MediaScene(result.getLong(GalleryMediaScannerProvider.KEY_MEDIA_ID), 0, file.getAbsolutePath(), file.length());
        scene.setSceneTag(113);
        GalleryEntityManager.getInstance().insert(scene);
        return file;
    }

    /** Installs the calling app, with READ_MEDIA_IMAGES granted or not. */
    private void install(String packageName, boolean canReadImages) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        if (canReadImages) {
            // requestedPermissions and requestedPermissionsFlags are parallel arrays: index 0
            // pairs the permission with its granted flag.
            info.requestedPermissions = new String[]{"android.permission.READ_MEDIA_IMAGES"};
            info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        }
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // Mapping the UID to this package replaces any earlier mapping, so each install changes
        // which package CALLER_UID belongs to.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(CALLER_UID, packageName);
    }

    private Bundle callAs(String callingPackage, String method, Bundle extras) throws Exception {
        return DataLayerTestSupport.callAs(URI, CALLER_UID, callingPackage, method, null, extras);
    }

    /**
     * Wraps the paths as the "files" string list the provider reads.
     */
    private static Bundle files(String... paths) {
        Bundle extras = new Bundle();
        extras.putStringArrayList("files", new ArrayList<>(Arrays.asList(paths)));
        return extras;
    }

    @Test
    public void getImageTagAnswersTheScannedImagesTagsInRequestOrder() throws Exception {
        File tagged = scanImage("IMG_TAGGED.jpg");
        // This path is never written or scanned, so it has no tag.
        String untagged = new File(mCamera, "IMG_NONE.jpg").getAbsolutePath();
        install(TOOLBOX, true);

        Bundle result = callAs(TOOLBOX, "getImageTag", files(untagged, tagged.getAbsolutePath()));

        JsonObject json = JsonParser.parseString(result.getString("result")).getAsJsonObject();
        assertEquals(200, json.get("code").getAsInt());
        JsonObject data = json.getAsJsonObject("data");
        // Key order follows the request order, untagged path first, even though only the second
        // path has a tag.
        assertEquals(Arrays.asList(untagged, tagged.getAbsolutePath()), new ArrayList<>(data.keySet()));
        // A path without tags still gets an entry, holding an empty array.
        assertEquals(0, data.getAsJsonArray(untagged).size());
        assertEquals(113, data.getAsJsonArray(tagged.getAbsolutePath()).get(0).getAsInt());
        // Without files the toolbox gets a failure result, not null.
        assertEquals(10001, JsonParser.parseString(callAs(TOOLBOX, "getImageTag", new Bundle()).getString("result"))
                .getAsJsonObject().get("code").getAsInt());
    }

    @Test
    public void callStaysBehindThePackageAndReadPermissionChecks() throws Exception {
        File tagged = scanImage("IMG_TAGGED.jpg");
        install("com.example.other", true);
        // Three refusals in turn: a package other than the toolbox, the toolbox without
        // READ_MEDIA_IMAGES, and an unknown method name. Each returns null rather than a failure
        // result.
        assertNull(callAs("com.example.other", "getImageTag", files(tagged.getAbsolutePath())));
        install(TOOLBOX, false);
        assertNull(callAs(TOOLBOX, "getImageTag", files(tagged.getAbsolutePath())));
        install(TOOLBOX, true);
        assertNull(callAs(TOOLBOX, "unknownMethod", files(tagged.getAbsolutePath())));
    }
}
