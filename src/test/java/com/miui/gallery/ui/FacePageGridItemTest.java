/*
 * Tests FacePageGridItem.bindImage with a face rectangle given as fractions of the photo. One
 * scanned photo supplies the local path and, through its cloud _id, the download URI. The first
 * item binds the real path and the second binds a path that no file was written to. Both must show
 * a bitmap cut to the face. tearDown also destroys the ImageLoader singleton as well as resetting
 * the data layer.
 */
package com.miui.gallery.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.miui.gallery.ViewTestSupport;
import com.miui.gallery.adapter.BaseMediaAdapter;
import com.miui.gallery.provider.DataLayerTestSupport;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * A face cell shows the face's region of its photo from the local file; when the local file can't be read it
 * falls back to the cloud item's file that the gallery's downloader finds, still cut to the face.
 */
@RunWith(RobolectricTestRunner.class)
public class FacePageGridItemTest {
    /**
     * Default display options, built once per test instance and passed to both binds.
     */
    private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder().build();

    @Before
    public void setUp() throws Exception {
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    @After
    public void tearDown() throws Exception {
        // The ImageLoader singleton is destroyed so that the next test does not run with this
        // test's loader.
        ImageLoader.getInstance().destroy();
        DataLayerTestSupport.resetDatabase();
        DataLayerTestSupport.resetEntityManager();
    }

    /**
     * Returns the bitmap only when the view holds a BitmapDrawable, and null otherwise, which the
     * idle conditions treat as not loaded yet.
     */
    private static Bitmap shown(ImageView view) {
        Drawable drawable = view.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Test
    public void theFaceRegionOfTheLocalFileIsShownAndAnUnreadableFileFallsBackToTheCloudItem() throws Exception {
        File photo = DataLayerTestSupport.scanPhoto("DCIM/Camera", "IMG_FACE.jpg", "2024:05:01 10:00:00");
        // cloudValue returns the column as a string, so the _id is parsed before it is passed to
        // getDownloadUri.
        long id = Long.parseLong(DataLayerTestSupport.cloudValue(photo, "_id"));
        Uri cloudUri = BaseMediaAdapter.getDownloadUri(id);
        // Left 0.25, top 0.5, right 0.75, bottom 1: the middle half of the width and the lower
        // half of the height.
        RectF face = new RectF(0.25f, 0.5f, 0.75f, 1f);

        FacePageGridItem item = new FacePageGridItem(RuntimeEnvironment.getApplication(), null);
        ImageView image = item.getBackgroundImageView();
        item.bindImage(photo.getPath(), cloudUri, mOptions, face);
        ViewTestSupport.idleUntil(() -> shown(image) != null);
        // Since the rectangle spans half of each side, 8 by 6 is the size a 16 by 12 source gives.
        assertEquals(8, shown(image).getWidth());
        assertEquals(6, shown(image).getHeight());

        FacePageGridItem fallback = new FacePageGridItem(RuntimeEnvironment.getApplication(), null);
        ImageView fallbackImage = fallback.getBackgroundImageView();
        // No file named gone.jpg is created here, so the local read fails and the cloud URI
        // supplies the image. The same rectangle gives the same 8 by 6 result.
        fallback.bindImage(new File(photo.getParentFile(), "gone.jpg").getPath(), cloudUri, mOptions, face);
        ViewTestSupport.idleUntil(() -> shown(fallbackImage) != null);
        assertEquals(8, shown(fallbackImage).getWidth());
        assertEquals(6, shown(fallbackImage).getHeight());
    }
}
