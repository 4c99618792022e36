package com.miui.gallery.adapter;

import android.text.TextUtils;

import com.miui.gallery.provider.cache.IMediaSnapshot;

/**
 * The photos page's adapter over the media snapshots. This is the smallest version that the picker needs:
 * the rule by which a media shows its thumbnail.
 */
public class HomePageAdapter2 {
    private HomePageAdapter2() {
    }

    /**
     * The file that a media shows by default: its downloaded thumbnail, else its original file; null when it
     * has neither (callers then fall back to the micro thumbnail).
     */
    public static String getDefaultThumbFilePath(IMediaSnapshot media) {
        if (!TextUtils.isEmpty(media.getThumbnail())) {
            return media.getThumbnail();
        }
        if (!TextUtils.isEmpty(media.getFilePath())) {
            return media.getFilePath();
        }
        return null;
    }
}
