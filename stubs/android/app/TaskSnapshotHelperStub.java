package android.app;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.window.StartingWindowInfo;

/**
 * Stand-in for the host framework's stub TaskSnapshotHelperStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public interface TaskSnapshotHelperStub {
    default boolean checkExpired(String packageName, long current, long lastModified) { return false; }
    default long delayTime(String packageName) { return 0; }
    default void destroyQS(int userId) {}
    default boolean ensureEnable(Context context, String packageName) { return false; }
    default boolean ensureEnable(Context context, String packageName, String shell) { return false; }
    default boolean ensureSysLite(Context context) { return false; }
    default boolean forceBlackSplash(String packageName) { return false; }
    default boolean isMiuiHome(String pkg) { return false; }
    default Pair<Integer, Drawable> modifySplashIfNeeded(int suggestType, Context context, StartingWindowInfo info, int theme, Drawable themeDrawable, ActivityInfo aInfo) { return null; }
    default Drawable setBackgroundWithQS(Context context, int userId) { return null; }
    default Drawable setBackgroundWithQS(Context context, int userId, ActivityInfo activityInfo) { return null; }
    default long shouldDelay(Context context, String packageName, String sourcePackage, int userId, ActivityInfo activityInfo, boolean useSnapshot) { return 0; }
    default boolean shouldSkipSplashForGame(String packageName) { return false; }
}
