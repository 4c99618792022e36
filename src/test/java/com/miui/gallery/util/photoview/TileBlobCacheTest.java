package com.miui.gallery.util.photoview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.miui.gallery.Config;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The tile cache of a large photo: a saved 256 x 256 tile comes back with its pixels; a tile never saved is a
 * miss; after cleanup the cache starts empty.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileBlobCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aSavedTileComesBackAndAnotherIsAMiss() {
        Bitmap tile = Bitmap.createBitmap(256, 256, Config.TileConfig.getBitmapConfig());
        tile.eraseColor(Color.RED);
        tile.setPixel(3, 7, Color.BLUE);
        TileBlobCache cache = TileBlobCache.newInstance(folder.getRoot().getPath(), "photo");
        cache.save(1, 2, tile);

        Bitmap back = cache.getTileBitmap(1, 2, null);
        assertNotNull(back);
        assertEquals(Color.BLUE, back.getPixel(3, 7));
        assertEquals(Color.RED, back.getPixel(100, 100));
        assertNull(cache.getTileBitmap(2, 1, null));
        cache.cleanup();
        assertNull(TileBlobCache.newInstance(folder.getRoot().getPath(), "photo").getTileBitmap(1, 2, null));
    }
}
