/*
 * Builds spoken accessibility descriptions for gallery items and hands text to a view to announce.
 * The mime-type overload works out the video and image flags and passes them to the flag overload.
 * That overload formats the timestamp, looks up a location line from its second argument through
 * LocationManager, and picks one of six string resources.
 */
package com.miui.gallery.util;

import android.text.TextUtils;
import android.view.View;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.data.LocationManager;

import miuix.pickerwidget.date.DateUtils;

public class TalkBackUtil {
    public static String getContentDescriptionForImage(long dateTakeN, String fileName, String mimeType) {
        // A null mime type returns null at once, so nothing is formatted or looked up.
        if (mimeType == null) {
            return null;
        }

        return getContentDescriptionForImage(dateTakeN, fileName, BaseFileMimeUtil.isVideoFromMimeType(mimeType),BaseFileMimeUtil.isImageFromMimeType(mimeType));
    }

    public static String getContentDescriptionForImage(long dateTakeN, String relativePath, boolean video, boolean image) {
        int formatFlag = 942;
        String location = LocationManager.getInstance().generateTitleLine(relativePath);
        String date = DateUtils.formatDateTime(StaticContext.sGetAndroidContext(), dateTakeN, formatFlag);
        // A null or empty location line selects the time-only strings; otherwise the location is
        // the second format argument. In both branches video is tested first, so an item flagged
        // as both video and image is described as video, and one flagged as neither gets the
        // screenshot string.
        if (!TextUtils.isEmpty(location)) {
            if (video) {
                return GalleryApp.sGetAndroidContext().getString(R.string.talkback_video_with_time_and_location, date, location);
            } else if (!image) {
                return GalleryApp.sGetAndroidContext().getString(R.string.talkback_screenshot_with_time_and_location, date, location);
            } else {
                return GalleryApp.sGetAndroidContext().getString(R.string.talkback_image_with_time_and_location, date, location);
            }
        } else if (video) {
            return GalleryApp.sGetAndroidContext().getString(R.string.talkback_video_with_time, date);
        } else if (!image) {
            return GalleryApp.sGetAndroidContext().getString(R.string.talkback_screenshot_with_time, date);
        } else {
            return GalleryApp.sGetAndroidContext().getString(R.string.talkback_image_with_time, date);
        }
    }

    public static void requestAnnouncementEvent(View v, String content) {
        // A null view, or null or empty text, is a silent no-op, so callers need not check either
        // before calling.
        if (v != null && !TextUtils.isEmpty(content)) {
            v.announceForAccessibility(content);
        }
    }
}
