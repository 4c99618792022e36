package com.miui.gallery.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.dao.ShareItem;
import com.miui.gallery.util.Constants;
import com.miui.gallery.util.IntentUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The system share sheet asks the gallery for its additional content, the page's items that a gallery share hands
 * it: one row a file, with its size, its preview and its type, only when the sheet (the intent resolver, signed like
 * the gallery) asks.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareSheetAdditionalContentProviderTest {
    private static final Uri URI = Constants.SystemShare.ExtraContentUri;
    private static final String RESOLVER = "com.android.intentresolver";
    private static final int RESOLVER_UID = 10077;

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        Signature gallery = new Signature(new byte[]{1, 2, 3});
        DataLayerTestSupport.sign(RuntimeEnvironment.getApplication().getPackageName(), gallery);
        DataLayerTestSupport.sign(RESOLVER, gallery);
        DataLayerTestSupport.sign("com.example.other", gallery);
        Shadows.shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
    }

    @After
    public void tearDown() throws Exception {
        DataLayerTestSupport.resetDatabase();
    }

    /** Shares the page's item at {@code position} as a page does; the started chooser is the sheet's query args. */
    private static Bundle shareFromAPage(ArrayList<ShareItem> page, int position) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "page").commitNow();
        IntentUtil.startSystemShareActivity(fragment, new ArrayList<>(page.subList(position, position + 1)), page,
                position, 1);
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(URI, chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_ADDITIONAL_CONTENT_URI, Uri.class));
        Bundle args = new Bundle();
        args.putParcelable(Intent.EXTRA_INTENT, chooser);
        return args;
    }

    private static Cursor queryAs(String caller, Bundle args) throws Exception {
        return DataLayerTestSupport.asCaller(URI, RESOLVER_UID, caller,
                () -> RuntimeEnvironment.getApplication().getContentResolver().query(URI, null, args, null));
    }

    @Test
    public void theShareSheetGetsARowForEachPhotoAndVideoOfTheSharingPage() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_1.jpg", "2024:05:01 10:00:00");
        Uri photoUri = ShareSheetAdditionalContentProvider.translateRawMediaToContent(photo.getPath(), true, 16, 12,
                0, "image/jpeg", false);
        Uri videoUri = ShareSheetAdditionalContentProvider.translateRawMediaToContent(
                new File(photo.getParentFile(), "VID_1.mp4").getPath(), true, 320, 240, 125, null, false);
        File video = new File(photo.getParentFile(), "VID_1.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        ArrayList<ShareItem> page = new ArrayList<>();
        page.add(new ShareItem(photo.getPath(), photo.getPath(), false, 16, 12, 0, "image/jpeg"));
        page.add(new ShareItem(null, new File(photo.getParentFile(), "VID_1.mp4").getPath(), false, 320, 240, 125, null));
        Bundle args = shareFromAPage(page, 1);

        try (Cursor cursor = queryAs(RESOLVER, args)) {
            assertEquals(2, cursor.getCount());
            assertEquals(1, cursor.getExtras().getInt("position"));
            // The photo is its own preview.
            assertTrue(cursor.moveToFirst());
            assertEquals(photoUri.toString(), cursor.getString(0));
            assertEquals(16, cursor.getInt(1));
            assertEquals(12, cursor.getInt(2));
            assertEquals(photoUri.toString(), cursor.getString(3));
            assertEquals("", cursor.getString(4));
            assertEquals("image/jpeg", cursor.getString(5));
            // The video's preview is a frame in the share folder, served by the open provider; its length is shown.
            assertTrue(cursor.moveToNext());
            Uri preview = Uri.parse(cursor.getString(3));
            assertEquals("content://com.miui.gallery.open/PreviewUri", preview.getScheme() + "://"
                    + preview.getAuthority() + "/" + preview.getPathSegments().get(0));
            assertTrue(preview.getLastPathSegment().endsWith("VID_1_OriginVideoPreviewUri.mp4"));
            assertEquals("02:05", cursor.getString(4));
            assertEquals("video/mp4", cursor.getString(5));
            // The sheet opens the preview as an image: the open provider makes it from the video's first frame.
            try (AssetFileDescriptor frame = RuntimeEnvironment.getApplication().getContentResolver()
                    .openTypedAssetFileDescriptor(preview, "image/*", null)) {
                assertNotNull(BitmapFactory.decodeFileDescriptor(frame.getFileDescriptor()));
            }
        }
        // Another app, even one signed like the gallery, gets nothing; so does a resolver signed otherwise.
        assertNull(queryAs("com.example.other", args));
        DataLayerTestSupport.sign(RESOLVER, new Signature(new byte[]{9}));
        assertNull(queryAs(RESOLVER, args));
    }
}
