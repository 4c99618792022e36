/*
 * Responds to a broadcast by starting the app's entry class, then recording album and Wi-Fi-only
 * flag data inside one analytics session.
 */
package com.miui.gallery.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miui.gallery.app.AndroidContext;

import miui.analytics.XiaomiAnalytics;

public class GalleryAnalyticsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AndroidContext.startEntryClass(context);
        XiaomiAnalytics analytics = XiaomiAnalytics.getInstance();
        // The two tracking calls sit between startSession and endSession, so both are recorded in
        // this same session.
        analytics.startSession(context);
        GalleryAnalyticsUtils.trackAllAlbum(analytics);
        GalleryAnalyticsUtils.trackOnlyWifiFlag(analytics);
        analytics.endSession();
    }

}
