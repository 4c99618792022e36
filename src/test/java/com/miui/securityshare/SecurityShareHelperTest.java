/*
 * Tests the image-info cleaning applied before sharing. setUp registers a content provider
 * instance under a fixed authority and writes a small JPEG carrying GPS and maker EXIF tags, and
 * each test sets secure settings before calling cleanImageInfo. With only the camera option off,
 * the location is stripped from a copy while the maker tag stays and the original file is
 * untouched. With the cloud switch disabled, or with both hide options off, the uri comes back as
 * given.
 */
package com.miui.securityshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.Settings;

import androidx.exifinterface.media.ExifInterface;

import com.miui.securitycenter.zman.ZmanShareProviderStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SecurityShareHelperTest {
    private Context mContext;
    private ContentResolver mResolver;
    private Uri mImage;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.miui.securitycenter.zman.provider";
        // Created by Robolectric, the provider answers calls to this authority for the rest of the
        // test.
        Robolectric.buildContentProvider(ZmanShareProviderStandIn.class).create(info);

        File file = new File(mContext.getFilesDir(), "IMG_1.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 black RGB image is enough for ExifInterface to attach tags to.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        ExifInterface exif = new ExifInterface(file);
        exif.setLatLong(39.9, 116.4);
        exif.setAttribute(ExifInterface.TAG_MAKE, "Maker");
        exif.saveAttributes();
        mImage = Uri.fromFile(file);
    }

    /**
     * Builds a mutable list, because cleanImageInfo hands back the very list it was given with its
     * entry replaced, which an immutable list would not allow.
     */
    private static List<Uri> listOf(Uri uri) {
        List<Uri> uris = new ArrayList<>();
        uris.add(uri);
        return uris;
    }

    @Test
    public void cleanImageInfoHandsBackCopiesWithoutTheHiddenInfo() throws Exception {
        Settings.Secure.putInt(mResolver, "zman_share_hide_camera", 0);
        List<Uri> uris = listOf(mImage);

        List<Uri> cleaned = SecurityShareHelper.cleanImageInfo(mContext, uris);

        // It is the same list object, but its one entry now points at a new file, which the next
        // assertions read.
        assertSame(uris, cleaned);
        assertEquals(1, cleaned.size());
        assertNotEquals(mImage, cleaned.get(0));
        ExifInterface copy = new ExifInterface(new File(cleaned.get(0).getPath()));
        assertNull(copy.getLatLong());
        assertEquals("Maker", copy.getAttribute(ExifInterface.TAG_MAKE));
        // Reading the original again shows the copy was made without altering it: latitude 39.9 is
        // still there.
        assertEquals(39.9, new ExifInterface(new File(mImage.getPath())).getLatLong()[0], 1e-6);
    }

    @Test
    public void cloudSwitchOrBothHideOptionsOffLeaveTheUrisAsGiven() {
        // With the cloud switch at 1 the list comes back unchanged even though the hide options
        // are left at their defaults.
        Settings.Secure.putInt(mResolver, "zman_cloud_disable", 1);
        assertEquals(mImage, SecurityShareHelper.cleanImageInfo(mContext, listOf(mImage)).get(0));

        Settings.Secure.putInt(mResolver, "zman_cloud_disable", 0);
        Settings.Secure.putInt(mResolver, "zman_share_hide_location", 0);
        Settings.Secure.putInt(mResolver, "zman_share_hide_camera", 0);
        assertEquals(mImage, SecurityShareHelper.cleanImageInfo(mContext, listOf(mImage)).get(0));
    }
}
