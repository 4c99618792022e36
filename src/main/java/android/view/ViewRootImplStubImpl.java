/*
 * Implements the ViewRootImplStub and MutableViewRootImplStub hooks, which gather unrelated
 * window-level features: screen anti-burn dimming and pixel shifting driven by per-package JSON,
 * drag-listener bookkeeping, dynamic graphics log switches, SurfaceView frame syncing, letterbox
 * scrolling status, performance hints and a spring-driven IME insets animation. Many hooks only
 * forward to another stub or read a system property or settings value. In the anti-burn block,
 * initScreenAntiBurn must run first: it parses the config and looks up the reflective View
 * setters, and only then does setScreenAntiBurn walk the view tree. The nested per-window class
 * must get init before most of its methods, since they use the stored ViewRootImpl and handler.
 * Static state, such as the log switches set from a bit mask at class load and the first-frame
 * set, is shared by the whole process.
 */
package android.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManagerStub;
import android.app.ActivityThread;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BLASTBufferQueue;
import android.graphics.Insets;
import android.graphics.Rect;
import android.magicpointer.MiuiMagicPointerStub;
import android.os.Debug;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.sizecompat.MiuiAppSizeCompatModeStub;
import android.text.TextUtils;
import android.util.Log;
import android.util.MergedConfiguration;
import android.util.Pair;
import android.util.Slog;
import android.view.animation.Interpolator;
import android.view.animation.SpringInterpolator;
import android.view.inputmethod.ImeTracker;
import android.widget.ClipboardAlertDialogStub;
import android.window.SurfaceSyncGroup;

import com.android.internal.policy.DecorView;
import com.android.internal.util.ArrayUtils;
import com.mediatek.boostfwk.BoostFwkFactory;
import com.mediatek.boostfwk.scenario.frame.FrameScenario;
import com.mediatek.boostfwk.scenario.scroll.ScrollScenario;
import com.miui.daemon.performance.PerfShielderManager;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import miui.mqsas.sdk.MQSEventManagerDelegate;
import miui.mqsas.sdk.event.GeneralExceptionEvent;
import miui.thirdappadaptation.autoui.AutoUILogUtil;
import miui.thirdappadaptation.autoui.MIUIAutoUIManagerStub;
import miui.thirdappadaptation.hovermode.MiuiHoverModeStub;
import miui.thirdappadaptation.thirdappopt.ThirdAppOptStub;
import miui.util.MiuiMultiDisplayTypeInfo;
import miui.util.ObjectReference;
import miui.util.ReflectionUtils;
import miui.utils.GetCameraOccupierStub;

import miuix.system.animation.physics.DynamicAnimation;
import miuix.system.animation.physics.SpringAnimation;
import miuix.system.animation.physics.SpringForce;
import miuix.system.animation.physics.SpringStepForce;
import miuix.system.animation.property.FloatProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import xiaomi.platform.flags.Flags;

/**
 * One instance carries the anti-burn state, the drag-view map and the trim-render-node cache, so
 * every caller holding this instance shares them; the static fields are shared process-wide.
 */
public class ViewRootImplStubImpl extends ViewRootImplStub {
    private static final boolean DEBUG = true;
    private static final String TAG = ViewRootImplStubImpl.class.getSimpleName();

    /**
     * Fallback returned by getImeAnimationVersion when there is no application context, when the
     * settings list lacks the package, or when parsing fails.
     */
    private static int IME_ANIMATION_VERSION_DEFAULT = 2;

    /**
     * Smallest change in the animated fraction that the IME spring treats as visible; the fraction
     * runs from 0 to 1, so this is 0.15% of the full travel.
     */
    private static float MIN_VISIBLE_CHANGE_DISTANCE = 0.0015f;
    /**
     * Damping ratio and response pairs for showing and hiding the IME; each pair feeds
     * getImeAnimationDuration, getImeAnimationInterpolator and the SpringStepForce in
     * startImeFolmeAnimation, so these three stay consistent when a value changes.
     */
    private static float IME_ANIMATION_SHOW_DAMPINGRATIO = 0.95f;
    private static float IME_ANIMATION_SHOW_RESPONSE = 0.34f;
    private static float IME_ANIMATION_HIDE_DAMPINGRATIO = 0.96f;
    private static float IME_ANIMATION_HIDE_RESPONSE = 0.32f;
    /**
     * Packages for which removeDragView may keep the drag entry: for them the entry survives while
     * the clipboard alert dialog stub reports true.
     */
    private static final List<String> IME_WHITE_LIST = new ArrayList<>();
    static {
        IME_WHITE_LIST.add("com.tencent.mobileqq");
        IME_WHITE_LIST.add("com.tencent.mm");
    };

