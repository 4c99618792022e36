/*
 * Static helpers that read device, app or window state, each from the context it is given or from
 * GalleryApp's application context, with no state kept between calls. Most return a neutral value
 * (0, -1, false or an empty array or list) when a context is null or a lookup finds nothing.
 * ListToArray and arrayToList convert between boxed and primitive ids in both directions.
 * closeSilently and crc64Long pass straight on to BaseMiscUtil and Utils.
 * setRecyclerViewScrollToBottomListener is the only helper that leaves something behind: a
 * listener attached to the list.
 */
package com.miui.gallery.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.TypedValue;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.common.Utils;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's own helpers beside {@link BaseMiscUtil}: orientation, bar heights, list/array conversion,
 * package versions, the process's foreground state and the device's id and platform.
 */
public class MiscUtil extends BaseMiscUtil {
    /**
     * A null context reads as not landscape, so square and undefined orientations also give false.
     */
    public static boolean isLandMode(Context context) {
        return context != null
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static long[] ListToArray(List<Long> list) {
        // A null list gives an empty array rather than null, so callers can loop over the result
        // without a check.
        if (list == null) {
            return new long[0];
        }
        long[] array = new long[list.size()];
        for (int i = 0; i < array.length; i++) {
            // Each element is unboxed, so the list must hold no null element.
            array[i] = list.get(i);
        }
        return array;
    }

    /**
     * Lower-case alias of ListToArray, with the same result.
     */
    public static long[] listToArray(List<Long> list) {
        return ListToArray(list);
    }

    /**
     * Always returns a new mutable list; a null array gives an empty one, and {3, 7} gives [3, 7].
     */
    public static List<Long> arrayToList(long[] array) {
        List<Long> list = new ArrayList<>();
        if (array != null) {
            for (long value : array) {
                list.add(value);
            }
        }
        return list;
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        // The height is looked up by name in the android package; getIdentifier gives 0 when no
        // such dimension exists, and the height is then 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getActionBarHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        TypedValue value = new TypedValue();
        // With resolveRefs true the theme's reference is followed to the final value, whose
        // complex dimension becomes pixels under the activity's display metrics; for example, 56dp
        // at a density of 2.75 gives 154 px.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, activity.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static void closeSilently(Closeable closeable) {
        BaseMiscUtil.closeSilently(closeable);
    }

    public static long crc64Long(byte[] buffer) {
        return Utils.crc64Long(buffer);
    }

    /** The version code of this app. */
    public static long getAppVersionCode() {
        Context context = GalleryApp.sGetAndroidContext();
        return getAppVersionCode(context.getPackageName());
    }

    /** The version code of the installed package, or -1 when it is not installed. */
    public static long getAppVersionCode(String packageName) {
        try {
            PackageInfo info = GalleryApp.sGetAndroidContext().getPackageManager().getPackageInfo(packageName, 0);
            // getLongVersionCode joins the major version code (high 32 bits) with the version code
            // (low 32 bits).
            return info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /** Whether this app's process is the one in front of the user. */
    public static boolean isAppProcessInForeground() {
        Context context = GalleryApp.sGetAndroidContext();
        ActivityManager am = context.getSystemService(ActivityManager.class);
        if (am == null || am.getRunningAppProcesses() == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == android.os.Process.myPid()) {
                // Only the foreground importance counts; a process that is merely visible or runs
                // a foreground service gives false.
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The device's chip platform, as the build names its board. */
    public static String getPlatformType() {
        return android.os.Build.BOARD;
    }

    /** Calls {@code listener} when the list has been scrolled to its end. */
    public static void setRecyclerViewScrollToBottomListener(RecyclerView recyclerView, Runnable listener) {
        if (recyclerView == null || listener == null) {
            return;
        }
        // Each call adds one more listener and none is removed here, so two calls on one list run
        // two runnables each time the end is reached.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                // Fires only once scrolling has stopped and the list cannot move further down
                // (direction 1).
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !rv.canScrollVertically(1)) {
                    listener.run();
                }
            }
        });
    }

    /** Whether the system clipboard takes images (the vendor's super clipboard). */
    public static boolean isSupportSuperClipboard() {
        // Any value other than "0" counts as support; when the property is unset, the default "0"
        // makes the answer false.
        return !"0".equals(android.os.SystemProperties.get("persist.sys.support_super_clipboard", "0"));
    }
}
