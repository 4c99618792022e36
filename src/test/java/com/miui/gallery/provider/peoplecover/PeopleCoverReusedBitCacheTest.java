package com.miui.gallery.provider.peoplecover;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The people covers' pool gives a kept bitmap to a decode whose sampled size fits in it. */
@RunWith(RobolectricTestRunner.class)
public class PeopleCoverReusedBitCacheTest {

    @Test
    public void get_givesAKeptBitmapOnlyToADecodeThatFitsIt() {
        PeopleCoverReusedBitCache cache = new PeopleCoverReusedBitCache();
        Bitmap kept = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        cache.put(kept);

        BitmapFactory.Options tooLarge = new BitmapFactory.Options();
        tooLarge.outWidth = 800;
        tooLarge.outHeight = 800;
        tooLarge.inSampleSize = 2;
        // 800 / 2 = 400 px a side: larger than the kept 200 px.
        assertNull(cache.get(tooLarge));

        BitmapFactory.Options sampled = new BitmapFactory.Options();
        sampled.outWidth = 800;
        sampled.outHeight = 600;
        sampled.inSampleSize = 5;
        // A sample of 5 decodes as 4: 200 x 150 px fits.
        assertSame(kept, cache.get(sampled));
        assertNull(cache.get(sampled));
    }
}
