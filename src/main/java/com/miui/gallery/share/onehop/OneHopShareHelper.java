/*
 * Registers one app-wide callback that answers a one-hop share request from a nearby device by
 * sending the files offered by the top activity through the synergy SDK. The callback walks a
 * chain of guards and returns false at the first one that fails: a live top activity, the app in
 * the foreground, share support in the build, an activity that implements OneHopShareListener and
 * opts in, a full-screen window on a main display, and a valid list of at most 300 URIs. Only when
 * every guard passes does it send and return true.
 */
package com.miui.gallery.share.onehop;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.R;
import com.miui.gallery.lifecycle.GalleryAppLifecycle;
import com.miui.gallery.util.BaseBuildUtil;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.ScreenUtils;
import com.miui.gallery.util.ToastUtils;
import com.miui.gallery.util.logger.DefaultLogger;
import com.xiaomi.mirror.onehop.OneHopHelper;
import com.xiaomi.mirror.synergy.MiuiSynergySdk;

import java.util.ArrayList;

public class OneHopShareHelper {

    private static final String TAG = "OneHopShareHelper";

    /**
     * Holds the most recently registered callback; each registration replaces it.
     */
    public static OneHopHelper.OneHopShareCallback mOneHopShareCallback;

    public static void registerOneHopShareReceiver(final Context context) {
        mOneHopShareCallback = (deviceType, btMac, oneHopVersion) -> {
            DefaultLogger.d(TAG, "onOneHopShare receiver deviceType:" + deviceType +
                    ", btMac:" + btMac + ", oneHopVersion: " + oneHopVersion);
            // The top activity is held through a reference that may itself be missing or already
            // cleared, so both cases are checked.
            if(GalleryApp.getTobActivity() == null || GalleryApp.getTobActivity().get() == null) {
                DefaultLogger.d(TAG, "mTobActivity or mTobActivity.get() is null");
                return false;
            }
            Activity activity = GalleryApp.getTobActivity().get();
            boolean visible = GalleryAppLifecycle.getInstance().isAppForeground();
            // From here on, log tags use the activity's simple class name rather than TAG.
            String activityName = activity.getClass().getSimpleName();
            if (!visible) {
                DefaultLogger.d(activityName, "isVisible == false");
                return false;
            }
            if (!BaseBuildUtil.isSupportShare()) {
                DefaultLogger.d(activityName, "enterprise rom not support share");
                return false;
            }

            // The listener is consulted only when the activity implements it, and
            // isSupportOneHopShare lets an implementing activity decline.
            if(activity instanceof OneHopShareListener && ((OneHopShareListener)activity).isSupportOneHopShare()) {
                OneHopShareListener oneHopShareListener = (OneHopShareListener)activity;
                if(ScreenUtils.isWindowModeMultiWindow(activity) || ScreenUtils.isSmallWindowMode(activity)) {
                    DefaultLogger.d(activityName, "is MultiWindow or SmallWindow");
                    return false;
                }
                // Display ids above 1 belong to virtual screens
                if(activity.getDisplay().getDisplayId() > 1) {
                    DefaultLogger.d(activityName, "is virtual screen, onOneHopShare DisplayId: " + activity.getDisplay().getDisplayId());
                    return false;
                }
                ArrayList<Uri> shareData = oneHopShareListener.getOneHopShareData();
                if (!BaseMiscUtil.isValid(shareData)) {
                    DefaultLogger.d(activityName, "invalid uris");
                    return false;
                }
                DefaultLogger.d(activityName, "onOneHopShare data.size = " + shareData.size());
                // The limit is inclusive: 300 URIs are sent, while 301 show a plural toast
                // formatted with 300 and fail.
                if (shareData.size() > 300) {
                    ToastUtils.makeText(activity, activity.getResources()
                            .getQuantityString(R.plurals.send_too_many_files_error, 300, 300));
                    DefaultLogger.d(activityName, "uris.size > 500, send fail");
                    return false;
                }
                // Sends to the device identified by the Bluetooth MAC and device type from the
                // request, passing its one-hop version through unchanged.
                MiuiSynergySdk.getInstance().sendFileToDeviceByBtMac(activity, btMac, deviceType, shareData, oneHopVersion);

                return true;
            }

            DefaultLogger.d(activityName, "current activity not support OneHopShare");
            return false;
        };
        // Registration only hands the callback over; the guards above run each time a request
        // arrives.
        OneHopHelper.getInstance().registerOneHopShareReceiver(context, mOneHopShareCallback);
    }

}
