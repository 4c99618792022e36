/*
 * Collects integer codes, service and metadata name strings, and a set of small interfaces that
 * describe extra members on framework objects: activities, windows, resources, list views,
 * scrollers and the resolver chooser. No interface is implemented here. The generic cast helper
 * lets a caller treat any object as one of these interfaces without a compile-time check, so a
 * wrong type only fails where the result is first used as that type.
 */
package com.miui.internal.os;

import android.accounts.Account;
import android.app.Activity;
import android.app.MiuiNotification;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.content.res.MiuiConfiguration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EdgeEffect;
import android.widget.OverScroller;

import com.android.internal.app.ResolverActivity;
import com.android.internal.app.ResolverListAdapter;
import com.android.internal.app.chooser.TargetInfo;

import java.util.List;

public class MiuiHooks {
    /**
     * 8388608 equals 1 << 23, a single bit, so it can be ORed into or masked out of an int flag
     * set without touching other bits.
     */
    public static final int FLAG_XSPACE_PROFILE = 8388608;
    public static final String HYPER_PACKAGE_SERVICE = "HyperPackageManager";
    public static final String LOCATION_POLICY_SERVICE = "locationpolicy";
    public static final String METADATA_KEY_LYRIC = "android.media.metadata.LYRIC";
    /**
     * MIUI_OP_START and MIUI_OP_END bound the OP_ codes below, and every OP_ code lies strictly
     * between them: the 35 codes take each value from 10001 through 10035 exactly once.
     */
    public static final int MIUI_OP_END = 10036;
    public static final int MIUI_OP_START = 10000;
    /**
     * MODE_ASK and OP_MODE_ASK hold the same value 5, and neither lies in the OP_ code range, so a
     * mode is never confused with an op code.
     */
    public static final int MODE_ASK = 5;
    public static final int OP_ACCESS_GALLERY = 10034;
    public static final int OP_ACCESS_SOCIALITY = 10035;
    public static final int OP_ACCESS_XIAOMI_ACCOUNT = 10015;
    public static final int OP_AUTO_START = 10008;
    public static final int OP_BACKGROUND_LOCATION = 10027;
    public static final int OP_BACKGROUND_START_ACTIVITY = 10021;
    public static final int OP_BLUETOOTH_CHANGE = 10002;
    public static final int OP_BOOT_COMPLETED = 10007;
    public static final int OP_DATA_CONNECT_CHANGE = 10003;
    public static final int OP_DELETE_CALL_LOG = 10013;
    public static final int OP_DELETE_CONTACTS = 10012;
    public static final int OP_DELETE_MMS = 10011;
    public static final int OP_DELETE_SMS = 10010;
    public static final int OP_EXACT_ALARM = 10014;
    public static final int OP_GET_ANONYMOUS_ID = 10024;
    public static final int OP_GET_INSTALLED_APPS = 10022;
    public static final int OP_GET_TASKS = 10019;
    public static final int OP_GET_UDEVICE_ID = 10025;
    public static final int OP_INSTALL_SHORTCUT = 10017;
    public static final int OP_MODE_ASK = 5;
    public static final int OP_NFC = 10016;
    public static final int OP_NFC_CHANGE = 10009;
    public static final int OP_POST_LOCAL_NOTIFICATION = 10033;
    public static final int OP_READ_CALENDAR_REAL = 10030;
    public static final int OP_READ_CALL_LOG_REAL = 10031;
    public static final int OP_READ_CONTACTS_REAL = 10029;
    public static final int OP_READ_MMS = 10005;
    public static final int OP_READ_NOTIFICATION_SMS = 10018;
    public static final int OP_READ_PHONE_STATE_REAL = 10032;
    public static final int OP_READ_SMS_REAL = 10028;
    public static final int OP_SEND_MMS = 10004;
    public static final int OP_SERVICE_FOREGROUND = 10023;
    public static final int OP_SHOW_DEAMON_NOTIFICATION = 10026;
    public static final int OP_SHOW_WHEN_LOCKED = 10020;
    public static final int OP_WIFI_CHANGE = 10001;
    public static final int OP_WRITE_MMS = 10006;
    public static final String SECURITY_SERVICE = "security";

    /**
     * Each interface below only declares methods, so an object is usable through one only if its
     * runtime class really has these members.
     */
    public interface IActivity {
        int getWindowingMode();
    }

    public interface IActivityManager {
        List<String> getFreeformBlackList();

        void setFreeformBlackList(List<String> list);

        void setFreeformVideoWhiteList(List<String> list);
    }

    public interface IActivityTaskManager {
        boolean isInSplitScreenWindowingMode();
    }

    public interface IApplicationPackageManager {
        Context getContext();
    }

    public interface IClientTransaction {
        String toShortString();
    }

    public interface IConfiguration {
        MiuiConfiguration getExtraConfig();
    }

    public interface IContext {
        ContentResolver getContentResolverForUser(UserHandle userHandle);
    }

    /**
     * Every method declares RemoteException, so each caller has to catch it or pass it on.
     */
    public interface IContentService {
        long getMiSyncPauseToTime(Account account, String authority, int userId) throws RemoteException;

