/*
 * Exposes one method that hands callers a PhotoPagePreloadHelper.
 */
package com.miui.gallery.util.photoview.preload;

public interface PreloadHelperProvider {
    PhotoPagePreloadHelper providePreloadHelper();
}
