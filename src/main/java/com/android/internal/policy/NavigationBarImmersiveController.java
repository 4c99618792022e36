/*
 * Chooses a navigation bar color for a window by drawing the bottom strip of its views into a tiny
 * bitmap and reading one pixel, or by applying the per-activity rule maps handed in at
 * construction. The hooks onActive, onWindowFocusChanged and onPreDraw all call
 * startFindAndUpdateNavigationBarColor. It stops unless the window is fullscreen, gesture
 * navigation shows its line and the bar is visible, and otherwise either applies a custom rule or
 * walks the view tree breadth-first for a bottom tab bar or a large web view. A found target waits
 * in a field until getNavZoneDominantColor draws and clears it, and the sampled color is written
 * into the phone window's navigation bar color. When nothing is found the window is marked
 * force-immersive instead, and a later color override undoes that mark.
 */
package com.android.internal.policy;

import android.app.WindowConfiguration;
import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemProperties;
import android.os.Trace;
import android.provider.Settings;
import android.util.Slog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import com.miui.nbi.MiuiNBIManagerStub;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.function.BiPredicate;
import java.util.function.ToIntBiFunction;

public class NavigationBarImmersiveController {
    private static final String TAG = "NavImmersive";
    private static final String HIDE_GESTURE_LINE = "hide_gesture_line";
    private static final String FORCE_FSG_NAV_BAR = "force_fsg_nav_bar";

    private static final boolean DEBUG_ALL = false;
    /**
     * Each flag is read from a system property once, at class load, and forced on when DEBUG_ALL
     * is true.
     */
    public static final boolean DEBUG_ENABLE = (SystemProperties.getBoolean("persist.navcolor.enable", true)) | DEBUG_ALL;
    public static final boolean DEBUG_TRACE_METHOD = (SystemProperties.getBoolean("persist.navcolor.trace", true)) | DEBUG_ALL;
    public static final boolean DEBUG_VIEW_CHECK = (SystemProperties.getBoolean("persist.navcolor.viewcheck", false)) | DEBUG_ALL;
    public static final boolean DEBUG_VIEW_FIND = (SystemProperties.getBoolean("persist.navcolor.viewfind", false)) | DEBUG_ALL;

    /**
     * The sample bitmap is 30 by 1 pixels, and only its rightmost pixel is ever read.
     */
    private static final int BITMAP_SAMPLE_WIDTH = 30;
    private static final int BITMAP_SAMPLE_HEIGHT = 1;
    /**
     * Extra upward shift used while mDialogImmersive is set: with it, the sampled row is the third
     * from a view's bottom instead of the last.
     */
    private static final int BITMAP_NAVZONE_OFFSET = 2;
    private static final String COMPONENT_NAME_ALL = "*";


    /**
     * Values stored in the activity rule type map; -1 is the lookup default when neither the class
     * name nor the "*" wildcard has an entry.
     */
    private static final int CLOUD_CUSTOM_ACTIVITY_RULE_TYPE_DEFAULT = -1;
    private static final int CLOUD_CUSTOM_ACTIVITY_RULE_TYPE_DISABLE = 0;
    private static final int CLOUD_CUSTOM_ACTIVITY_RULE_TYPE_FILL_NAVIGATION_BAR_COLOR = 1;
    private static final int CLOUD_CUSTOM_ACTIVITY_RULE_TYPE_E2E = 2;

    private static final int BACKGROUND_COLOR_STATE_TRANSLUCENT = 0;
    /**
     * Used as the lookup default for the rule color map, so it marks "no custom color stored".
     */
    private static final int BACKGROUND_COLOR_STATE_NOT_FOUND = 1;

    private static final int BACKGROUND_COLOR_STATE_NULL = -1;

    private final DecorView mDecorView;
    private Bitmap mViewBitmap;
    private Canvas mViewCanvas;
    private int mWindowingMode;
    private boolean mIsHideGestureLine;
    private boolean mIsFullScreenGestureNav;
    private int mWindowType;
    private final Context mContext;

