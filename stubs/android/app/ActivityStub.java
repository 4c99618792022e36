package android.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the host framework's stub ActivityStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface ActivityStub {
    default void checkAccessControl(Activity activity) {}
    default void checkParentalControl(Activity activity) {}
    default void dispatchKeyEventForCatcher(KeyEvent event, View decor, Activity activity) {}
    default void dispatchTouchEventForCatcher(MotionEvent ev, View decor, Activity activity) {}
    default void finish(Activity activity) {}
    default boolean getUniversalResizeable(Activity activity) { return false; }
    default boolean isCarWithDisplay(Activity activity) { return false; }
    default boolean isSettingsInSplit() { return false; }
    default void notifyContentChange() {}
    default void notifyWebView(View view, boolean isLoad) {}
    default void onBackPressed(Activity activity) {}
    default void onConfigurationChanged(Activity activity, Configuration newConfig) {}
    default void onCreate(Activity activity, IBinder token) {}
    default void onDestroy(Activity activity) {}
    default void onMultiWindowModeChanged(Activity activity, boolean isInMultiWindowMode, Configuration newConfig) {}
    default void onNewIntent(Activity activity, Intent newIntent) {}
    default void onPause(Activity activity) {}
    default void onRestart(Activity activity) {}
    default void onResume(Activity activity) {}
    default void onStart(Activity activity) {}
    default void onStop(Activity activity) {}
    default void setRequestedOrientation(Activity activity, int requestedOrientation) {}
    default void setWebView(View view, boolean isLoad) {}
    default boolean startActivity(Activity activity, Intent intent) { return false; }
}
