package com.miui.gallery.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.util.logger.DefaultLogger;

/**
 * Opens a gallery page by its action URI (GalleryContract's page URIs, e.g. the cleaner or the search page):
 * the URI is viewed inside the gallery's own package, with the given extras.
 */
public class ActionURIHandler {
    private static final String TAG = "ActionURIHandler";

    private ActionURIHandler() {
    }

    public static boolean handleUri(Activity activity, Uri uri) {
        return handleUri(activity, uri, (Bundle) null);
    }

    /**
     * The page of a URI opened from a view that shows it (a search result's image); the page
     * opens as with no view.
     */
    public static boolean handleUri(Activity activity, Uri uri, android.view.View fromView) {
        return handleUri(activity, uri, (Bundle) null);
    }

    public static boolean handleUri(Activity activity, Uri uri, Bundle extras) {
        if (activity == null || uri == null) {
            return false;
        }
        // The album page URI (a search result, an AI album) opens the album page of its listed media.
        Intent intent = activity instanceof FragmentActivity && GalleryContract.Common.URI_ALBUM_PAGE.equals(
                uri.buildUpon().clearQuery().build())
                ? IntentUtil.getAIAlbumPageIntent(0, (FragmentActivity) activity, uri, uri.getQueryParameter("media_ids"),
                false, null) : null;
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        intent.setPackage(activity.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            DefaultLogger.w(TAG, "no page for %s: %s", uri, e.getMessage());
            return false;
        }
    }
}
