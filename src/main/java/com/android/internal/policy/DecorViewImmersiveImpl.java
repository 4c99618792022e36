/*
 * Per-decor-view hook that decides, on attach, whether to build a
 * NavigationBarImmersiveController, then forwards layout, inset, focus, draw, configuration and
 * lifecycle callbacks to it. Attach runs a chain of early-return checks: feature flag, computility
 * level, debug switch, edge-to-edge, system process, third-party app, virtual display name and
 * application window type. Only then does it ask MiuiNBIManagerStub whether NBI is enabled. Every
 * forwarding method does nothing while the controller is null, and detach drops the controller so
 * a later attach can rebuild it. A separate draw-notify flag is set from outside and cleared at
 * each pre-draw.
 */
package com.android.internal.policy;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Slog;
import android.view.Display;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.android.internal.hidden_from_bootclasspath.com.android.navimmersive.flags.Flags;
import com.miui.nbi.MiuiNBIManagerStub;

import java.util.List;

import miui.util.ComputilityLevel;

public class DecorViewImmersiveImpl implements DecorViewImmersiveStub {
    private static final String TAG = "DecorViewImmersiveImpl";
    /**
     * Compared by exact string equality with the current display's name, not with the app's own
     * package.
     */
    private static final List<String> VIRTUAL_DISPLAY_LIST =
            List.of("com.xiaomi.mirror", "com.xiaomi.ucar.minimap", "com.miui.car.launcher",
            "com.miui.carlink", "com.baidu.BaiduMap");
    /**
     * Set by setNotifyDrawForImmersive and cleared in onPreDraw, so a true value lasts only until
     * the next pre-draw pass.
     */
    private boolean mNotifyDrawForImmersive = false;
    private NavigationBarImmersiveController mNavigationBarImmersiveController;

    public void onAttachedToWindow(DecorView decorView, Context context) {
        if (!Flags.navigationBarImmersivePolicy()) {
            return;
        }
        // 判断设备是否支持导航栏手势沉浸式
        if (ComputilityLevel.getComputilityLevel() < ComputilityLevel.NORMAL) {
            return;
        }
        // Even when the flag and device level pass, the controller's DEBUG_ENABLE switch must also
        // be on for anything to be built.
        if (!NavigationBarImmersiveController.DEBUG_ENABLE) {
            return;
        }
        // Windows already enforced edge-to-edge are left to that mode and get no controller.
        if (decorView.getPhoneWindow().mEdgeToEdgeEnforced) {
            return;
        }
        if (ActivityThread.isSystem()) {
            return;
        }

        ApplicationInfo info = context.getApplicationInfo();
        // See isThirdPartApp: apps whose app id is below the first application UID, or that carry
        // FLAG_SYSTEM, are logged and skipped.
        if (!isThirdPartApp(info)) {
            Slog.d(TAG, "skip system app : " + info.packageName);
            return;
        }

        if (isVirtualDisplay(context)) {
            return;
        }

        Configuration configuration = context.getResources().getConfiguration();
        int windowingMode = configuration.windowConfiguration.getWindowingMode();
        int windowType = getWindowType(decorView);
        // Only application window types in the FIRST to LAST_APPLICATION_WINDOW range pass. The
        // starting window is excluded even though its type falls inside that range.
        if (windowType < WindowManager.LayoutParams.FIRST_APPLICATION_WINDOW
                || windowType > WindowManager.LayoutParams.LAST_APPLICATION_WINDOW
                || windowType == WindowManager.LayoutParams.TYPE_APPLICATION_STARTING) {
            return;
        }

        // Built at most once per attach. If the manager reports NBI disabled, the field stays null
        // and every forwarding method below does nothing.
        if (mNavigationBarImmersiveController == null) {
            boolean isNBIEnable = MiuiNBIManagerStub.getInstance().isNBIEnable(context);
            Slog.d(TAG, "isNBIEnable=" + isNBIEnable);
            if (isNBIEnable) {
                mNavigationBarImmersiveController = new NavigationBarImmersiveController(
                        decorView, context, windowType, windowingMode,
                        MiuiNBIManagerStub.getInstance().getActivityRuleInfo(context));
            }
        }
    }