    static {
        // Bit i of persist.sys.sf.dynamic.log enables the i-th sf feature log switch
        LinkedHashMap<String, Field> logSwitches = getSFFeatureLogSwitches();
        // The map keeps the order of the feature names, so bit positions follow that order; for
        // example a value of 5 (binary 101) enables the first and third switches and leaves the
        // others at their declared values.
        long flags = SystemProperties.getLong("persist.sys.sf.dynamic.log", 0L);
        int index = 0;
        for (Map.Entry<String, Field> entry : logSwitches.entrySet()) {
            // Switches whose bit is clear are not touched, so this block can only turn logging on,
            // never off.
            if ((1L << index & flags) != 0L) {
                try {
                    // The fields are static, so reflection ignores the object passed to
                    // setBoolean.
                    entry.getValue().setBoolean(ViewRootImplStub.class, true);
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "could not enable or disable log for sf feature " + entry.getKey(), e);
                }
            }
            // index advances once per map entry, so bit i always refers to the i-th entry present
            // in the map.
            index++;
        }
    }

    /**
     * Secure settings key holding a comma-separated list of package:version pairs, read by
     * getImeAnimationVersion.
     */
    private static final String CLOUD_IME_ANIMATION_VERSION_SUPPORT_LIST = "cloud_ime_animation_version_support_list";

    public ViewRootImplStubImpl() {
    }

    /**
     * Activity class names for which getStatusForScrollingFromLetterbox returns 0 while
     * letterboxed, whatever the scaling.
     */
    private static final List<String> SCROLLING_FROM_LETTERBOX_BLACK_LIST = Arrays.asList("org.qiyi.android.search.view.PhoneSearchActivity");

    /**
     * Cache for isEnableTrimRenderNode: once mIsInitTrimRenderNode is set, the stored answer is
     * returned without reading the property or settings again.
     */
    private boolean mIsInitTrimRenderNode = false;
    private boolean mIsEnableTrimRenderNode = false;

    @Override
    public boolean isMiuiLayoutInCutoutAlways(WindowManager.LayoutParams wparams) {
        // A null LayoutParams counts as not always drawn in the cutout.
        return wparams != null && wparams.miuiAlwaysDisplayInCutout;
    }

    @Override
    public String getPassWindowBlurFilterData(Context context) {
        return GetCameraOccupierStub.getInstance().getPassWindowBlurFilterData();
    }

    @Override
    public boolean shouldDispatchConfigChanged(WindowManager.LayoutParams mAttributes) {
        // True only on a flip device that is not folded, and only for the two gesture stub windows
        // matched by exact title; in every other case, including null attributes, false.
        boolean isfiled = false;
        if (mAttributes != null && DisplayCutoutStub.get().isFlip()
                && !DisplayCutoutStub.get().isFlipFolded()) {
            isfiled = "GestureStubRight".equals(mAttributes.getTitle())
                    || "GestureStubLeft".equals(mAttributes.getTitle());
        }
        return isfiled;
    }

    @Override
    public boolean isNeedUpdateConfig(WindowManager.LayoutParams mAttributes) {
        // On a fold device only windows from the system UI package need the update; non-fold
        // devices always get false, and mAttributes is read only on fold devices.
        boolean isFoldDevice = DisplayCutoutStub.get().isFoldDevice();
        if (isFoldDevice) {
            return "com.android.systemui".equals(mAttributes.packageName);
        }
        return false;
    }

    // ===================Screen Anti Burn Features======START=====
    private boolean mScreenAntiBurnEnabled = false;
    /**
     * Selects how setScreenAntiBurn finds the layout to dim: 1000 matches layout names and view
     * ids, 1001 matches geometry, 1002 matches names and ids with a ratio per entry; any other
     * value leaves the feature disabled.
     */
    private int mScreenAntiBurnMode = 0;
    /**
     * Layout name fragments for mode 1000; a ViewGroup whose name contains one becomes the start
     * layout.
     */
    private CopyOnWriteArrayList<String> mScreenAntiBurnLayout = new CopyOnWriteArrayList<String>();
    /**
     * Resolved view ids, each paired with the dim ratio for that single view; filled in modes 1000
     * and 1002.
     */
    private CopyOnWriteArrayList<Pair<Integer,Float>> mScreenAntiBurnViewIdPairs = new CopyOnWriteArrayList<Pair<Integer,Float>>();
    /**
     * Layout name fragments with their own dim ratio, used in mode 1002.
     */
    private CopyOnWriteArrayList<Pair<String,Float>> mScreenAntiBurnLayoutPairs= new CopyOnWriteArrayList<Pair<String,Float>>();
    //Position: 0.y, 1.width, 2.height
    private int[] mScreenAntiBurnLocation = new int[3];
    /**
     * Half-width, in pixels, of the ranges that the y position and height must fall in for mode
     * 1001; the width check uses a fixed 5 instead.
     */
    private int mScreenAntiBurnTolerance = 30;
    /**
     * Ratio for the start layout in modes 1000 and 1001 and for every view id in mode 1000; in
     * mode 1002 the matched entry supplies its own ratio.
     */
    private float mScreenAntiBurnDimRatio = 1f;
    private boolean mScreenAntiBurnEnableOffset = false;
    /**
     * Offset timer period in milliseconds; initScreenAntiBurn replaces this one-minute default
     * with the property value.
     */
    private int mScreenAntiBurnOffsetInterval = 60*1000;
    /**
     * Alternates between 3 and 4 pixel steps within each round of the offset cycle.
     */
    private boolean mIsLongApex = false;
    /**
     * Four diagonal directions, visited from mQuadrant modulo 4, so each round of offsets starts
     * one direction further on than the last.
     */
    private int[][] DIRECTION_VECTOR = {{1,1},{-1,1},{-1, -1},{1,-1}};
    /**
     * Offset last computed by the timer, in pixels; reset to 0,0 on every fifth tick.
     */
    private int[] mCurOffset = new int[2];
    /**
     * Tick counter within a round, cycling 0 to 4.
     */
    private int mCursor = 0;
    /**
     * Counts completed rounds; used only modulo 4 to rotate the starting direction.
     */
    private int mQuadrant= 0;
    private Random mOffsetRandom;
    /**
     * Non-null while an offset timer runs for this instance; setScreenAntiBurn starts a new one
     * only when it is null.
     */
    private Timer mOffsetTimer;

    /**
     * View methods found by reflection in initScreenAntiBurn; setViewDim and setExtraViewDim skip
     * the call when a field they need is null.
     */
    private Method mMethodSetScreenAntiBurnEnabled;
    private Method mMethodGetScreenAntiBurnEnabled;
    private Method mMethodSetScreenAntiBurnDimRatio;
    private Method mMethodGetScreenAntiBurnDimRatio;
    private Method mMethodSetScreenAntiBurnEnabledForExtraView;

    @Override
    public boolean initScreenAntiBurn(Context context, Rect windowBounds) {
        // A null result means the package has no anti-burn config, and the method returns false
        // before touching any state; every other path returns true, even when parsing fails.
        String data = GetCameraOccupierStub.getInstance().getScreenAntiBurnData(context.getBasePackageName());
        if (data == null) {
            return false;
        }

        // navigation bar interaction mode
        int navBarMode = context.getResources().getInteger(17694957);
        Log.d("AntiBurn", "Data=" + data + " NavBarMode" + navBarMode + " windowBounds=" + windowBounds);

        //Decode the screen-anti-burn data
        try {
            // An empty string skips parsing, so the mode keeps its previous value and, if that is
            // still 0, the feature is disabled below.
            if (!TextUtils.isEmpty(data)) {
                JSONObject jsonData = new JSONObject(data);
                // getInt throws JSONException for a missing key; the catch below then stops
                // parsing and keeps whatever fields were already set.
                mScreenAntiBurnMode = jsonData.getInt("mode");
                if (mScreenAntiBurnMode == 1000) {
                    // The layout and view_id values are JSON arrays stored as strings, so each is
                    // parsed a second time.
                    JSONArray layoutList = new JSONArray(jsonData.getString("layout"));
                    for (int i = 0; i < layoutList.length(); i++) {
                        mScreenAntiBurnLayout.add(layoutList.getString(i));
                    }
                    mScreenAntiBurnDimRatio = Float.parseFloat(jsonData.getString("dim_ratio"));
                    mScreenAntiBurnEnableOffset = jsonData.getBoolean("enable_offset");
                    JSONArray viewIdList = new JSONArray(jsonData.getString("view_id"));
                    for (int i = 0; i < viewIdList.length(); i++) {
                        // Names resolve against the app's own package; getIdentifier returns 0 for
                        // a name it cannot find, and that 0 is stored like any other id.
                        int viewId = context.getResources().getIdentifier(viewIdList.getString(i), "id", context.getPackageName());
                        mScreenAntiBurnViewIdPairs.add(Pair.create(viewId, mScreenAntiBurnDimRatio));
                    }
                } else if (mScreenAntiBurnMode == 1001) {
                    // Windows whose right bound is below 1200 pixels use the base keys and wider
                    // ones the _2k keys; for example a bound ending at 1080 reads y, width and
                    // height.
                    if (windowBounds.right < 1200) {
                        mScreenAntiBurnLocation[0] = jsonData.getInt("y");
                        mScreenAntiBurnLocation[1] = jsonData.getInt("width");
                        mScreenAntiBurnLocation[2] = jsonData.getInt("height");
                    } else {
                        mScreenAntiBurnLocation[0] = jsonData.getInt("y_2k");
                        mScreenAntiBurnLocation[1] = jsonData.getInt("width_2k");
                        mScreenAntiBurnLocation[2] = jsonData.getInt("height_2k");
                    }
                    // When navBarMode reads 0, the expected y position moves up by 86 pixels
                    // before matching.
                    if (navBarMode == 0) {
                        mScreenAntiBurnLocation[0] -= 86;
                    }

                    mScreenAntiBurnTolerance = jsonData.getInt("tolerance");
                    mScreenAntiBurnDimRatio = Float.parseFloat(jsonData.getString("dim_ratio"));
                    mScreenAntiBurnEnableOffset = jsonData.getBoolean("enable_offset");
                } else if (mScreenAntiBurnMode == 1002) {
                    String tmpStr;
                    float tmpFloat;
                    // In mode 1002, layout and view_id are JSON objects that map a name to its
                    // ratio, so an entry such as key Bar with value 0.6 becomes the pair (Bar,
                    // 0.6).
                    JSONObject layoutList = new JSONObject(jsonData.getString("layout"));
                    Iterator<String> it = layoutList.keys();
                    while(it.hasNext()) {
                        tmpStr = it.next();
                        tmpFloat = Float.parseFloat(layoutList.getString(tmpStr));
                        mScreenAntiBurnLayoutPairs.add(Pair.create(tmpStr, tmpFloat));
                    }
                    mScreenAntiBurnEnableOffset = jsonData.getBoolean("enable_offset");
                    JSONObject viewIdList = new JSONObject(jsonData.getString("view_id"));
                    Iterator<String> viewIdKeys = viewIdList.keys();
                    String viewIdString;
                    float dimRatio;
                    int viewId;
                    while(viewIdKeys.hasNext()) {
                        viewIdString = viewIdKeys.next();
                        // Each view id name is resolved against the app package and paired with
                        // its own ratio, unlike mode 1000 where every id shares one ratio.
                        viewId = context.getResources().getIdentifier(viewIdString, "id", context.getPackageName());
                        dimRatio = Float.parseFloat(viewIdList.getString(viewIdString));
                        mScreenAntiBurnViewIdPairs.add(Pair.create(viewId, dimRatio));
                    }
                }
            }
        } catch (JSONException e) {
            Log.w("Could not parse JSON object ", e);
        }

        // Update the configuration according to system properties
        mScreenAntiBurnEnabled = SystemProperties.getBoolean("persist.sys.screen_anti_burn_enabled", true)
                && (mScreenAntiBurnMode == 1000 || mScreenAntiBurnMode == 1001 || mScreenAntiBurnMode == 1002);
        // Update offset config if offset was enabled
        mScreenAntiBurnEnableOffset |= SystemProperties.getBoolean("persist.sys.anti_burn.offset_enable", false);
        // The offset flag set just above ORs in the property, so either the config or the property
        // can turn the offset on, but the property cannot turn it off; the interval defaults to
        // one minute.
        mScreenAntiBurnOffsetInterval = SystemProperties.getInt("persist.sys.anti_burn.offset_interval", 60*1000);

        // The lookups run on every call, after parsing, so the setters exist before
        // setScreenAntiBurn needs them.
        mMethodSetScreenAntiBurnEnabled = ReflectionUtils.tryFindMethodExact(
                View.class, "setScreenAntiBurnEnabledNew", new Class[] { boolean.class });
        mMethodGetScreenAntiBurnEnabled = ReflectionUtils.tryFindMethodExact(
                View.class, "getScreenAntiBurnEnabledNew", new Class[] {});
        mMethodSetScreenAntiBurnDimRatio = ReflectionUtils.tryFindMethodExact(
                View.class, "setScreenAntiBurnDimRatioNew", new Class[] { float.class });
        mMethodGetScreenAntiBurnDimRatio = ReflectionUtils.tryFindMethodExact(
                View.class, "getScreenAntiBurnDimRatioNew", new Class[] {});
        mMethodSetScreenAntiBurnEnabledForExtraView = ReflectionUtils.tryFindMethodExact(
                View.class, "setScreenAntiBurnEnabledForExtraView", new Class[] { boolean.class });

        return true;
    }

    //viewName can be used to filter out which layer handles the screen anti-burn processing
    public void setScreenAntiBurn(View view, String viewName, boolean parentNeedDim, float parentDimRatio) {
        // Views not attached to a window are skipped, even inside a dimmed subtree, because
        // dispatchDimToChild re-enters here for each child.
        if (view.getViewRootImpl() == null)
            return;
        //If the screen anti-burn is not enabled, then just return
        if (!mScreenAntiBurnEnabled) {
            return;
        }

        //If parent had set screen anti-burn, the children will follow the parents
        if (parentNeedDim) {
            // A child that already reports anti-burn enabled is left alone with its subtree; any
            // reflective failure here, including a missing getter, falls through and the view is
            // dimmed again.
            try {
                if ((Boolean)mMethodGetScreenAntiBurnEnabled.invoke(view)) {
                    //Already called this method from the startLayout, no need anymore
                    return;
                }
            } catch (Exception e) {
            }

            // Dimming the view and then recursing spreads the parent ratio through the whole
            // subtree; the return keeps inherited children from being matched as start layouts
            // themselves.
            setViewDim(view, parentNeedDim, parentDimRatio);
            dispatchDimToChild(view, parentNeedDim, parentDimRatio);
            return ;
        }

        // Without parent dimming, the view is checked against the active mode: only a ViewGroup
        // can become the start layout, while in modes 1000 and 1002 an id match dims just that one
        // view.
        boolean isStartLayout = false;
        float startLayoutDimRatio = mScreenAntiBurnDimRatio;

        //Dim Matched Views
        if (mScreenAntiBurnMode == 1000) {
            // The first pair whose id equals the view id wins; that view alone is dimmed through
            // the extra-view setter and its children are not touched.
            for (Pair<Integer,Float> tmpPair: mScreenAntiBurnViewIdPairs) {
                if (tmpPair.first == view.getId()) {
                    setExtraViewDim(view, true, tmpPair.second);
                    break;
                }
            }

            if (view instanceof ViewGroup) {
                for (String tmpStr: mScreenAntiBurnLayout){
                    // viewName is null for views reached through dispatchDimToChild, so name
                    // matching applies only where the caller passes a name; it is a substring
                    // test, e.g. fragment Bar matches NavigationBarView.
                    if (viewName != null && viewName.contains(tmpStr)) {
                        isStartLayout = true;
                        break;
                    }
                }
            }
        } else if (mScreenAntiBurnMode == 1001) {
            if (view instanceof ViewGroup) {

                ViewGroup group = (ViewGroup) view;
                int[] coord = new int[2];
                int tolerance = mScreenAntiBurnTolerance;
                // Coordinates are relative to the window. Example: with y 2200 and tolerance 30,
                // coord[1] must lie strictly between 2170 and 2230, and a stored width of 1080
                // accepts widths 1076 to 1084.
                view.getLocationInWindow(coord);

                //locate nav bar
                isStartLayout = coord[1] > (mScreenAntiBurnLocation[0]-tolerance)
                        && coord[1] < (mScreenAntiBurnLocation[0] + tolerance)
                        && view.getWidth() > (mScreenAntiBurnLocation[1] - 5)
                        && view.getWidth() < (mScreenAntiBurnLocation[1] + 5)
                        && view.getHeight() > (mScreenAntiBurnLocation[2] - tolerance)
                        && view.getHeight() < (mScreenAntiBurnLocation[2] + tolerance)
                        && group.getChildCount() == 5;

                // Besides size and position, the candidate must have exactly five children, and
                // all of them must be ViewGroups.
                boolean allChildIsGroup = true;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View child = group.getChildAt(i);
                    if (!(child instanceof ViewGroup)) {
                        allChildIsGroup = false;
                        break;
                    }
                }

                isStartLayout = isStartLayout && allChildIsGroup;
            }
        } else if (mScreenAntiBurnMode == 1002) {
            for (Pair<Integer,Float> tmpPair: mScreenAntiBurnViewIdPairs) {
                if (tmpPair.first == view.getId()) {
                    setExtraViewDim(view, true, tmpPair.second);
                    break;
                }
            }

            if (view instanceof ViewGroup) {
                for (Pair<String,Float> tmpPair: mScreenAntiBurnLayoutPairs){
                    // Unlike mode 1000, the matched pair also supplies the start layout's ratio,
                    // in place of mScreenAntiBurnDimRatio.
                    if (viewName != null &&  tmpPair.first != null && viewName.contains(tmpPair.first)) {
                        isStartLayout = true;
                        startLayoutDimRatio = tmpPair.second;
                        break;
                    }
                }
            }
        }

        //Dim the start layout with given dimRatio
        if (isStartLayout) {
            Log.d("AntiBurn", "found the start layout=" + view.getClass().toString());
            // The start layout itself is not dimmed; its children receive parentNeedDim true, and
            // from there the whole subtree below them.
            dispatchDimToChild(view, isStartLayout, startLayoutDimRatio);
        }

        //Periodically shift the start layout's children by a small offset
        if (mScreenAntiBurnEnableOffset && isStartLayout && mOffsetTimer == null) {
            // Only one timer exists at a time per instance, so while it runs later start layouts
            // get no offsets. It first fires one interval after creation and then every interval,
            // on the Timer's own thread, and ends once the view leaves its window.
            mOffsetRandom = new Random();
            mOffsetTimer = new Timer();

           mOffsetTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Once the start layout leaves its window, both the task and the timer are
                    // cancelled and the field cleared, so a later start layout can start a new
                    // timer.
                    if (!view.isAttachedToWindow()) {
                        cancel();
                        Timer timer = mOffsetTimer;
                        if (timer != null) {
                            timer.cancel();
                        }
                        mOffsetTimer = null;
                        return;
                    }
                    // While the view is hidden the tick is skipped without advancing the cursor,
                    // so the pattern resumes where it stopped.
                    if (!view.isVisibleToUser()) {
                        return;
                    }

                    // From cursor 0 and quadrant 0 the ticks give (3,3), (-4,4), (-3,-3), (4,-4),
                    // then (0,0) with quadrant 1, so the next round starts at (-3,3); each round
                    // visits four diagonal points at alternating distances and returns to zero.
                    mCursor = (mCursor + 1) % 5;
                    if (mCursor == 0) {
                        mCurOffset[0] = 0;
                        mCurOffset[1] = 0;
                        ++mQuadrant;
                        mIsLongApex = false;
                    } else {
                        // Adding mQuadrant rotates the starting direction, and the modulo keeps
                        // pos a valid index into DIRECTION_VECTOR.
                        int pos = (mCursor -1  + mQuadrant) % 4;

                        mCurOffset[0] = DIRECTION_VECTOR[pos][0] * (mIsLongApex ? 4 : 3);
                        mCurOffset[1] = DIRECTION_VECTOR[pos][1] * (mIsLongApex ? 4 : 3);

                        mIsLongApex = !mIsLongApex;
                    }

                    // The offsets are copied so the posted work uses this tick's values even if
                    // mCurOffset changes later; posting moves the view updates from the timer
                    // thread to the view's own thread.
                    final int offsetX = mCurOffset[0];
                    final int offsetY = mCurOffset[1];
                    view.post(() -> dispatchOffsetForScreenAntiBurn(view, offsetX, offsetY));
                    Log.d("AntiBurn", "CurOffset=[" + mCurOffset[0] + "," + mCurOffset[1] + "]");
                }
            }, mScreenAntiBurnOffsetInterval, mScreenAntiBurnOffsetInterval);
        }
    }
    /**
     * Sets the enable flag and then the ratio through the reflected View methods; both setters
     * must have been found or nothing happens, and any invocation error is swallowed.
     */
    public void setViewDim(View view, boolean parentNeedDim, float parentDimRatio) {
        if (mMethodSetScreenAntiBurnEnabled != null && mMethodSetScreenAntiBurnDimRatio != null) {
            try {
                mMethodSetScreenAntiBurnEnabled.invoke(view, parentNeedDim);
                mMethodSetScreenAntiBurnDimRatio.invoke(view, parentDimRatio);
            } catch (Exception e) {
            }
        }
    }
    /**
     * Used for single views matched by id: applies the ratio first and then the extra-view enable
     * flag, with the same both-or-nothing lookup check and silent failure as setViewDim.
     */
    private void setExtraViewDim(View view, boolean needDim, float dimRatio) {
        if (mMethodSetScreenAntiBurnEnabledForExtraView != null && mMethodSetScreenAntiBurnDimRatio != null) {
            try {
                mMethodSetScreenAntiBurnDimRatio.invoke(view, dimRatio);
                mMethodSetScreenAntiBurnEnabledForExtraView.invoke(view, needDim);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Re-enters setScreenAntiBurn for each direct child with no view name, so name matching cannot
     * fire for them; a view that is not a ViewGroup has no children and nothing happens.
     */
    public void dispatchDimToChild(View view, boolean parentNeedDim, float parentDimRatio) {
        if (view instanceof ViewGroup){
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                setScreenAntiBurn(child, null, parentNeedDim, parentDimRatio);
            }
        }
    }

    /**
     * Walks the subtree and sets the translation only on leaf views, so ViewGroups keep their own
     * position. Translations are set, not added, so a 0,0 tick puts every leaf back in place.
     */
    private void dispatchOffsetForScreenAntiBurn(View view, int offsetX, int offsetY) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                dispatchOffsetForScreenAntiBurn(child, offsetX, offsetY);
            }
        } else {
            view.setTranslationX(offsetX);
            view.setTranslationY(offsetY);
        }
    }
    // ===================Screen Anti Burn Features======END=====

    @Override
    public void setDragView(ViewRootImpl viewRootImpl,View view) {
        // Entries accumulate per ViewRootImpl: a view registered twice appears twice, and entries
        // whose view was collected stay in the list as cleared references.
        List<WeakReference<View>> dragViews = mViewRootImplMap.get(viewRootImpl);
        if (dragViews == null) {
            dragViews = new ArrayList<>();
            mViewRootImplMap.put(viewRootImpl, dragViews);
        }
        dragViews.add(new WeakReference<View>(view));
    }

    /**
     * Views that have an OnDragListener (ListenerInfo.mOnDragListener), keyed by their ViewRootImpl.
     */
    private WeakHashMap<ViewRootImpl, List<WeakReference<View>>> mViewRootImplMap = new WeakHashMap<>();

    @Override
    public Map<ViewRootImpl, List<WeakReference<View>>> getViewRootImplMap() {
        // Returns the live map, not a copy, so callers see the stored entries and can change them.
        return mViewRootImplMap;
    }

    @Override
    public void removeDragView(ViewRootImpl viewRootImpl,Activity activity) {
        // For the listed packages the entry survives while the clipboard alert dialog stub reports
        // true; otherwise the whole list for that ViewRootImpl is dropped.
        if (IME_WHITE_LIST.contains(activity.getPackageName())) {
            if (ClipboardAlertDialogStub.getInstance().getClipboardAlertDialog()) {
                return;
            }
        }
        mViewRootImplMap.remove(viewRootImpl);
    }

    @Override
    public void addDragView(Activity activity) {
        // Only descendants of the decor view are scanned; the decor view's own drag listener is
        // not checked.
        addAllDragChildView(activity.getWindow().getDecorView());
    }
    private void addAllDragChildView(View decorView){
        // Stops when the view has no ViewRootImpl, which also ends the recursion for subtrees that
        // are not attached.
        if (decorView == null || decorView.getViewRootImpl() == null) {
            return;
        }
        if (decorView instanceof ViewGroup) {
            for ( int i = 0; i < ((ViewGroup) decorView).getChildCount(); i++) {
                View view = ((ViewGroup) decorView).getChildAt(i);
                // The drag listener is read from the view's listener info by reflection; views
                // that have one are registered under their own ViewRootImpl through the IViewStub
                // singleton, and ViewGroups are searched further whether or not they had a
                // listener.
                ObjectReference<View.OnDragListener> mOnDragListener = ReflectionUtils.tryGetObjectField(
                    view.getListenerInfo(),"mOnDragListener", View.OnDragListener.class);
                if (mOnDragListener != null && mOnDragListener.get() != null) {
                    IViewStub.getInstance().setDragView(view.getViewRootImpl(),view);
                }
                if (view instanceof ViewGroup) {
                    addAllDragChildView(view);
                }
            }
        }
    }

    @Override
    public boolean isSupportDragAndDrop(ViewRootImpl viewRootImpl) {
        // True once any view has been registered for the ViewRootImpl, even if every weak
        // reference has since been cleared; false when there is no entry.
        List<WeakReference<View>> dragViews = mViewRootImplMap.get(viewRootImpl);
        if (dragViews == null) {
            return false;
        } else {
            return !dragViews.isEmpty();
        }
    }
 /**
  * Read once when the class loads; when false, enableFirstFrameSpeedUp always returns false.
  */
 public static final boolean USE_FIREST_FRAME_ACCELERATES = SystemProperties.getBoolean("persist.sys.first.frame.accelerates", false);
    public static final String SUB_SCREEN_CENTER_PACKAGE = "com.xiaomi.subscreencenter";
    /**
     * Timeout in milliseconds for each acquire of the sub-screen wake lock.
     */
    private static final int DRAW_LOCK_TIMEOUT_MILLIS = 120;
    /**
     * Created on the first qualifying pokeDrawLockIfNeeded call and reused after that.
     */
    private PowerManager.WakeLock mSubScreenWakeLock;
    /**
     * Process-wide set of packages excluded from first-frame speed-up, built once by
     * enableFirstFrameSpeedUp.
     */
    private static Set<String> sFirstFrameSpeedupBLS;

    /**
     * Applies any switch request in args first, so the state printed afterwards already reflects
     * it.
     */
    public void dumpGfxInfo(PrintWriter pw,
                            FileDescriptor fd,
                            String[] args,
                            ViewRootImpl.ViewRootHandler mHandler,
                            String mTag,
                            BLASTBufferQueue mBlastBufferQueue) {
        updateGfxInfoDynamicLog(args, mHandler, mTag, mBlastBufferQueue);
        showDynamicLogState(pw);
    }

    /**
     * Rebuilt by reflection on every call. Candidates are public static non-final boolean DEBUG_
     * fields of ViewRootImplStub; each feature maps to a field whose lowercased name ends with it,
     * e.g. DEBUG_APP_RENDER_DRAW becomes debug_app_render_draw and matches render_draw.
     */
    private static LinkedHashMap<String, Field> getSFFeatureLogSwitches() {
        LinkedHashMap<String, Field> switchMap = new LinkedHashMap<>();
        String[] featureNames = ViewRootImplStub.getSFFeatureNames();

        List<Field> fieldList = new ArrayList<>();
        for (Field field : ViewRootImplStub.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers())
                && !Modifier.isFinal(field.getModifiers())
                && field.getType() == boolean.class
                && field.getName().startsWith("DEBUG_")) {
                fieldList.add(field);
            }
        }
        for (String feature : featureNames) {
            for (Field field : fieldList) {
                // If several fields end with the same feature, the last one in fieldList replaces
                // earlier ones in the map.
                if (!field.getName().toLowerCase().endsWith(feature)) {
                    continue;
                }
                switchMap.put(feature, field);
            }
        }
        // A feature with no matching field is simply absent from the map, which shifts the bit
        // positions the static initializer uses for every later feature.
        if (switchMap.size() != featureNames.length) {
            Log.e(TAG, "could not find all log switches");
        }
        return switchMap;
    }

    private void updateGfxInfoDynamicLog(String[] args,
                            ViewRootImpl.ViewRootHandler mHandler,
                            String mTag,
                            BLASTBufferQueue mBlastBufferQueue) {
        // Expects a comma-separated feature list followed by 1 (enable) or 0 (disable)
        if (args == null || args.length == 0) {
            return;
        }

        // A "1" anywhere in args takes precedence over a "0", and the feature list is the argument
        // just before the flag. Example: args {"render_draw,hwui_window_decor", "1"} gives index
        // 1, two features and enabled true.
        int index = ArrayUtils.indexOf(args, "1");
        if (index < 0) {
            index = ArrayUtils.indexOf(args, "0");
        }
        // A flag in the first position, or no flag at all, leaves index at 0 or below and nothing
        // changes.
        if (index <= 0 || TextUtils.isEmpty(args[index-1])) {
            return;
        }
        String[] targetFeatures = args[index-1].split(",");
        if (targetFeatures == null || targetFeatures.length == 0) {
            return;
        }

        // args[index] is "1" or "0" here, so enabled is true only for "1".
        boolean enabled = "1".equalsIgnoreCase(args[index]);
        LinkedHashMap<String, Field> logSwitches = getSFFeatureLogSwitches();
        for (String feature : targetFeatures) {
            // Unknown names are logged and skipped; the other features in the list are still
            // applied.
            Field featureSwitch = logSwitches.get(feature);
            if (featureSwitch == null) {
                Log.d(TAG, "could not find log switch for sf feature " + feature);
                continue;
            }
            try {
                featureSwitch.setBoolean(ViewRootImplStub.class, enabled);
            } catch (IllegalAccessException e) {
                Log.e(TAG, "could not enable or disable log for sf feature " + feature, e);
                continue;
            }

            // render_draw also pushes the new state to the BLASTBufferQueue, and hwui_window_decor
            // is forwarded to the system server; both run after the switch was set, so they see
            // the new value.
            if ("render_draw".equals(feature)) {
                updateBbqDynamicLog(mHandler, mTag, mBlastBufferQueue);
            }

            if ("hwui_window_decor".equals(feature)) {
                Slog.d(TAG, "updateGfxInfoDynamicLog FEATURE_HWUI_WINDOW_DECOR " + enabled);
                ActivityManagerStub.get().updateSystemServerDynamicLog(feature, enabled);
            }
        }
    }

    /**
     * Prints one line: a header followed by each feature and its current value in map order; a
     * switch that cannot be read is logged and left out.
     */
    private void showDynamicLogState(PrintWriter pw) {
        LinkedHashMap<String, Field> logSwitches = getSFFeatureLogSwitches();

        StringBuilder msg = new StringBuilder();
        msg.append("\n  Dynamic VRI BBQ Log.");

        for (Map.Entry<String, Field> entry : logSwitches.entrySet()) {
            try {
                msg.append("  ").append(entry.getKey()).append(": ").append(entry.getValue().get(ViewRootImplStub.class));
            } catch (IllegalAccessException e) {
                Log.e(TAG, "could not get switch for sf feature " + entry.getKey(), e);
            }
        }

        pw.println(msg);
    }

    /**
     * The queue is updated on the handler's thread, and DEBUG_APP_RENDER_DRAW is read when the
     * posted work runs, not when it is posted; a null queue only logs.
     */
    private void updateBbqDynamicLog(ViewRootImpl.ViewRootHandler mHandler,
                                     String mTag,
                                     BLASTBufferQueue mBlastBufferQueue) {
        mHandler.post(() -> {
            Log.i(mTag, "vri.updateBbqDynamicLog enabled:" + ViewRootImplStub.DEBUG_APP_RENDER_DRAW + " bbq:" + mBlastBufferQueue);
            if (mBlastBufferQueue != null) {
                mBlastBufferQueue.setDynamicLog(ViewRootImplStub.DEBUG_APP_RENDER_DRAW ? 1 : 0);
            }
        });
    }

    private Activity getAttachedActivityInstance(View view) {
        return view.mIViewStub.getAttachedActivityInstance();
    }

    /**
     * Both content-catcher hooks do nothing for a null view or when the attached activity or its
     * stub is missing.
     */
    public void notifyContentChangeToContentCatcher(View view) {
        if (view == null) {
            return;
        }
        Activity attachedActivity = getAttachedActivityInstance(view);
        if (attachedActivity != null && attachedActivity.mActivityStub != null) {
            attachedActivity.mActivityStub.notifyContentChange();
        }
    }

    public void dispatchKeyEventToContentCatcher(KeyEvent event, View view) {
        if (view == null) {
            return;
        }
        Activity activity = getAttachedActivityInstance(view);
        if (activity != null && activity.mActivityStub != null) {
            activity.mActivityStub.dispatchKeyEventForCatcher(event, view, activity);
        }
    }

    /**
     * Decided once per instance from the first call's context: false unless the property is on and
     * the comma list in system settings contains the package name exactly, e.g. list "a.b,c.d"
     * enables c.d but not c.
     */
    public boolean isEnableTrimRenderNode(Context context) {
        if (mIsInitTrimRenderNode) {
            return mIsEnableTrimRenderNode;
        }
        // The flag is set before reading, so a disabled property or an empty list is also cached
        // as false.
        mIsInitTrimRenderNode = true;
        boolean enable = SystemProperties.getBoolean("persist.sys.trim_rendernode.enable", false);
        if (enable) {
            String packagesData = Settings.System.getString(context.getContentResolver(), "trim_rendernode_pkg_list");
            if (!TextUtils.isEmpty(packagesData)) {
                List<String> packageList = Arrays.asList(packagesData.split(","));
                mIsEnableTrimRenderNode = packageList.contains(context.getPackageName());
            }
            Log.d("RenderLite", "trim renderNode enable: " + mIsEnableTrimRenderNode);
        }
        return mIsEnableTrimRenderNode;
    }

    /**
     * Per-window companion that holds hover state, the compat-popup flag and SurfaceView sync
     * state for the ViewRootImpl given to init.
     */
    public static final class MutableViewRootImplStubImpl implements MutableViewRootImplStub {
        /**
         * When the property is false, no SurfaceView is synced, whatever the lists hold.
         */
        private static final boolean ENBALE_SURFACEVIEW_SYNC = SystemProperties.getBoolean("persist.wm.debug.enable_sv_sync", true);
        /**
         * Window titles whose SurfaceViews are synced; the match is an exact string comparison
         * against the ViewRootImpl title.
         */
        private static final List<String> SURFACEVIEW_SYNC_WHITE_LIST = new ArrayList<>();
        /**
         * Titles in package/activity form whose first SurfaceView attach is also synced; every
         * other title skips its first attach.
         */
        private static final Set<String> COLD_START_SURFACEVIEW_SYNC_WHITE_LIST = new HashSet<>();

        static {
            COLD_START_SURFACEVIEW_SYNC_WHITE_LIST.add("com.miHoYo.hkrpg/com.mihoyo.combosdk.ComboSDKActivity");
            COLD_START_SURFACEVIEW_SYNC_WHITE_LIST.add("com.miHoYo.Yuanshen/com.miHoYo.GetMobileInfo.MainActivity");
        }

        static {
            //whitelist
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.miHoYo.hkrpg/com.mihoyo.combosdk.ComboSDKActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tencent.tmgp.cod/com.tencent.tmgp.cod.CODMainActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tencent.tmgp.dfm/com.epicgames.ue4.GameActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tencent.tmgp.dnf/com.tencent.tmgp.dnf.DNFMainActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tencent.tmgp.gnyx/com.epicgames.ue4.SplashActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tencent.tmgp.gnyx/com.epicgames.ue4.GameActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tencent.tmgp.pubgmhd/com.epicgames.ue4.GameActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tencent.tmgp.pubgmhd/com.epicgames.ue4.SplashActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tencent.tmgp.sgame/com.tencent.tmgp.sgame.SGameActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tencent.tmgp.speedmobile/com.tencent.tmgp.speedmobile.speedmobile");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tencent.tmgp.supercell.boombeach/com.supercell.titan.tencent.GameAppTencentMidas");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tencent.tmgp.supercell.brawlstars/com.supercell.titan.tencent.GameAppTencent");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tencent.tmgp.supercell.clashofclans/com.supercell.titan.tencent.GameAppTencent");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tencent.tmgp.supercell.clashroyale/com.supercell.titan.tencent.GameAppTencent");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tencent.tmgp.WePop/com.tencent.tmgp.WePop.WePopActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tencent.dragoncn/com.tencent.dragoncn.DragonPlayerActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tencent.fifamobile/com.tencent.fifamobile.FifaMainActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tencent.fiftyone.yc/com.dygame.xp.GameUnityActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tencent.game.rhythmmaster/org.cocos2dx.javascript.AppActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tencent.hhw/com.epicgames.ue4.GameActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tencent.jkchess/com.tencent.jkchess.ApolloZGame");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tencent.KiHan/com.tencent.KiHan.MainActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tencent.letsgo/com.epicgames.ue4.GameActivityExt");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tencent.lolm/com.tencent.lolm.lgame");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tencent.mf.uam/com.epicgames.ue4.GameActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tencent.nba2kx/com.tencent.nba2kx.MainActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tencent.nfsonline/com.epicgames.ue4.GameActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tencent.ngame.chty/com.garena.game.kgtw.SGameRealActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tencent.pokemonunite.cn/com.nishiki.pgame.n.PGameActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tencent.qqgame.xq/com.tencent.qqgame.xq.AppActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.ngame.allstar.eu/com.ngame.allstar.SGameActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.qqgame.hlddz/com.qqgame.hlddz.MainActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.netease.l22.mi/com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.netease.lrs.mi/com.netease.lrs.AppActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.netease.dfjs.mi/com.netease.race.GameActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.netease.dwrg.mi/com.netease.dwrg.Launcher");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.netease.dwrg.mi/com.netease.dwrg.Client");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.netease.nshm.mi/com.ntes.nshm.NSHMActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.netease.nshm/com.ntes.nshm.NSHMActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.netease.onmyoji.mi/com.netease.onmyoji.Launcher");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.netease.onmyoji.mi/com.netease.onmyoji.Client");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.netease.party.mi/com.netease.party.Launcher");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.netease.party.mi/com.netease.party.Client");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.netease.pes.mi/com.epicgames.ue4.GameActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.netease.tom.mi/org.cocos2dx.lua.AppActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.netease.sky.mi/com.tgc.sky.netease.GameActivity_Netease");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.netease.stzb.mi/com.netease.stzb.Launcher");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.netease.mrzh.mi/com.netease.mrzh.Launcher");
            SURFACEVIEW_SYNC_WHITE_LIST.add("cn.jj.log.mi/cn.jj.gag.sdk.MainActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.ahlh.sgzhd.mi/org.cocos2dx.javascript.GameCnActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.aligames.kuang.kybc.mi/com.gameloft.android.ANMP.GloftA9CN.installer.GameInstaller");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.aligames.kuang.kybc.mi/com.gameloft.android.ANMP.GloftA9CN.MainActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.aligames.sgzzlb.mi/com.ejoy2dx.s3client.S3Activity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.bairimeng.dmmdzz.mi/com.brm.sdk.unity.BRMGameActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.bf.sgs.hdexp.mi/org.cocos2dx.lua.AppActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.carrot.carrotfantasy/com.carrot.carrotfantasy.CarrotFantasy");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.chengzhu.zcydt.mi/com.yixin.wsczlib.CustomAcitivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.cjmn.mi/com.hzklt.minigame.MainActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.cmplay.tiles2_cn_new.mi/com.cmplay.tile2.ui.AppActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.ctkj.qmzjjyxyx.mi/com.ctkj.qmzjjyxyx.mi.unity.UnityPlayerActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.ctkj.qmzqnlzb.mi/com.ctkj.qmzqnlzb.mi.unity.UnityPlayerActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.dn.cpyr.hcdj.net.mi/org.xqq.w.AppActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.ea.simcitymobile.mi/com.ea.game.simcitymobile_row.Main");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.feiyu.luobo4.mi/com.feiyu.luobo4.AppActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.fy.qxds.net.mi/org.mygame.w.AppActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.galasports.operablebasketball.mi/com.galasports.operablebasketball.mi.GameEntry");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.game.nextbotssandbox.mi/com.crazy.craft.MainActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.gzjz.kyss.mi/com.yyxx.buin.activity.MyMainActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.habby.danke.mi/com.habby.sdkhub.BaseUnityGameActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.happyelements.AndroidAnimal/com.happyelements.hellolua.MainActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.hcrmnzz.dreampiano.mi/com.crazy.craft.MainActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.hermes.h1game.mi/com.hermes.h1game.MainActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.herob.gunfight.mi/com.unity3d.player.UnityPlayerActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.htwoplayers.srjjc.mi/com.htwoplayers.srjjc.mi.GameAct");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.humo.yqqsqz.mi/com.chillyroomsdk.sdkbridge.BasePlayerActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.igame.xmbtxx.wdmszf.mi/org.cocos2dx.javascript.AppActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.ihuman.pinyin/org.cocos2dx.lua.AppActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.imangi.templerun2/com.templerun2.IdsSinglePluginActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.je.skgame.mi/com.je.game.JeMainActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.jh.jfdzz.mi/com.yyxx.buin.activity.MyMainActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.joym.legendhero.mi/com.joym.sdk.core.GGameActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.joym.atmlegend2.mi/com.joym.sdk.core.GGameActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.kiloo.subwaysurf/com.kiloo.subwaysurf.RRAndroidPluginActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.knight.union.mi/com.chillyroomsdk.sdkbridge.BasePlayerActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.ky.game.gzmzs.mi/com.game.main.GameMain");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.ky.game.mobiledrinks.mi/com.game.main.GameMain");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.ledou.jjzd.mi/com.ms.sdk.plugin.unity.MSLDUnityActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.leniu.jlsy.mi/com.leniu.common.CommonActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.miHoYo.bh3.mi/com.miHoYo.overridenativeactivity.OverrideNativeActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.miHoYo.ys.mi/com.miHoYo.GetMobileInfo.MainActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.miHoYo.Yuanshen/com.miHoYo.GetMobileInfo.MainActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.minitech.miniworld.TMobile.mi/com.minitech.miniworld.MiniWorldActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.miniworldroyale.sparkgame.mi/com.unity3d.player.MainActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.Nekootan.kfkj.yhlm.mi/com.Nekootan.kfkj.MainActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.outfit7.mytalkingtomfree/com.outfit7.felis.MainActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.outfit7.mytalkingtom2.mi/com.outfit7.felis.MainActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.outfit7.talkingtomgoldrun.mi/com.outfit7.felis.MainActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.pandadastudio.ninjamustdie3.mi/com.pandadastudio.ninjamustdie3.mi.MainActivity.init");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.papegames.lysk.cn.mi/com.paper.x3sdk.X3UnityPlayerActivityForPaperSDK");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.pb.jywjmh.mi/com.game.app.GameActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.popcap.pvz2cthdxm/com.popcap.pvz2cthddev.SexyAppActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.starlight.sg.app.mi/com.cocos.game.AppActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.sy.dldlhsdj.mi/com.jiguang.amld.myactivity.UnityTestActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.ta.fktcs.mi/com.crazy.craft.MainActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tuyoo.fishue4.mi/com.epicgames.ue4.GameActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tuyoo.fish3d.mi/com.tuyoo.main.GameActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.wedobest.shudu/com.wedobest.shudu.GameAct");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.wepie.snake.new.mi/com.wepie.snake.app.activity.HomeActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.woobest.mysq.mi/com.jzyx.acmeis.AcmeisGameActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.xmmdsj.mi/demo.MainActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.xmyaoyao.qsg.mi/com.cocos.game.AppActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.xph.hcrdj3.mi/com.unity3d.player.UnityPlayerActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.xuejing.smallfish.mi/com.happysky.aggregate.AggregateSDKActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.xxmddz.mi/org.cocos2dx.javascript.AppActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.yfy.jsxhy.mi/com.lynx.boot.LynxActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.yingxiong.hero.mi/com.yingxiong.hero.UnityPlayerActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.ylly.bzdqq.mi/com.mar.sdk.MarMainActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.yodo1.SkiSafari.XIAOMI_01/com.yodo1.plugin.u3d.extra.Yodo1UnityActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.yoka.sgstenth.mi/org.cocos2dx.lua.AppActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.youkushengshi.yldr.mi/com.youkushengshi.yldr.mi.MainActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.yyjl.mi/com.shiyuegame.xianxia.UnityPlayerActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.yyzy.mi/com.ztgame.yyzy.AdapterNotchWithChannel");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.ztgame.bob.mi/com.unity3d.player.UnityPlayerActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.zy.game.llsgg.mi/com.game.main.GameMain");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.zzol.mi/com.jszc.kkkwan.UnityPlayerActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("org.tinghood.TpsForMobile.mi/org.cocos2dx.cpp.TqBallGameActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("zushi.mi/com.wulin.zushi.MainActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.xd.xdt/com.xd.xdt.MainActivity");
            SURFACEVIEW_SYNC_WHITE_LIST.add("com.tencent.map/com.tencent.map.WelcomeActivity");
        }

        /**
         * Set by hover enter and cleared by hover exit in onPointerEvent; needUpdateMagicPointer
         * reports it.
         */
        private boolean mHoverEnter;
        private ViewRootImpl mViewRootImpl;
        private ViewRootImpl.ViewRootHandler mViewRootHandler;

        /**
         * Cached by onSetView and passed to the cutout stub for every motion event; false until
         * onSetView runs.
         */
        private boolean mIsCompatPopup = false;
        private SurfaceViewSyncer mSurfaceViewSyncer = new ViewRootImplStubImpl.MutableViewRootImplStubImpl.SurfaceViewSyncer();
        /**
         * True until the first SurfaceView attach of a window outside the cold-start list; see
         * onSurfaceViewAttached.
         */
        private boolean mColdStart = true;

        @Override
        public void init(ViewRootImpl viewRootImpl, ViewRootImpl.ViewRootHandler viewRootHandler) {
            mViewRootImpl = viewRootImpl;
            mViewRootHandler = viewRootHandler;
        }

        @Override
        public boolean needUpdateMagicPointer() {
            return mHoverEnter;
        }

        @Override
        public void onPointerEvent(MotionEvent event) {
            // Hover enter and exit toggle mHoverEnter and notify the pointer stub with the root
            // view; other actions leave the flag unchanged.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    mHoverEnter = true;
                    MiuiMagicPointerStub.get().onWindowFocusChanged(mViewRootImpl.mView, true);
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    mHoverEnter = false;
                    MiuiMagicPointerStub.get().onWindowFocusChanged(mViewRootImpl.mView, false);
                    break;
            }
            // Only single-pointer mouse events with down, up or cancel are forwarded as pointer
            // state; moves and multi-pointer events are not.
            if (event.getPointerCount() == 1 ) {
                if ((event.isFromSource(InputDevice.SOURCE_MOUSE))) {
                    final int action = event.getActionMasked();
                    if (action == MotionEvent.ACTION_UP
                            || action == MotionEvent.ACTION_DOWN
                            || action == MotionEvent.ACTION_CANCEL) {
                        MiuiMagicPointerStub.get().updatePointerState(mViewRootImpl.mView, action);
                    }
                }
            }
        }

        @Override
        public void beforeDispatchMotionEvent(MotionEvent event) {
            // With no display cutout in the current insets state, the event passes through
            // untouched.
            DisplayCutout cutout = mViewRootImpl.getInsetsController().getState().getDisplayCutout();
            if (cutout == null) {
                return;
            }
            DisplayCutoutStub.get().processMotionEvent(event, mIsCompatPopup, mViewRootImpl, cutout);
        }

        @Override
        public void onSetView() {
            mIsCompatPopup = MiuiAppSizeCompatModeStub.get().isCompatPopup(mViewRootImpl.mWindowAttributes,
                                                                           mViewRootImpl.mView);
        }

        /**
         * Needs both the global property and an exact title match in the whitelist.
         */
        private boolean enableSyncSurfaceView(SurfaceView surfaceView) {
            if (!ENBALE_SURFACEVIEW_SYNC) {
                return false;
            }

            if (!SURFACEVIEW_SYNC_WHITE_LIST.contains(mViewRootImpl.getTitle().toString())) {
                return false;
            }

            return true;
        }

        /**
         * True for any title outside the cold-start list, which means the first SurfaceView attach
         * of such a window is not synced.
         */
        private boolean disableClodSyncSurfaceView() {
            return !COLD_START_SURFACEVIEW_SYNC_WHITE_LIST.contains(mViewRootImpl.getTitle().toString());
        }

        @Override
        public void onSurfaceViewAttached(SurfaceView surfaceView, SurfaceControl surfaceControl) {
            // For a title outside the cold-start list, the first attach only clears mColdStart and
            // returns, so that SurfaceView is never synced; a second attach goes through the
            // whitelist check. A title in the cold-start list never takes this branch, so
            // mColdStart stays true for it.
            if (mColdStart && disableClodSyncSurfaceView()) {
                mColdStart = false;
                return;
            }

            if (enableSyncSurfaceView(surfaceView)) {
                Slog.v(TAG, "onSurfaceViewAttached, sync surface view\n"
                        + ", vri:" + mViewRootImpl + ", " + mViewRootImpl.getTitle() + "\n"
                        + ", surfaceView:" + surfaceView + ", " + surfaceView.getName() + "\n"
                        + ", surfaceControl:" + surfaceControl);
                // Registers a frame listener for the SurfaceControl; syncing starts only when
                // syncSurfaceView is called.
                mSurfaceViewSyncer.attach(surfaceControl);
            } else {
                Slog.v(TAG, "onSurfaceViewAttached, do not sync surface view\n"
                        + ", vri:" + mViewRootImpl + ", " + mViewRootImpl.getTitle() + "\n"
                        + ", surfaceView:" + surfaceView + ", " + surfaceView.getName() + "\n"
                        + ", vri size:" + mViewRootImpl.getWidth() + "x" + mViewRootImpl.getHeight() + "\n"
                        + ", surfaceView size:" + surfaceView.getWidth() + "x" + surfaceView.getHeight());
            }
        }

        @Override
        public void onSurfaceViewDetached(SurfaceView surfaceView, SurfaceControl surfaceControl) {
            // Any detach in a synced window tears down every listener, not just the one for this
            // surfaceControl.
            if (enableSyncSurfaceView(surfaceView)) {
                Slog.v(TAG, "onSurfaceViewDetached\n"
                        + ", vri:" + mViewRootImpl + ", " +  mViewRootImpl.getTitle() + "\n"
                        + ", surfaceView:" + surfaceView + ", " +  surfaceView.getName() + "\n"
                        + ", surfaceControl:" + surfaceControl);
                mSurfaceViewSyncer.unsync();
            }
        }

        @Override
        public void syncSurfaceView() {
            // Does nothing until at least one SurfaceView has been attached since the last unsync.
            mSurfaceViewSyncer.sync();
        }

        @Override
        public void unsyncSurfaceView() {
            mSurfaceViewSyncer.unsync();
        }

        @Override
        public void onPreDraw(View mView) {
            // Only DecorView roots have an immersive stub, and for them the pre-draw hook runs
            // only when that stub asks for it.
            if (!(mView instanceof DecorView)) {
                return;
            }
            if (((DecorView)mView).getDecorViewImmersiveStub().shouldNotifyDrawForImmersive()) {
                ((DecorView)mView).getDecorViewImmersiveStub().onPreDraw();
            }
        }

        @Override
        public boolean shouldConsumeNavigationBar(View mView) {
            // Roots that are not DecorViews never consume the navigation bar; for a DecorView it
            // follows the forced-immersive flag.
            if (!(mView instanceof DecorView)) {
                return false;
            }
            return ((DecorView)mView).getDecorViewImmersiveStub().isForceImmersive();
        }

        /**
         * Ties SurfaceView frames to the window's draw: sync adds one SurfaceSyncGroup to the
         * ViewRootImpl's sync and starts the frame listeners, the first frame a listener sees
         * marks the group ready, and completion or a detach calls unsync, which drops listeners
         * and group.
         */
        private final class SurfaceViewSyncer {
            /**
             * One listener per attached SurfaceControl; unsync clears the list, after which sync
             * does nothing until another attach.
             */
            private final List<SurfaceStatsListener> mSurfaceStatsListeners = new ArrayList<>();
            /**
             * Created by sync when absent and reused across syncs until unsync clears it.
             */
            private SurfaceSyncGroup mSurfaceSyncGroup;

            public void attach(SurfaceControl surfaceControl) {
                mSurfaceStatsListeners.add(new SurfaceStatsListener(this, surfaceControl));
                Slog.v(TAG, "force focus change to triggle unity draw");
                // The window is told it gained focus right after registration, as the log line
                // says, to trigger a draw.
                mViewRootImpl.windowFocusChanged(true);
            }

            public void sync() {
                if (mSurfaceStatsListeners.isEmpty()) {
                    return;
                }
                if (mSurfaceSyncGroup == null) {
                    // Runnable::run executes the completion callback inline on whatever thread
                    // completes the group, and unsync moves to the handler thread when needed.
                    mSurfaceSyncGroup = new SurfaceSyncGroup("svssg");
                    mSurfaceSyncGroup.addSyncCompleteCallback(Runnable::run, () -> {
                        Slog.d(TAG, "svssg finished");
                        unsync();
                    });
                }
                // The same group instance is added again on each sync until unsync clears it.
                mViewRootImpl.addToSync(mSurfaceSyncGroup);
                for (var listener : mSurfaceStatsListeners) {
                    Slog.d(TAG, "sync with " + listener.mSurfaceControl);
                    listener.start();
                }
            }

            public void unsync() {
                Runnable r = () -> {
                    for (var listener : mSurfaceStatsListeners) {
                        Slog.d(TAG, "unsync with " + listener.mSurfaceControl);
                        listener.stop();
                    }
                    mSurfaceStatsListeners.clear();
                    mSurfaceSyncGroup = null;
                };
                // On the handler's own thread the teardown runs at once; from any other thread it
                // is posted to the front of the handler queue, so the listener list and group are
                // changed on the handler thread.
                if (Looper.myLooper() == mViewRootHandler.getLooper()) {
                    r.run();
                } else {
                    mViewRootHandler.postAtFrontOfQueue(r);
                }
            }

            /**
             * The group update is posted to the front of the handler queue; if unsync already
             * cleared the group, the sync state is torn down again.
             */
            public void markReady(SurfaceStatsListener listener) {
                mViewRootHandler.postAtFrontOfQueue(() -> {
                    if (mSurfaceSyncGroup != null) {
                        Slog.d(TAG, "mark svssg ready:" + mSurfaceSyncGroup.getName() + ", surfaceControl:" + listener.mSurfaceControl);
                        mSurfaceSyncGroup.markSyncReady();
                    } else {
                        Slog.w(TAG, "draw surfaceview before ssg sync?");
                        unsync();
                    }
                });
            }
        }

        /**
         * Watches one SurfaceControl and reports only its first new frame to the syncer.
         */
        private final class SurfaceStatsListener extends SurfaceControl.OnSurfaceStatsListener {
            private final SurfaceViewSyncer mSyncer;
            private final SurfaceControl mSurfaceControl;
            /**
             * Guards against repeated frames: markReady runs at most once per listener, and
             * onNewFrame is synchronized so two concurrent callbacks cannot both pass the check.
             */
            private boolean mCalled = false;

            public SurfaceStatsListener(SurfaceViewSyncer syncer, SurfaceControl surfaceControl) {
                mSyncer = syncer;
                mSurfaceControl = surfaceControl;
            }

            public void start() {
                Slog.v(TAG, "start surfacestats listener:" + mSurfaceControl);
                mSurfaceControl.addSurfaceStatsListener(this);
                Slog.v(TAG, "started surfacestats listener:" + mSurfaceControl);
            }

            public void stop() {
                Slog.v(TAG, "stop surfacestats listener:" + mSurfaceControl);
                mSurfaceControl.removeSurfaceStatsListener(this);
                Slog.v(TAG, "stopped surfacestats listener:" + mSurfaceControl);
            }


            @Override
            public synchronized void onNewFrame(long frameNumber, long lastFrameNumber) {
                Slog.d(TAG, "onNewFrame sc:" + mSurfaceControl + ", frameNumber:" + frameNumber + ", lastFrameNumber:" + lastFrameNumber);
                if (!mCalled) {
                    mCalled = true;
                    mSyncer.markReady(this);
                }
            }
        }
    }

    /**
     * Shared across calls: an ACTION_DOWN while the view is not visible arms it, and the next
     * ACTION_UP while still not visible reports and resets it; -1 means not armed.
     */
    private int eventActionOnViewInvisible = -1;
    @Override
    public void trackInputEventOnViewInvisible(final String mTag, View view, InputEvent event) {
        // Events on a visible view are ignored and leave the armed state as it was; other actions
        // in between, such as moves, neither arm nor disarm.
        if (view != null && view.getVisibility() != View.VISIBLE) {
            if (event instanceof MotionEvent) {
                MotionEvent me = (MotionEvent)event;
                if (me.getAction() == MotionEvent.ACTION_DOWN) {
                    eventActionOnViewInvisible = MotionEvent.ACTION_DOWN;
                } else if (eventActionOnViewInvisible == MotionEvent.ACTION_DOWN) {
                    if (me.getAction() == MotionEvent.ACTION_UP) {
                        eventActionOnViewInvisible = -1;
                        final String info = "trackInputEventOnViewInvisible track,view is Invisible,but MotionEvent down and up both has";

                        // The report is built and sent on a new thread, so the input path returns
                        // without waiting on date formatting or the event manager.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                long currentTimeMillis = System.currentTimeMillis();
                                Date date = new Date(currentTimeMillis);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String eventTime = sdf.format(date);

                                String allInfo = "trackInputEventOnViewInvisible track time:" + eventTime + ",Info:" + info;
                                Log.w(mTag, allInfo);

                                final String summary = "trackInputEventOnViewInvisible";
                                final String packageName = currentPackageName();
                                GeneralExceptionEvent exceptionEvent = new GeneralExceptionEvent();
                                exceptionEvent.setType(446);
                                exceptionEvent.setPackageName(packageName);
                                exceptionEvent.setTimeStamp(System.currentTimeMillis());
                                exceptionEvent.setSummary(summary);
                                exceptionEvent.setDetails(allInfo);

                                MQSEventManagerDelegate.getInstance().reportGeneralException(exceptionEvent);
                            }
                        }).start();
                    }
                }
            }
        }
    }

    private String currentPackageName() {
        // Events from the system process are attributed to system_server instead of a package
        // name.
        return (ActivityThread.isSystem()) ? "system_server" : ActivityThread.currentPackageName();
    }

    public boolean isNotNeedSetFocusKey(KeyEvent event) {
        InputDevice device = event.getDevice();
        // Focus is left alone only for key events from a device reporting a positive stylus value;
        // a null device gives false.
        return device != null && device.isXiaomiStylus() > 0;
    }

    /**
     * This and the following hooks forward window lifecycle steps to the hover-mode stub singleton
     * and keep no state of their own.
     */
    public void setViewForParticipant(ViewRootImpl rootImpl) {
        MiuiHoverModeStub.getInstance().notifyViewRootAdd(rootImpl);
    }

    public void updateBlastSurfaceIfNeededForParticipant(ViewRootImpl rootImpl, int width, int height) {
        MiuiHoverModeStub.getInstance().notifySurfaceUpdate(rootImpl, width, height);
    }

    public void updateBlastSurfaceIfNeededEnd(ViewRootImpl rootImpl, int width, int height) {
        MiuiHoverModeStub.getInstance().notifySurfaceCreate(rootImpl, width, height);
    }

    public void destroySurface(ViewRootImpl rootImpl) {
        MiuiHoverModeStub.getInstance().notifySurfaceDestroy(rootImpl);
    }

    public void drawForParticipant(ViewRootImpl rootImpl) {
        MiuiHoverModeStub.getInstance().drawHoverContent(rootImpl);
    }

    public void updateConfigurationEnd(ViewRootImpl rootImpl, Configuration config) {
        MiuiHoverModeStub.getInstance().onConfigurationChanged(config);
    }

    public void doDie(ViewRootImpl rootImpl) {
        MiuiHoverModeStub.getInstance().notifyViewRootRemove(rootImpl);
    }

    public void processRawInputEventForParticipant(ViewRootImpl rootImpl, InputEvent event) {
        MiuiHoverModeStub.getInstance().processEventForHoverModeIfNeeded(event);
    }

    @Override
    public boolean enableFirstFrameSpeedUp(Context context) {
        // The set is built on the first call in the process; when the feature property is off it
        // stays empty and the method returns false. Otherwise one fixed package plus the comma
        // list from system settings are excluded, e.g. list "a,b" gives false for b and true for
        // c.
        if (sFirstFrameSpeedupBLS == null) {
            sFirstFrameSpeedupBLS = new HashSet<>();
            if (USE_FIREST_FRAME_ACCELERATES) {
                sFirstFrameSpeedupBLS.add("com.xcj.hm.kangfuyixue");
                try {
                    String packagesData = Settings.System.getString(context.getContentResolver(), "first_frame_sppedup_bls");
                    if (!TextUtils.isEmpty(packagesData)) {
                        List<String> packageList = Arrays.asList(packagesData.split(","));
                        sFirstFrameSpeedupBLS.addAll(packageList);
                    }
                } catch (Exception e) {
                    Log.e("FirstFrameSpeedUp", "can't get first frame speedup bls from cloud");
                }
                Log.d("FirstFrameSpeedUp", "bls: " + sFirstFrameSpeedupBLS);
            }
        }

        return USE_FIREST_FRAME_ACCELERATES && !sFirstFrameSpeedupBLS.contains(context.getPackageName());
    }

    @Override
    public void notifyConfigurationChanged(MergedConfiguration mergedConfiguration, View view, SurfaceControl sc) {
        // Two independent hooks: the auto UI manager gets the merged configuration only for a
        // DecorView whose SurfaceControl is still valid, and the third-party app stub gets it for
        // any DecorView when both its feature and enabled flags are set.
        if (MIUIAutoUIManagerStub.getInstance().isAutoUIEnable()) {
            if (view instanceof DecorView && sc != null && sc.isValid()) {
                MIUIAutoUIManagerStub.getInstance().onConfigurationChanged(
                        mergedConfiguration.getMergedConfiguration(), view.getContext());
            }
        }

        if(ThirdAppOptStub.FEATURE_ENABLED && ThirdAppOptStub.ENABLED){
            if (view instanceof DecorView) {
                DecorView mDecor = (DecorView) view;
                ThirdAppOptStub.getInstance().onConfigurationChanged(mergedConfiguration.getMergedConfiguration(), view.getContext(), mDecor);
            }
        }
    }

    @Override
    public void processPointerEvent(View mView, MotionEvent event) {
        if (MIUIAutoUIManagerStub.getInstance().isAutoUIEnable()) {
            MIUIAutoUIManagerStub.getInstance().getMIUIAutoUI().processPointerEvent(mView, event);
        }
    }

    @Override
    public void dumpViewHierarchy(String prefix, PrintWriter writer, View view) {
        if (MIUIAutoUIManagerStub.getInstance().isAutoUIEnable()) {
            if (AutoUILogUtil.isLoggingEnable()) {
                MIUIAutoUIManagerStub.getInstance().dumpViewHierarchy(prefix, writer, view);
            }
        }
    }

    @Override
    public int getStatusForScrollingFromLetterbox(View view, Context context) {
        // Returns 0 to 4: 0 for no activity, missing configuration data, a listed class or a plain
        // window; while letterboxed, 4 if also scaled, else 3; otherwise 2 for an activity in the
        // middle that is scaled and 1 for one that is not.
        Activity activity = view != null ? view.getAttachedActivity() : null;
        if (activity != null && context.getResources() != null && context.getResources().getConfiguration() != null
            && context.getResources().getConfiguration().windowConfiguration.extraWindowConfig != null) {
            ActivityThread activityThread = ActivityThread.currentActivityThread();
            if (activityThread != null && activityThread.getConfiguration() != null 
                && activityThread.getConfiguration().windowConfiguration.extraWindowConfig != null) {
                // Each flag is true if either the context resources or the process-wide
                // ActivityThread configuration reports it; for example a letterboxed resource
                // configuration with a scaled thread configuration gives 4.
                boolean isLetterboxed = context.getResources().getConfiguration().windowConfiguration.extraWindowConfig.isLetterBoxed()
                        || activityThread.getConfiguration().windowConfiguration.extraWindowConfig.isLetterBoxed();
                boolean isFoScaled = context.getResources().getConfiguration().windowConfiguration.extraWindowConfig.isFoScaled()
                        || activityThread.getConfiguration().windowConfiguration.extraWindowConfig.isFoScaled();
                int status = 0;

                if (isLetterboxed) {
                    // letterbox mode
                    if (SCROLLING_FROM_LETTERBOX_BLACK_LIST.contains(activity.getComponentName().getClassName())) {
                        return 0;
                    }

                    if (isFoScaled) {
                        status = 4;
                    } else {
                        status = 3;
                    }
                } else {
                    if (activity.getEmbeddingScaleParameter().getActivityInMiddle()) {
                        // scale is compared against exactly 1.0, so any other value, smaller or
                        // larger, gives 2.
                        if (activity.getEmbeddingScaleParameter().scale != 1.0) {
                            status = 2;
                        } else {
                            status = 1;
                        }
                    } else {
                        status = 0;
                    }
                }
                if (DEBUG_SCROLL_FROM_LETTERBOX) {
                    Slog.d("ScrollingFromLetterbox", "ScrollFromLetterbox status :" + status);
                }
                return status;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    public boolean isPerformConfigurationUpdate(ViewRootImpl view) {
        // True only while the device is flip-folded, for the NotificationShade window whose host
        // is visible for the exact reason string View.VISIBLE.
        if (DisplayCutoutStub.get().isFlipFolded() && "NotificationShade".equals(view.mWindowAttributes.getTitle())
                && (view.getHostVisibility() == View.VISIBLE) && "View.VISIBLE".equals(view.getHostVisibilityReason())) {
            Slog.d(TAG, "the NotificationShade perform configuration update");
            return true;
        }
        return false;
    }

    @Override
    public void pokeDrawLockIfNeeded(String packageName, Context context) {
        // Acts only for the sub-screen center package on a device with an independent rear
        // display.
        if (!SUB_SCREEN_CENTER_PACKAGE.equals(packageName)) {
            return;
        }
        if (!MiuiMultiDisplayTypeInfo.isIndependentRearDevice()) {
            return;
        }
        if (mSubScreenWakeLock == null) {
            PowerManager powerManager = context.getSystemService(PowerManager.class);
            // Without a PowerManager the call returns with no lock kept, so the next call tries
            // again.
            if (powerManager == null) {
                return;
            }
            // 128: draw wake lock
            mSubScreenWakeLock = powerManager.newWakeLock(
                    128,
                    "Sub_Screen_Aod",
                    1);
        }
        // Each call re-acquires with the 120 ms timeout, so the lock stays held only while calls
        // keep arriving.
        mSubScreenWakeLock.acquire(DRAW_LOCK_TIMEOUT_MILLIS);
    }

    @Override
    public void onFingerMove(boolean mViewScrollChanged, Context mContext, ScrollScenario mScrollScenario) {
        // Scroll hints go out only when the flag is on and the view actually scrolled.
        if (Flags.mtkEnabled() && mViewScrollChanged) {
            BoostFwkFactory.getInstance().makeBoostFwkManager().perfHint(mScrollScenario
                    .setAction(1)
                    .setBoostStatus(0)
                    .setContext(mContext));
        }
    }

    @Override
    public void perfHint(FrameScenario mFrameScenario) {
        // Each perfHint variant tags the scenario with its own action and boost status values
        // before handing it to the manager from the factory; nothing is sent while the flag is
        // off.
        if (Flags.mtkEnabled()) {
            BoostFwkFactory.getInstance().makeBoostFwkManager().perfHint(mFrameScenario
                    .setAction(6)
                    .setBoostStatus(0));
        }
    }

    @Override
    public void perfHint(Context mContext, MotionEvent event, ScrollScenario mScrollScenario) {
        if (Flags.mtkEnabled()) {
            BoostFwkFactory.getInstance().makeBoostFwkManager().perfHint(mScrollScenario
                    .setAction(0)
                    .setBoostStatus(0)
                    .setMotionEvent(event)
                    .setContext(mContext));
        }
    }

    @Override
    public void perfHint(MotionEvent event, ScrollScenario mScrollScenario) {
        // Unlike the other variants, this one sets no action and attaches no context, only the
        // boost status and the event.
        if (Flags.mtkEnabled()) {
            BoostFwkFactory.getInstance().makeBoostFwkManager().perfHint(mScrollScenario
                    .setBoostStatus(1)
                    .setMotionEvent(event));
        }
    }

    @Override
    public void setRenderThreadId(FrameScenario mFrameScenario) {
        if (Flags.mtkEnabled()) {
            mFrameScenario.setRenderThreadId();
        }
    }

    @Override
    public void reportInputEventStatus(String packageName) {
        PerfShielderManager.reportInputEventStatus(packageName);
    }

    @Override
    public void setThreadedRenderer(ThreadedRenderer mThreadedRenderer, boolean isHardwareEnabled, String packageName,
            BLASTBufferQueue mBLASTBufferQueue, FrameScenario mFrameScenario) {
        // The render thread and buffer queue are attached only with hardware rendering, while the
        // package hint goes out in both cases; all of this needs the flag on and a scenario that
        // can still initialise its render thread id.
        if (Flags.mtkEnabled() && mFrameScenario.canInitRenderThreadId()) {
            if (isHardwareEnabled) {
                mFrameScenario.setThreadedRenderer(mThreadedRenderer)
                        .setBLASTBufferQueue(mBLASTBufferQueue);
            }

            BoostFwkFactory.getInstance().makeBoostFwkManager().perfHint(mFrameScenario
                    .setAction(3)
                    .setPackageName(packageName));
        }
    }

    /**
     * Folme动画
     */
    @Override
    public long getImeAnimationDuration(boolean show) {
        // The duration is read from a spring interpolator built with the same show or hide pair
        // that drives the animation.
        return show ? new SpringInterpolator(IME_ANIMATION_SHOW_DAMPINGRATIO, IME_ANIMATION_SHOW_RESPONSE).getDuration() :
                new SpringInterpolator(IME_ANIMATION_HIDE_DAMPINGRATIO, IME_ANIMATION_HIDE_RESPONSE).getDuration();
    }

    @Override
    public Interpolator getImeAnimationInterpolator(boolean show) {
        // A new interpolator is created on every call.
        return show ? new SpringInterpolator(IME_ANIMATION_SHOW_DAMPINGRATIO, IME_ANIMATION_SHOW_RESPONSE) :
                new SpringInterpolator(IME_ANIMATION_HIDE_DAMPINGRATIO, IME_ANIMATION_HIDE_RESPONSE);
    }

    @Override
    public int getImeAnimationVersion() {
        // Re-reads and re-parses the secure setting on every call. Example: "com.a:1,com.b:3" for
        // package com.b returns 3; entries without exactly one colon are skipped, and a
        // non-numeric version throws, which the catch turns into the default.
        try {
            Context context = null;
            ActivityThread am = ActivityThread.currentActivityThread();
            if (am != null && am.getApplication() != null) {
                context = am.getApplication().getApplicationContext();
            }

            if (context == null) {
                // Without a current application there is no context to read settings from, so the
                // default applies.
                return IME_ANIMATION_VERSION_DEFAULT;
            }

            String cloudData = Settings.Secure.getString(context.getContentResolver(), CLOUD_IME_ANIMATION_VERSION_SUPPORT_LIST);
            if (!TextUtils.isEmpty(cloudData)) {
                String[] pairs = cloudData.split(",");
                HashMap<String, Integer> imeAnimationVersionList = new HashMap<>();
                for (String s : pairs) {
                    String[] keyValue = s.split(":");
                    if (keyValue.length == 2) {
                        imeAnimationVersionList.put(keyValue[0], Integer.parseInt(keyValue[1]));
                    }
                }
                // A package listed twice keeps its last version, because later puts overwrite
                // earlier ones.
                if (imeAnimationVersionList.containsKey(context.getPackageName())) {
                    Log.d(TAG, "imeAnimationVersion: " + imeAnimationVersionList.get(context.getPackageName()));
                    return imeAnimationVersionList.get(context.getPackageName());
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "can't get ime animation version");
        }
        return IME_ANIMATION_VERSION_DEFAULT;
    }

    @Override
    public ValueAnimator startImeFolmeAnimation(WindowInsetsAnimationController controller,
                                                InsetsController.InternalAnimationControlListener listener,
                                                final Interpolator alphaInterpolator,
                                                final boolean show,
                                                final int ANIMATION_TYPE_SHOW,
                                                final int ANIMATION_TYPE_HIDE,
                                                int requestedTypes) {
        Log.d(TAG, "requestedTypes: " + requestedTypes);
        // A request that does not include the IME type returns null, so the caller gets no
        // animator.
        if ((WindowInsets.Type.ime() & requestedTypes) == 0) {
            return null;
        }
        final ImeValueAnimator imeValueAnimator = new ImeValueAnimator();
        imeValueAnimator.mController = controller;
        imeValueAnimator.mListener = listener;
        Insets hiddenInsets = imeValueAnimator.mController.getHiddenStateInsets();
        // For an IME reporting zero insets, the hidden state keeps its other sides but takes the
        // listener's floating bottom inset, so the bottom edge still has distance to travel.
        hiddenInsets = imeValueAnimator.mController.hasZeroInsetsIme()
                ? Insets.of(hiddenInsets.left, hiddenInsets.top, hiddenInsets.right, imeValueAnimator.mListener.mFloatingImeBottomInset)
                : hiddenInsets;

        // The direction of travel follows the listener's mShow, while the spring parameters and
        // jank reporting below follow the show argument.
        final Insets start = imeValueAnimator.mListener.mShow ? hiddenInsets
                : imeValueAnimator.mController.getShownStateInsets();
        final Insets end = imeValueAnimator.mListener.mShow
                ? imeValueAnimator.mController.getShownStateInsets()
                : hiddenInsets;
        // The spring animates a plain fraction on a throwaway holder from 0 toward 1; insets and
        // alpha are derived from that fraction in the update listener.
        imeValueAnimator.mSpringAnimation = new SpringAnimation(new FractionObject(), new FloatProperty<FractionObject>("fraction") {
            @Override
            public float getValue(FractionObject object) {
                return object.fraction;
            }

            @Override
            public void setValue(FractionObject object, float value) {
                object.fraction = value;
            }

        });
        imeValueAnimator.mSpringAnimation.setStartValue(0f);
        // Uses the show or hide pair, and the final position of 1 makes the spring settle at full
        // travel.
        SpringForce stepForce = show ? new SpringStepForce().setDampingRatio(IME_ANIMATION_SHOW_DAMPINGRATIO).setResponse(IME_ANIMATION_SHOW_RESPONSE) :
                                       new SpringStepForce().setDampingRatio(IME_ANIMATION_HIDE_DAMPINGRATIO).setResponse(IME_ANIMATION_HIDE_RESPONSE);
        stepForce.setFinalPosition(1f);

        imeValueAnimator.mSpringAnimation.setSpring(stepForce);
        imeValueAnimator.mSpringAnimation.setMinimumVisibleChange(MIN_VISIBLE_CHANGE_DISTANCE);
        imeValueAnimator.mSpringAnimation.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                // Example: showing at value 0.25 gives insets a quarter of the way from hidden to
                // shown and an alpha fraction of 0.25; hiding at 0.25 gives 0.75, passed through
                // alphaInterpolator. The raw value is also passed as the animation fraction.
                float alphaFraction = imeValueAnimator.mListener.mShow ? value : (1 - value);
                Log.d(TAG, "onAnimationUpdate, value: " + value);
                imeValueAnimator.mController.setInsetsAndAlpha(
                        InsetsController.sEvaluator.evaluate(value, start, end),
                        alphaInterpolator.getInterpolation(alphaFraction),
                        value);
            }
        });
        imeValueAnimator.mSpringAnimation.addStartListener(new DynamicAnimation.OnAnimationStartListener() {
            @Override
            public void onAnimationStart(DynamicAnimation animation, float value, float velocity) {
                Log.d(TAG, "onAnimationStart");
                // Jank tracking is skipped when the listener has no jank context.
                if (imeValueAnimator.mListener.mInputMethodJankContext == null) {
                    return;
                }
                ImeTracker.forJank().onRequestAnimation(imeValueAnimator.mListener.mInputMethodJankContext,
                        show ? ANIMATION_TYPE_SHOW : ANIMATION_TYPE_HIDE,
                        !imeValueAnimator.mListener.mHasAnimationCallbacks);
            }
        });
        imeValueAnimator.mSpringAnimation.addEndListener(new DynamicAnimation.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
                Log.d(TAG, "onAnimationEnd,canceled: " + canceled);
                // onAnimationFinish runs for normal and cancelled ends alike, and before the jank
                // check, so the listener always completes.
                imeValueAnimator.mListener.onAnimationFinish();
                if (imeValueAnimator.mListener.mInputMethodJankContext == null) {
                    return;
                }
                ImeTracker.forJank().onFinishAnimation(
                        show ? ANIMATION_TYPE_SHOW : ANIMATION_TYPE_HIDE);
            }
        });
        // The spring starts at once; the returned object only wraps it so the caller can cancel
        // it.
        imeValueAnimator.mSpringAnimation.start();
        return imeValueAnimator;
    }

    /**
     * ValueAnimator subtype returned to the caller; it is never started as a value animator
     * itself, and cancel forwards to the spring.
     */
    class ImeValueAnimator extends ValueAnimator {
        WindowInsetsAnimationController mController;
        InsetsController.InternalAnimationControlListener mListener;
        SpringAnimation mSpringAnimation;
        @Override
        public void cancel() {
            // The log adds the five most recent callers, showing where the cancellation came from.
            Log.d(TAG, "springAnimation ready to cancel:" + mSpringAnimation + Debug.getCallers(5));
            if (mSpringAnimation != null) {
                mSpringAnimation.cancel();
            }
        }
    }

    /**
     * Mutable holder for the spring's fraction; the FloatProperty reads and writes its field.
     */
    private static class FractionObject {
        float fraction = 0.0f;
    }

}