        int getMiSyncStrategy(Account account, String authority, int userId) throws RemoteException;

        /**
         * The setter takes the pause time in milliseconds as a long, matching the long that
         * getMiSyncPauseToTime returns.
         */
        void setMiSyncPauseToTime(Account account, String authority, long pauseTimeMillis, int userId) throws RemoteException;

        void setMiSyncStrategy(Account account, String authority, int strategy, int userId) throws RemoteException;
    }

    public interface IDecorView {
        Activity getAttachedActivity();
    }

    public interface IDisplayResolveInfo {
        boolean getIsShowMore();

        ResolveInfo getResolveInfo();
    }

    public interface INotification {
        MiuiNotification getExtraNotification();
    }

    public interface IResolverActivity {
        String getReferrerPackage();

        void onPrepareAdapterView(AbsListView absListView, ResolverListAdapter resolverListAdapter);

        void setRegistered(boolean registered);
    }

    public interface IResolverActivityResolvedComponentInfo {
        int getResolveInfoSize();
    }

    public interface IResolverListAdapter {
        int getPlaceholderCount();

        TargetInfo getRecommendItem();

        List<ResolverActivity.ResolvedComponentInfo> getUnfilteredResolveList();
    }

    /**
     * Combines preload queries (isPreloading, isPreloadOverlayed) with overlay loaders for
     * drawables and typed arrays, plus init and a static-style cache clear.
     */
    public interface IResources {
        void init();

        boolean isPreloadOverlayed(int id);

        boolean isPreloading();

        Drawable loadOverlayDrawable(TypedValue typedValue, int id);

        TypedArray loadOverlayTypedArray(TypedArray typedArray);

        void staticHooksClearPreloadedCache();
    }

    public interface IResourcesImpl {
        boolean isPreloading();
    }

    /**
     * Every getter has a matching setter, eight pairs in all, so a scroller's whole state can be
     * read out and written back; start time is a long while positions and duration are ints.
     */
    public interface ISplineOverScroller {
        float getCurrVelocity();

        int getCurrentPosition();

        int getDuration();

        int getFinal();

        int getStart();

        long getStartTime();

        int getState();

        boolean isFinished();

        void setCurrVelocity(float velocity);

        void setCurrentPosition(int position);

        void setDuration(int duration);

        void setFinal(int finalPosition);

        void setFinished(boolean finished);

        void setStart(int start);

        void setStartTime(long startTime);

        void setState(int state);
    }

    public interface ITargetInfo {
        CharSequence getBadgeContentDescription();

        Drawable getBadgeIcon();
    }

    /**
     * The extra boolean sets whether the add should hold back a layout request, next to the usual
     * index and layout params.
     */
    public interface IViewGroup {
        void addViewWithoutAttached(View child, int index, ViewGroup.LayoutParams layoutParams, boolean preventRequestLayout);
    }

    /**
     * Both take the same int flags, so passing one value to addExtraFlags and then to
     * clearExtraFlags undoes the change.
     */
    public interface IWindow {
        void addExtraFlags(int flags);

        void clearExtraFlags(int flags);
    }

    public interface IWindowManagerLayoutParams {
        void setBlurRation(float ratio);
    }

    /**
     * overScrollBy and superOverScrollBy take the same nine arguments in the same order, so a call
     * can be handed to either unchanged.
     */
    public interface IAbsListView {
        boolean isUsingMiuiTheme();

        /**
         * The object returned here has the same type that setOverFlingRunnable accepts, so it can
         * be created and then installed on a list.
         */
        IAbsListViewOverFlingRunnable newAbsListViewOverFlingRunnable();

        boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);

        void setDefaultOverflingDistance(int distance);

        void setDefaultOverscrollDistance(int distance);

        void setEdgeGlowBottom(EdgeEffect edgeEffect);

        void setEdgeGlowTop(EdgeEffect edgeEffect);

        void setOverFlingRunnable(IAbsListViewOverFlingRunnable overFlingRunnable);

        void setUsingMiuiTheme(boolean usingMiuiTheme);

        boolean superOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
    }

    /**
     * Because it extends Runnable, it can go wherever a plain Runnable is expected, while start
     * takes the initial velocity and endFling stops the fling.
     */
    public interface IAbsListViewOverFlingRunnable extends Runnable {
        void endFling();

        OverScroller getScroller();

        void start(int initialVelocity);

        void superDoAnimationFrame();
    }

    /**
     * Inside this file the name refers to this interface, so code elsewhere that also imports
     * android.widget.Toast has to write MiuiHooks.Toast.
     */
    public interface Toast {
        void setType(int type);
    }

    /** Unchecked cast of the given object to the caller's expected type. */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object instance) {
        // Type erasure means this cast checks nothing at run time. For example, String s =
        // MiuiHooks.cast(Integer.valueOf(1)) throws ClassCastException at the caller's assignment,
        // not here, and a null instance comes back as null for any T.
        return (T) instance;
    }
}