    public void onDetachedFromWindow(Context context) {
        Slog.d(TAG, "onDetachedFromWindow");
        if (mNavigationBarImmersiveController != null) {
            mNavigationBarImmersiveController.onDetachedFromWindow(context);
            // Nulling the controller lets the next onAttachedToWindow rerun all checks and create
            // a fresh one.
            mNavigationBarImmersiveController = null;
        }
    }

    public void onActive() {
        if (mNavigationBarImmersiveController != null) {
            mNavigationBarImmersiveController.onActive();
        }
    }

    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mNavigationBarImmersiveController != null) {
            mNavigationBarImmersiveController.onLayout(changed, left, top, right, bottom);
        }
    }

    public void onApplyWindowInsets(WindowInsets windowInsets) {
        if (mNavigationBarImmersiveController != null) {
            mNavigationBarImmersiveController.onApplyWindowInsets(windowInsets);
        }
    }

    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (mNavigationBarImmersiveController != null) {
            mNavigationBarImmersiveController.onWindowFocusChanged(hasWindowFocus);
        }
    }

    @Override
    public void onPreDraw() {
        mNotifyDrawForImmersive = false;
        if (mNavigationBarImmersiveController != null) {
            mNavigationBarImmersiveController.onPreDraw();
        }
    }

    public void onConfigurationChanged(Configuration configuration) {
        if (mNavigationBarImmersiveController != null) {
            mNavigationBarImmersiveController.onConfigurationChanged(configuration);
        }
    }

    @Override
    public void setNotifyDrawForImmersive(boolean notify) {
        mNotifyDrawForImmersive = notify;
    }

    @Override
    public boolean shouldNotifyDrawForImmersive() {
        return mNotifyDrawForImmersive;
    }

    @Override
    public boolean isForceImmersive() {
        if (mNavigationBarImmersiveController != null) {
            return mNavigationBarImmersiveController.isForceImmersive();
        }
        return false;
    }

    /**
     * A controller color of 0 means no override, so the caller's color is returned. For example,
     * input 0xFF000000 with controller color 0 returns 0xFF000000, and with no controller the
     * input is also returned.
     */
    public int getNavigationBarColor(int navigationBarColor) {
        if (mNavigationBarImmersiveController != null) {
            int color = mNavigationBarImmersiveController.getImmersiveNavigationBarColor();
            if (color != 0) {
                return color;
            }
        }
        return navigationBarColor;
    }

    public void setForceImmersiveNavBar(boolean immersive) {
        if (mNavigationBarImmersiveController != null) {
            mNavigationBarImmersiveController.setForceImmersiveNavBar(immersive);
        }
    }

    private boolean isThirdPartApp(ApplicationInfo info) {
        // getAppId strips the user part of the uid, so apps in any user are compared by app id.
        // For example, uid 1010123 gives app id 10123, which is at or above FIRST_APPLICATION_UID
        // (10000).
        if (UserHandle.getAppId(info.uid) < Process.FIRST_APPLICATION_UID) {
            return false;
        }
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
    }

    private int getWindowType(View view) {
        // Reads the type from the window attributes held by the view's ViewRootImpl, and logs it
        // together with the window title.
        WindowManager.LayoutParams mWindowAttributes = view.getViewRootImpl().mWindowAttributes;
        int windowType = mWindowAttributes.type;
        Slog.d(TAG, "getWindowType: " + windowType
                + " title:" + mWindowAttributes.getTitle());
        return windowType;
    }

    public boolean isDialogImmersive() {
        if (mNavigationBarImmersiveController != null) {
            return mNavigationBarImmersiveController.isDialogImmersive();
        }
        return false;
    }

    private boolean isVirtualDisplay(Context context) {
        // Any exception from getDisplay or getName, including UnsupportedOperationException for a
        // context without a display, counts as not virtual, so setup continues.
        try {
            Display display = context.getDisplay();
            if (display == null) {
                return false;
            }
            String name = display.getName();
            if (TextUtils.isEmpty(name)) {
                return false;
            }
            return VIRTUAL_DISPLAY_LIST.contains(name);
        } catch (UnsupportedOperationException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
