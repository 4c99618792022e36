/*
 * Runs one test against ExtraPhotoFunctionCache's static state. It expects nothing cached for
 * refocus_support before its first call.
 */
package com.miui.extraphoto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtraPhotoFunctionCacheTest {

    /** The extra-photo app's answers are cached per feature; the cache counts only once all four are known. */
    @Test
    public void cachesEachFeaturesSupportAndIsCompleteWithAllFour() {
        // -1 reads as not known; after caching, 1 is supported and 0 is not.
        assertEquals(-1, ExtraPhotoFunctionCache.getExtraPhotoSupportCache("refocus_support"));

        ExtraPhotoFunctionCache.cacheExtraPhotoSupport("refocus_support", true);
        ExtraPhotoFunctionCache.cacheExtraPhotoSupport("docphoto_support", false);
        ExtraPhotoFunctionCache.cacheExtraPhotoSupport("motionphoto_support", true);
        // An unknown key is not kept: it still reads -1 and does not count toward a complete
        // cache.
        ExtraPhotoFunctionCache.cacheExtraPhotoSupport("no_such_feature", true);
        assertEquals(1, ExtraPhotoFunctionCache.getExtraPhotoSupportCache("refocus_support"));
        assertEquals(0, ExtraPhotoFunctionCache.getExtraPhotoSupportCache("docphoto_support"));
        assertEquals(-1, ExtraPhotoFunctionCache.getExtraPhotoSupportCache("no_such_feature"));
        assertFalse(ExtraPhotoFunctionCache.hasCache());

        // The fourth known feature completes the cache; a false answer counts as known.
        ExtraPhotoFunctionCache.cacheExtraPhotoSupport("autocrop_support", false);
        assertTrue(ExtraPhotoFunctionCache.hasCache());
    }
}