    private final ContentObserver mNavigationObserver;

    /**
     * Traversal thresholds, recomputed from the decor size at the start of every
     * findAndUpdateNavigationBarTarget.
     */
    private int mMaxTraversalHeight;
    private int mMinTraversalHeight;
    private int mMinTraversalWidth;
    private boolean mIsForceImmersive = false;
    /**
     * Targets found by the traversal; getNavZoneDominantColor reads them once and then resets both
     * to null.
     */
    private View mBottomViewTarget;
    private View mLargeWebViewTarget;
    private boolean mHasWindowFocus;

    private final Handler mHandler;
    private final Map<String, Integer> mActivityRuleTypeMap;
    private final Map<String, Integer> mActivityRuleColorMap;

    private int mImmersiveNavigationBarColor;
    private boolean mDialogImmersive = false;
    private final ApplicationBottomViewCheckUtil mApplicationBottomViewCheckUtil;
    /**
     * Set once any color has been written; after that setNavigationBarForceImmersive does nothing.
     */
    private boolean mHasForcedColor = false;
    /**
     * Registers two settings observers and allocates the sample bitmap, so onDetachedFromWindow
     * must be called to release both.
     */
    public NavigationBarImmersiveController(DecorView decorView, Context context, int windowType,
            int windowingMode, MiuiNBIManagerStub.ActivityRuleInfo activityRuleInfo) {
        this.mDecorView = decorView;
        this.mContext = context;
        this.mWindowType = windowType;
        this.mWindowingMode = windowingMode;
        this.mHandler = Handler.getMain();
        this.mActivityRuleTypeMap = activityRuleInfo.getRuleTypeMap();
        this.mActivityRuleColorMap = activityRuleInfo.getColorMap();
        this.mApplicationBottomViewCheckUtil = new ApplicationBottomViewCheckUtil(context, decorView);
        mIsHideGestureLine = isHideGestureLine(context);
        mIsFullScreenGestureNav = isFullScreenGestureNav(context);
        // Runs on the main handler and re-reads only the setting whose URI changed, keeping the
        // two cached gesture flags current.
        mNavigationObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (uri.equals(Settings.Global.getUriFor(FORCE_FSG_NAV_BAR))) {
                    mIsFullScreenGestureNav = isFullScreenGestureNav(context);
                } else if (uri.equals(Settings.Global.getUriFor(HIDE_GESTURE_LINE))) {
                    mIsHideGestureLine = isHideGestureLine(context);
                }
            }
        };
        context.getContentResolver().registerContentObserver(Settings.Global.getUriFor(FORCE_FSG_NAV_BAR), false, mNavigationObserver);
        context.getContentResolver().registerContentObserver(Settings.Global.getUriFor(HIDE_GESTURE_LINE), false, mNavigationObserver);
        // Allocated once and reused for every sample; mViewCanvas draws straight into it.
        mViewBitmap = Bitmap.createBitmap(BITMAP_SAMPLE_WIDTH, BITMAP_SAMPLE_HEIGHT, Bitmap.Config.ARGB_8888);
        mViewCanvas = new Canvas(mViewBitmap);
    }

    /**
     * Leaves mViewBitmap null, so no color may be sampled after this call.
     */
    public void onDetachedFromWindow(Context context){
        mViewBitmap.recycle();
        mViewBitmap = null;
        context.getContentResolver().unregisterContentObserver(mNavigationObserver);
    }

    public void onActive() {
        DebugUtils.printMainLog("[NavImmersive START] onActive hasFocus:" + mHasWindowFocus);
        startFindAndUpdateNavigationBarColor(true);
    }

    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        DebugUtils.printMainLog("[NavImmersive START] onLayout");
    }

    public void onWindowFocusChanged(boolean hasWindowFocus) {
        this.mHasWindowFocus = hasWindowFocus;
        DebugUtils.printMainLog("[NavImmersive START] onWindowFocusChanged:" + hasWindowFocus);
        // Only TYPE_APPLICATION windows re-evaluate the color when they gain focus; other windows
        // rely on onActive and onPreDraw.
        if (hasWindowFocus && mWindowType == WindowManager.LayoutParams.TYPE_APPLICATION) {
            startFindAndUpdateNavigationBarColor(false);
        } else {
            DebugUtils.printMainLog("[NavImmersive END]");
        }
    }

    public void onApplyWindowInsets(WindowInsets insets) {
        if (insets != null) {
            DebugUtils.printMainLog("onApplyWindowInsets" + insets.getSystemWindowInsets());
        }
    }

    public void onPreDraw() {
        DebugUtils.printMainLog("[NavImmersive START] onPreDraw");
        startFindAndUpdateNavigationBarColor(false);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Cached so the fullscreen check in startFindAndUpdateNavigationBarColor sees the latest
        // mode.
        mWindowingMode = newConfig.windowConfiguration.getWindowingMode();
        DebugUtils.printMainLog("onConfigurationChanged windowingMode:" + mWindowingMode);
    }

    /**
     * Work is done only when the window is in fullscreen windowing mode, force_fsg_nav_bar is
     * nonzero, hide_gesture_line is zero and the navigation bar is not hidden. For example,
     * gesture navigation with the line hidden returns before any rule lookup or traversal.
     */
    private void startFindAndUpdateNavigationBarColor(boolean fromActive) {
        try {
            DebugUtils.printMainLog("startFindAndUpdateNavigationBarColor windowType:" + mWindowType);
            if (mWindowingMode != WindowConfiguration.WINDOWING_MODE_FULLSCREEN) {
                DebugUtils.printMainLog("skip windowing mode : " + mWindowingMode);
                return;
            }
            if (!(mIsFullScreenGestureNav && !mIsHideGestureLine)) {
                DebugUtils.printMainLog("skip no gesture line showing");
                return;
            }
            if (isNavBarHidden()) {
                DebugUtils.printMainLog("skip navbar hidden");
                return;
            }
            //if handleCloudCustomRule=true, then skip findAndUpdateNavigationBarTarget
            if (!handleCloudCustomRule()) {
                findAndUpdateNavigationBarTarget();
            }
        } finally {
          // Being in finally, the END log is printed on every early return as well.
          DebugUtils.printMainLog("[NavImmersive END]");
        }
    }
    //return value : if custom rule is not found,return false,then will goto findAndUpdateNavigationBarTarget.
    private boolean handleCloudCustomRule() {
        // get current activity className
        if (mDecorView.getAttachedActivity() == null || mDecorView.getAttachedActivity().getComponentName() == null) {
            // With no activity or component there is no name to match, so it returns true and no
            // traversal runs.
            Slog.d(TAG, "skip find view,because activity or component is null");
            return true;
        }

        String currentActivityClassName = mDecorView.getAttachedActivity().getComponentName().getClassName();
        int currentActivityFindViewType = mActivityRuleTypeMap.getOrDefault(currentActivityClassName, CLOUD_CUSTOM_ACTIVITY_RULE_TYPE_DEFAULT);
        if (currentActivityFindViewType == CLOUD_CUSTOM_ACTIVITY_RULE_TYPE_DEFAULT) {
            currentActivityFindViewType = mActivityRuleTypeMap.getOrDefault(COMPONENT_NAME_ALL, CLOUD_CUSTOM_ACTIVITY_RULE_TYPE_DEFAULT);
        }
        // TYPE_APPLICATION windows never reach the traversal, since this branch always returns
        // true. Only a MATCH_PARENT by MATCH_PARENT window whose rule is not 0, including the -1
        // default, is made dialog-immersive and sampled.
        if (mWindowType == WindowManager.LayoutParams.TYPE_APPLICATION) {
            // skip when the rule disables immersive for this activity
            if (currentActivityFindViewType != CLOUD_CUSTOM_ACTIVITY_RULE_TYPE_DISABLE) {
                //if it's a full-screen dialog
                WindowManager.LayoutParams params = mDecorView.getPhoneWindow().getAttributes();
                if (params.width == WindowManager.LayoutParams.MATCH_PARENT && params.height == WindowManager.LayoutParams.MATCH_PARENT) {
                    // Besides extending the window, this flag shifts the sampled row up by
                    // BITMAP_NAVZONE_OFFSET in both drawing methods.
                    mDialogImmersive = true;
                    //extend the window under the navigationBar
                    params.setFitInsetsSides(params.getFitInsetsSides() & ~WindowInsets.Side.BOTTOM);
                    params.setFitInsetsTypes(params.getFitInsetsTypes() & ~( WindowInsets.Type.navigationBars()));
                    mDecorView.getPhoneWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
                    mDecorView.getPhoneWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    updateNavigationBarColor(false, -1);
                }
            }
            return true;
        }

        Slog.d(TAG, "start choosing immersive policy:" + currentActivityClassName);
        boolean hasCustomRule = false;

        //1.if activity with type CLOUD_CUSTOM_ACTIVITY_RULE_TYPE_DISABLE,return true to avoid findAndUpdateNavigationBarTarget()
        if (currentActivityFindViewType == CLOUD_CUSTOM_ACTIVITY_RULE_TYPE_DISABLE) {
            Slog.d(TAG, "apply policy: DISABLED");
            hasCustomRule = true;
        }

        //2.if activity with type CLOUD_CUSTOM_ACTIVITY_RULE_TYPE_FILL_NAVIGATION_BAR_COLOR,return true to avoid findAndUpdateNavigationBarTarget()
        if (currentActivityFindViewType == CLOUD_CUSTOM_ACTIVITY_RULE_TYPE_FILL_NAVIGATION_BAR_COLOR) {
            // An activity with the fill rule but no stored color falls back to sampling its own
            // views.
            int dominantColor = mActivityRuleColorMap.getOrDefault(currentActivityClassName, BACKGROUND_COLOR_STATE_NOT_FOUND);
            DebugUtils.printMainLog("update navigation bar color by custom rule,color="+ dominantColor);
            if (dominantColor != BACKGROUND_COLOR_STATE_NOT_FOUND) {
                updateNavigationBarColor(true, dominantColor);
            } else {
                updateNavigationBarColor(false, -1);
            }
            hasCustomRule = true;
        }

        //3.if activity with type CLOUD_CUSTOM_ACTIVITY_RULE_TYPE_E2E,return true to avoid findAndUpdateNavigationBarTarget()
        if (currentActivityFindViewType == CLOUD_CUSTOM_ACTIVITY_RULE_TYPE_E2E) {
            DebugUtils.printMainLog("set navigation bar force immersive");
            setNavigationBarForceImmersive();
            hasCustomRule = true;
        }
        // False only when the rule type is none of 0, 1 or 2, for example the -1 default, and then
        // the caller runs the traversal.
        return hasCustomRule;
    }

    private void findAndUpdateNavigationBarTarget() {
        DebugUtils.traceBegin("findAndUpdateNavigationBarTarget");
        ViewAnalysisResult viewAnalysisResult = new ViewAnalysisResult(null, null, null);
        DebugUtils.traceBegin("traverseFindTargetViews");
        // Worked example for a 1080 by 2400 decor: groups must be wider than 1058 to be descended
        // into, tab candidates shorter than 288, and any candidate's bottom below 1920.
        mMinTraversalWidth = (int) (mDecorView.getWidth() * 0.98f);
        mMaxTraversalHeight = (int) (mDecorView.getHeight() * 0.12f);
        mMinTraversalHeight = (int) (mDecorView.getHeight() * 0.8f);
        traverseFindTargetViews(mDecorView, mApplicationBottomViewCheckUtil::needFillColorByTargetView, mApplicationBottomViewCheckUtil::processDominantColorSpecial, viewAnalysisResult);
        DebugUtils.traceEnd();
        DebugUtils.printMainLog("Found ViewAnalysisResult: " + viewAnalysisResult);
        if (viewAnalysisResult.bottomTabMenuView != null) {
            // filter SnackBar View
            if (mApplicationBottomViewCheckUtil.isSnackBar(viewAnalysisResult.bottomTabMenuView)) {
                return;
            }
            mBottomViewTarget =  viewAnalysisResult.bottomTabMenuView;
            // A target without a visible background is still sampled now, through the content
            // root, and the listener re-samples after its next layout.
            boolean hasBackground = !(mBottomViewTarget.getAlpha() == 0 || mBottomViewTarget.getBackground() == null);
            if (!hasBackground){
                viewAnalysisResult.bottomTabMenuView.addOnLayoutChangeListener(mBottomTabMenuViewListener);
            }
            updateNavigationBarColor(false, -1);
        } else if (viewAnalysisResult.largeWebViewAtBottom != null) {
            mLargeWebViewTarget = viewAnalysisResult.largeWebViewAtBottom;
            updateNavigationBarColor(false, -1);
        } else {
            setNavigationBarForceImmersive();
        }
        DebugUtils.traceEnd();
    }

    private void setNavigationBarForceImmersive() {
        // Once a color has been forced, or force-immersive is already on, nothing changes here.
        if (mIsForceImmersive || mHasForcedColor) {
            Slog.d(TAG, "[NavImmersive RESULT] Already in forced immersive or forced color");
            return;
        }
        Slog.d(TAG, "apply policy: force navigation bar immersive");
        DebugUtils.printMainLog("[NavImmersive RESULT] ForceImmersive");
        // Without a ViewRootImpl the window is not attached, so the flag is left unset.
        if (mDecorView.getViewRootImpl() == null) {
            return;
        }
        setForceImmersiveNavBar(true);
        // Redraws the decor's color views so the new flag takes effect.
        mDecorView.updateColorViews(null, false);
    }

    /**
     * One-shot: it removes itself after the first layout change, whether or not a background has
     * appeared by then.
     */
    View.OnLayoutChangeListener mBottomTabMenuViewListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            boolean hasBackground = !(v.getAlpha() == 0 || v.getBackground() == null);
            if (hasBackground) {
                mBottomViewTarget = v;
                updateNavigationBarColor(false, -1);
            }
            v.removeOnLayoutChangeListener(this);
        }
    };
    /**
     * A custom color is used as given; otherwise the color is sampled, and a sampling exception
     * leaves the bar color unchanged.
     */
    private void updateNavigationBarColor(boolean useCustomColor, int customColor) {
        int dominantColor;
        if(useCustomColor){
            dominantColor = customColor;
        }else{
            try {
                dominantColor = getNavZoneDominantColor();
            } catch (Exception e) {
                Slog.e(TAG, "getNavZoneDominantColor failed:" + e.getMessage());
                return;
            }
        }
        //if dominantColor is translucent, keep the current navigation bar color.
        if (dominantColor == Color.TRANSPARENT && mWindowType != WindowManager.LayoutParams.TYPE_APPLICATION && !useCustomColor) {
            int currentColor = mDecorView.getPhoneWindow().getNavigationBarColor();
            DebugUtils.printMainLog("dominantColor is translucent, set current color");
            dominantColor = currentColor;
        }
        DebugUtils.traceBegin("[NavImmersive RESULT] OverrideColor:" + dominantColor);
        setNavigationBarColorFromImmersive(dominantColor);
        DebugUtils.traceEnd();
    }

    /**
     * Breadth-first walk in which offsetQueue runs in step with queue and holds each view's parent
     * absolute top, because getTop is relative to the parent. For example, a child with top 100
     * inside a parent whose absolute top is 1800 gets absolute top 1900 and, if 150 tall, bottom
     * 2050.
     */
    private void traverseFindTargetViews(View rootView, BiPredicate<View, Rect> bottomTabMenuPredicate, ToIntBiFunction<View, Rect> processDominantColorSpecial, ViewAnalysisResult result) {
        if (rootView == null) {
            return;
        }
        Queue<View> queue = new LinkedList<>();
        queue.add(rootView);
        Queue<Integer> offsetQueue = new LinkedList<>();
        offsetQueue.add(0);

        while (!queue.isEmpty()) {
            View paramView = queue.poll();
            int cumulativeOffsetY = offsetQueue.poll();
            int viewAbsoluteTop = (paramView.getTop() + cumulativeOffsetY);
            int viewAbsoluteBottom = (viewAbsoluteTop + paramView.getHeight());

            // skip webView traverse when bottomTabMenuView not null
            if (result.bottomTabMenuView == null) {
                Rect bounds = new Rect();
                if (viewAbsoluteBottom > mMinTraversalHeight) {
                    paramView.getGlobalVisibleRect(bounds);
                    if (result.largeWebViewAtBottom == null && processDominantColorSpecial.applyAsInt(paramView, bounds) == 2) {
                        result.largeWebViewAtBottom = paramView;
                    }
                }
            }

            if (paramView instanceof ViewGroup) {
                // check low ViewGroups whose bottom lies in the bottom area of the window
                if (paramView.getHeight() < mMaxTraversalHeight && viewAbsoluteBottom > mMinTraversalHeight) {
                    Rect bounds = new Rect();
                    paramView.getGlobalVisibleRect(bounds);
                    if (result.bottomTabMenuView == null && bottomTabMenuPredicate.test(paramView, bounds)) {
                        result.bottomTabMenuView = paramView;
                    }
                }

                // Stop Traverse when bottomTabMenuView not null
                if (result.bottomTabMenuView != null) {
                    // Finding a tab bar ends the whole walk, dropping every view still queued.
                    return;
                }

                // Children of groups no wider than 98% of the decor are never visited.
                if (paramView.getWidth() > mMinTraversalWidth) {
                    ViewGroup viewGroup = (ViewGroup) paramView;
                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                        queue.add(viewGroup.getChildAt(i));
                        offsetQueue.add(viewAbsoluteTop);
                    }
                }
            }

        }
    }

    /**
     * Picks the view to draw: the tab bar if it has a visible background, else the large web view,
     * else the content root. Because the targets are reset after drawing, a second call without a
     * new traversal samples the content root.
     */
    private int getNavZoneDominantColor() {
        DebugUtils.traceBegin("getNavZoneDominantColor");
        boolean needParseTop = false;
        View viewRoot;
        // first try draw targetView
        if (mBottomViewTarget != null) {
            boolean drawTarget = !(mBottomViewTarget.getAlpha() == 0 || mBottomViewTarget.getBackground() == null);
            DebugUtils.printMainLog(drawTarget ? "getNavZoneDominantColor only draw target view!" : "getNavZoneDominantColor draw contentRoot!");
            viewRoot = drawTarget ? mBottomViewTarget : mDecorView.mContentRoot;
        } else if(mLargeWebViewTarget != null){
            DebugUtils.printMainLog("getNavZoneDominantColor draw large WebView!");
            viewRoot = mLargeWebViewTarget;
            needParseTop = true;
        } else {
            //if there is no bottomTabMenuView draw contentRoot
            DebugUtils.printMainLog("getNavZoneDominantColor draw contentRoot!");
            viewRoot = mDecorView.mContentRoot;
        }
        drawViewOnBitmapOptimize(viewRoot);
        mBottomViewTarget = null;
        mLargeWebViewTarget = null;
        int dominantColor = getDominantColor();
        if (needParseTop) {
            // Web view samples are reduced to pure white or black.
            dominantColor = getBrightness(dominantColor);
        }
        DebugUtils.traceEnd();
        return dominantColor;
    }

    /**
     * Maps a color to white when its HSV value exceeds 0.25 and to black otherwise; transparent
     * maps to white. For example 0xFF303030 has value 48/255, about 0.19, and gives black.
     */
    private int getBrightness(int originColor) {
        if (originColor == Color.TRANSPARENT) {
            DebugUtils.printMainLog("webView original color is transparent, set to white");
            return Color.WHITE;
        }
        float[] hsv = new float[3];
        Color.colorToHSV(originColor, hsv);

        final float minLightness = 0.25f;
        float lightness = hsv[2];
        int color = lightness > minLightness ? Color.WHITE : Color.BLACK;
        DebugUtils.printMainLog("setBarColor for webView to color: " + color + " original color was: " + originColor + " lightness: " + lightness);
        return color;
    }

    private void drawViewOnBitmapOptimize(View viewRoot) {
        DebugUtils.traceBegin("drawViewOnBitmapOptimize");
        int navParentHeight = viewRoot.getHeight();
        // Clearing first keeps the previous sample from showing through transparent areas.
        mViewCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mViewCanvas.save();
        // Shifts the view up so its last row lands on bitmap row 0; for a 2400 tall view the shift
        // is -2399, or -2397 while dialog-immersive.
        mViewCanvas.translate(0, -navParentHeight + BITMAP_SAMPLE_HEIGHT + (mDialogImmersive ? BITMAP_NAVZONE_OFFSET : 0));
        viewRoot.drawNoChildren(mViewCanvas, false);
        mViewCanvas.restore();
        // draw the bottom-aligned descendants into the sample bitmap
        drawViewTree(viewRoot, mViewCanvas);
        DebugUtils.traceEnd();
    }

    /**
     * Each view is shifted by its own height, not its position in the parent, which lines up only
     * because descent is limited to children whose bottom row matches the parent's. For example, a
     * child from 2200 to 2400 in a 2400 tall parent is shifted by -199, putting its row 199 on the
     * same bitmap row as the parent's row 2399.
     */
    private void drawViewTree(View view, Canvas canvas) {
        canvas.save();
        canvas.translate(0, -view.getHeight() + BITMAP_SAMPLE_HEIGHT + (mDialogImmersive ? BITMAP_NAVZONE_OFFSET : 0));
        // draw the current view on the current position
        view.drawNoChildren(canvas, false);
        canvas.restore();
        if (!(view instanceof ViewGroup)) {
            return;
        }
        int count = ((ViewGroup) view).getChildCount();

        for (int i = 0; i < count; i++) {
            View child = ((ViewGroup) view).getChildAt(i);

            // Hidden and fully transparent children are skipped together with their whole subtree.
            if (child.getVisibility() != View.VISIBLE || child.getAlpha() == 0) {
                continue;
            }
            int childBottom = child.getBottom();
            int childTop = child.getTop();
            // only descend into children aligned to the left edge and the bottom or full height of the parent
            if (child.getTranslationX() == 0 && child.getLeft() == 0 && (childBottom == view.getHeight() || (childBottom - childTop) == view.getHeight())) {
                drawViewTree(child,canvas);
            }
        }
    }

    private int getDominantColor() {
        DebugUtils.traceBegin("getDominantColor");
        // Reads bitmap pixel (29, 0), which with no horizontal shift is column 29 of the drawn
        // views' bottom row.
        int pixel = mViewBitmap.getPixel(BITMAP_SAMPLE_WIDTH - 1, 0);
        DebugUtils.traceEnd();
        return pixel;
    }


    /**
     * Filled in place by traverseFindTargetViews.
     */
    private static final class ViewAnalysisResult {
        View bottomTabMenuView;
        View largeViewAtBottom;
        View largeWebViewAtBottom;

        ViewAnalysisResult(View bottomTabMenuView, View largeViewAtBottom, View largeWebViewAtBottom) {
            this.bottomTabMenuView = bottomTabMenuView;
            this.largeViewAtBottom = largeViewAtBottom;
            this.largeWebViewAtBottom = largeWebViewAtBottom;
        }

        @Override
        public String toString() {
            return "ViewAnalysisResult{" +
                    "bottomTabMenuView=" + bottomTabMenuView +
                    ", largeViewAtBottom=" + largeViewAtBottom +
                    ", largeWebViewAtBottom=" + largeWebViewAtBottom +
                    '}';
        }
    }

    /**
     * Formats a color as alpha, red, green and blue components for the policy log.
     */
    private String intToArgbString(int color) {
        return String.format(Locale.getDefault(), "ARGB(%d, %d, %d, %d)", Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
    }

    private boolean isFullScreenGestureNav(Context context) {
        // A missing setting reads as 0, which counts as off.
        return Settings.Global.getInt(context.getContentResolver(), FORCE_FSG_NAV_BAR, 0) != 0;
    }

    private boolean isHideGestureLine(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), HIDE_GESTURE_LINE, 0) != 0;
    }
    public boolean isForceImmersive() {
        return mIsForceImmersive;
    }

    /**
     * Only flips the flag; callers redraw or reapply insets themselves afterwards.
     */
    public void setForceImmersiveNavBar(final boolean force) {
        mIsForceImmersive = force;
    }

    public boolean isDialogImmersive(){
        return mDialogImmersive;
    }

    /**
     * The bar counts as hidden when the legacy hide-navigation flag is set in the window
     * attributes or the decor's system UI visibility, or when navigation bars are absent from the
     * requested visible types. A missing window, attributes or insets controller counts as
     * visible.
     */
    private boolean isNavBarHidden(){
        if (mDecorView == null || mDecorView.getPhoneWindow() == null) return false;
        final WindowManager.LayoutParams attrs = mDecorView.getPhoneWindow().getAttributes();
        final WindowInsetsController insetsController = mDecorView.getWindowInsetsController();
        if (attrs == null || insetsController == null) return false;
        final int finalVisibility = attrs.systemUiVisibility | mDecorView.getWindowSystemUiVisibility();
        final int behavior = insetsController.getRequestedVisibleTypes();
        return (finalVisibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0
                || (WindowInsets.Type.navigationBars() & behavior) == 0;
    }

    public void setNavigationBarColorFromImmersive(int color) {
        Slog.d(TAG, "apply policy: OverrideColor: " + intToArgbString(color));

        // Writing the same color again is skipped unless force-immersive still has to be undone.
        if (mDecorView.getPhoneWindow().mNavigationBarColor == color && !mIsForceImmersive) return;
        mImmersiveNavigationBarColor = color;
        mDecorView.getPhoneWindow().mNavigationBarColor = color;
        mHasForcedColor = true;
        //if  setForceImmersive(true) before, then must reapply window insets then unset
        if(isForceImmersive()){
            setForceImmersiveNavBar(false);
            mDecorView.getViewRootImpl().dispatchApplyInsets(mDecorView);
            mDecorView.getDecorViewImmersiveStub().setNotifyDrawForImmersive(false);
        }
        // clear the navigation bar appearance bit before applying the color
        mDecorView.getWindowInsetsController().setSystemBarsAppearance(0, 512);
        mDecorView.updateColorViews(null, false);
    }

    /**
     * Returns the last color written by setNavigationBarColorFromImmersive, or 0 before the first
     * write.
     */
    public int getImmersiveNavigationBarColor() {
        return mImmersiveNavigationBarColor;
    }

    /**
     * Logging is gated by DEBUG_VIEW_FIND and tracing by DEBUG_TRACE_METHOD; each traceBegin needs
     * a matching traceEnd on the same thread.
     */
    private static final class DebugUtils {
        static void printMainLog(String logContent) {
            if (DEBUG_VIEW_FIND) {
                Slog.d(TAG, logContent);
            }
        }
        static void traceBegin(String traceTag) {
            if (DEBUG_TRACE_METHOD) {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, traceTag);
            }
        }

        static void traceEnd() {
            if (DEBUG_TRACE_METHOD) {
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            }
        }

    }

}
