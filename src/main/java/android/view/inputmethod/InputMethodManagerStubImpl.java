/*
 * Adjusts input-method handwriting for views inside scaled windows and decides whether each view
 * supports handwriting. Handwriting gestures and cursor anchor matrices are rescaled around the
 * window's top-left corner. The left, top and scale values come from getWindowInfo, which reads
 * freeform stack info, the activity's embedding scale, or a fixed-orientation scale. Handwriting
 * support reaches the IME through EditorInfo extras and combines a cached enabled flag, view flags
 * and a password-type check. The class also drops gestures a view has disabled and asks for early
 * IME height dispatch for a fixed list of window titles and view names.
 */
package android.view.inputmethod;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.PropertyInvalidatedCache;
import android.app.WindowConfiguration;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.IViewStub;
import android.view.InsetsController;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import miui.app.MiuiFreeFormManager;
import miui.hardware.input.InputFeature;
import miui.hardware.input.MiuiInputManager;
import miui.window.MiuiEmbeddingWindowStub;

public class InputMethodManagerStubImpl implements InputMethodManagerStub {
    public static final String CACHE_KEY_HANDWRITING_ENABLED =
            "cache_key.system_server.handwriting_enable_state";
    public static final int MAX_CACHE_ENTRIES = 1;
    private static final String STYLUS_HANDWRITING_UNDO_REDO_DISABLED_KEY =
            "com.miui.inputmethod.EditorInfo.UNDO_REDO_DISABLED";
    private static final String STYLUS_HANDWRITING_SUPPORT_KEY =
            "com.miui.inputmethod.EditorInfo.HANDWRITING_SUPPORTED";
    private static final String TAG = "InputMethodManagerStub";
    /**
     * Package names of IMEs for which the force-disable handwriting option is offered. The static
     * block fills it once.
     */
    private static final Set<String> sHandwritingSupportedInputMethodPkgName = new HashSet<>();
    /**
     * Need to dispatch early ImeWindow when these special apps InputView gains focus
     */
    private static ArrayList < String > sNeedToDispatchEarlyWindow = new ArrayList<>() {
        {
            add("com.smile.gifmaker/com.yxcorp.gifshow.HomeActivity");
            add("com.smile.gifmaker/com.yxcorp.gifshow.detail.PhotoDetailActivity");
        }
    };
    /**
     * Matched by substring against view.toString(). shouldDispatchImeHeight needs a match here and
     * a match in the window list.
     */
    private static ArrayList < String > sNeedToDispatchEarlyView = new ArrayList<>() {
        {
            add("com.yxcorp.plugin.emotion.widget.EmotionEditTextView");
        }
    };
    static {
        sHandwritingSupportedInputMethodPkgName.add("com.baidu.input_mi");
        sHandwritingSupportedInputMethodPkgName.add("com.sohu.inputmethod.sogou.xiaomi");
        sHandwritingSupportedInputMethodPkgName.add("com.iflytek.inputmethod.miui");
    }
    /**
     * Scratch buffer shared by unscaleGesture and scaleCursorAnchorInfo and overwritten by every
     * getWindowInfo call. Its fields are only meaningful right after that call returns.
     */
    private final WindowInfo mTempWindowInfo = new WindowInfo();
    /**
     * Created lazily under the instance lock in isHandwritingEnabled. It is bound to
     * CACHE_KEY_HANDWRITING_ENABLED, so invalidateHandwritingEnabledStateCaches forces it to
     * recompute.
     */
    private PropertyInvalidatedCache < Boolean, Boolean > mHandwritingEnabledPropertyInvalidatedCache;

    /**
     * Maps a gesture from scaled window coordinates back to unscaled ones by scaling with the
     * reciprocal. For example, a window scale of 0.5 gives a factor of 2, so a point 10 px right
     * of windowLeft moves to 20 px right of it.
     */
    public void unscaleGesture(HandwritingGesture gesture, View servedView) {
        if (servedView == null) {
            return;
        }
        getWindowInfo(servedView, mTempWindowInfo);
        float windowScale = mTempWindowInfo.windowScale;
        // A scale of exactly 1 needs no transform. This also covers detached views, because
        // getWindowInfo resets the scale to 1 before returning early.
        if (windowScale == 1f) {
            return;
        }
        float scale = 1f / windowScale;
        scaleGesture(gesture, mTempWindowInfo.windowLeft, mTempWindowInfo.windowTop, scale);
    }

    /**
     * Applies the window scale to the cursor anchor matrix values, the opposite direction to
     * unscaleGesture. view must be non-null because getWindowInfo dereferences it.
     */
    public void scaleCursorAnchorInfo(CursorAnchorInfo cursorAnchorInfo, View view) {
        getWindowInfo(view, mTempWindowInfo);
        float scale = mTempWindowInfo.windowScale;
        if (scale == 1f) {
            return;
        }
        int windowLeft = mTempWindowInfo.windowLeft;
        int windowTop = mTempWindowInfo.windowTop;
        float[] matrix = cursorAnchorInfo.getMatrixValues();
        // Matrix layout: 0 = scale x, 4 = scale y, 2 = translate x, 5 = translate y
        matrix[0] *= scale;
        matrix[4] *= scale;
        // Translation is scaled relative to the window origin and rounded to a whole pixel. With
        // windowLeft 100, scale 0.5 and translate x 300, the result is round(200 * 0.5) + 100 =
        // 200.
        matrix[2] = Math.round((matrix[2] - windowLeft) * scale) + windowLeft;
        matrix[5] = Math.round((matrix[5] - windowTop) * scale) + windowTop;
    }

    /**
     * Whether the IME allows handwriting to be force-disabled. Only applies when native
     * handwriting is not supported.
     *
     * @param inputMethodInfo the ime info
     * @return true when the IME package is one of the known handwriting-capable IMEs; otherwise false
     */
    public boolean showForceDisableHandwritingSupported(InputMethodInfo inputMethodInfo) {
        // With native handwriting on the device, the option is never offered, whatever the IME.
        if (InputFeature.supportNativeHandwriting()) {
            return false;
        }
        // inputMethodInfo must be non-null, and the match is an exact package-name comparison.
        return sHandwritingSupportedInputMethodPkgName.contains(inputMethodInfo.getPackageName());
    }

    @Override
    public boolean isHandwritingEnabled() {
        // Without device handwriting support the answer is true, and neither the cache nor the
        // input manager is consulted.
        if (!InputFeature.supportHandwriting()) {
            return true;
        }

        // The lock makes the cache get created once per instance; the query also runs under it.
        synchronized (this) {
            if (mHandwritingEnabledPropertyInvalidatedCache == null) {
                mHandwritingEnabledPropertyInvalidatedCache =
                        new PropertyInvalidatedCache <>(/* maxEntries= */ 1,
                                /* propertyName= */ CACHE_KEY_HANDWRITING_ENABLED) {
                            @Override
                            public Boolean recompute(Boolean query) {
                                MiuiInputManager miuiInputManager = MiuiInputManager.getInstance();
                                if (miuiInputManager == null) {
                                    return true;
                                }
                                return miuiInputManager.isHandwritingEnabled();
                            }
                        };
            }
            // The cache holds one entry, so the fixed key false always maps to the single cached
            // answer.
            return mHandwritingEnabledPropertyInvalidatedCache.query(/* query= */ false);
        }
    }

    /**
     * Only the view's force-disable flag decides, and each request is logged with the result.
     */
    public boolean canStartHandwriting(View view) {
        boolean supported = !view.isForceDisableHandwriting();
        Log.i(TAG, "[IMM] request start handwriting, supported = " + supported);
        return supported;
    }

    /**
     * Writes the handwriting-support flag, and the undo/redo-disabled flag when the view asks for
     * it, into the EditorInfo extras. It does nothing without native handwriting support.
     */
    public void appendHandwritingInfo(View view, EditorInfo editorInfo) {
        if (!InputFeature.supportNativeHandwriting()) {
            return;
        }
        // The bundle is created only when absent, so extras already put there by the view are
        // kept.
        if (editorInfo.extras == null) {
            editorInfo.extras = new Bundle();
        }
        editorInfo.extras.putBoolean(STYLUS_HANDWRITING_SUPPORT_KEY, supportHandwriting(view, editorInfo));
        // The undo/redo key is only ever written as true. When the view allows undo/redo, the key
        // is left absent.
        if (view.isDisableUndoRedo()) {
            editorInfo.extras.putBoolean(STYLUS_HANDWRITING_UNDO_REDO_DISABLED_KEY, true);
        }
    }

    /**
     * Checks run in order and the first decisive one wins: the global enabled flag, the per-view
     * force-disable flag, then the password input type. After that, either auto handwriting on the
     * view or at least one supported gesture in the EditorInfo is enough.
     */
    private boolean supportHandwriting(View view, EditorInfo editorInfo) {
        if (!isHandwritingEnabled()) {
            return false;
        }
        if (view.isForceDisableHandwriting()) {
            return false;
        }
        boolean isPasswordType = IViewStub.isAnyPasswordInputType(editorInfo.inputType);
        if (isPasswordType) {
            return false;
        }
        if (view.isAutoHandwritingEnabled()) {
            return true;
        }
        List<Class<? extends HandwritingGesture>> gestures = editorInfo.getSupportedHandwritingGestures();
        return !gestures.isEmpty();
    }

    /**
     * Invalidating this property key makes caches bound to it, including
     * mHandwritingEnabledPropertyInvalidatedCache, recompute on their next query.
     */
    public static void invalidateHandwritingEnabledStateCaches() {
        PropertyInvalidatedCache.invalidateCache(CACHE_KEY_HANDWRITING_ENABLED);
    }

    /**
     * Scale the areas and points of a handwriting gesture around the window's top/left.
     */
    private static void scaleGesture(HandwritingGesture gesture, int windowLeft, int windowTop, float scale) {
        // Areas go through scaleRectF and points through scalePointF, matching how each gesture
        // type stores its geometry. Any gesture type not listed here is left unchanged.
        if (gesture instanceof SelectGesture) {
            SelectGesture selectGesture = (SelectGesture) gesture;
            scaleRectF(selectGesture.getSelectionArea(), windowLeft, windowTop, scale);
        } else if (gesture instanceof SelectRangeGesture) {
            SelectRangeGesture selectRangeGesture = (SelectRangeGesture) gesture;
            scaleRectF(selectRangeGesture.getSelectionStartArea(), windowLeft, windowTop, scale);
            scaleRectF(selectRangeGesture.getSelectionEndArea(), windowLeft, windowTop, scale);
        } else if (gesture instanceof DeleteGesture) {
            DeleteGesture deleteGesture = (DeleteGesture) gesture;
            scaleRectF(deleteGesture.getDeletionArea(), windowLeft, windowTop, scale);
        } else if (gesture instanceof DeleteRangeGesture) {
            DeleteRangeGesture deleteRangeGesture = (DeleteRangeGesture) gesture;
            scaleRectF(deleteRangeGesture.getDeletionStartArea(), windowLeft, windowTop, scale);
            scaleRectF(deleteRangeGesture.getDeletionEndArea(), windowLeft, windowTop, scale);
        } else if (gesture instanceof JoinOrSplitGesture) {
            JoinOrSplitGesture joinOrSplitGesture = (JoinOrSplitGesture) gesture;
            scalePointF(joinOrSplitGesture.getJoinOrSplitPoint(), windowLeft, windowTop, scale);
        } else if (gesture instanceof RemoveSpaceGesture) {
            RemoveSpaceGesture removeSpaceGesture = (RemoveSpaceGesture) gesture;
            scalePointF(removeSpaceGesture.getStartPoint(), windowLeft, windowTop, scale);
            scalePointF(removeSpaceGesture.getEndPoint(), windowLeft, windowTop, scale);
        } else if (gesture instanceof InsertModeGesture) {
            InsertModeGesture insertModeGesture = (InsertModeGesture) gesture;
            scalePointF(insertModeGesture.getInsertionPoint(), windowLeft, windowTop, scale);
        } else if (gesture instanceof InsertGesture) {
            InsertGesture insertGesture = (InsertGesture) gesture;
            scalePointF(insertGesture.getInsertionPoint(), windowLeft, windowTop, scale);
        }
    }

    /**
     * Shifts to window-relative coordinates, scales, then shifts back, so the window's top-left
     * stays fixed. With left 100 and scale 2, a rect spanning x 110 to 120 becomes 120 to 140.
     */
    private static void scaleRectF(RectF rectF, int windowLeft, int windowTop, float scale) {
        rectF.offset(-windowLeft, -windowTop);
        rectF.scale(scale);
        rectF.offset(windowLeft, windowTop);
    }

    /**
     * Same origin-preserving transform as scaleRectF, applied to the x and y fields directly.
     */
    private static void scalePointF(PointF pointF, int windowLeft, int windowTop, float scale) {
        pointF.offset(-windowLeft, -windowTop);
        pointF.x *= scale;
        pointF.y *= scale;
        pointF.offset(windowLeft, windowTop);
    }

    /**
     * Get window info (left/top/scale), which is used for scaling handwriting events
     * when the window is not scaled to full-screen.
     */
    private static void getWindowInfo(View view, WindowInfo windowInfo) {
        // These identity defaults (scale 1 at 0,0) remain whenever a later step returns early, so
        // callers then skip scaling.
        windowInfo.windowScale = 1f;
        windowInfo.windowTop = 0;
        windowInfo.windowLeft = 0;
        if (!view.isAttachedToWindow()) {
            return;
        }
        Context context = view.getContext();
        Configuration configuration = context.getResources().getConfiguration();
        WindowConfiguration windowConfiguration = configuration.windowConfiguration;
        int windowingMode = windowConfiguration.getWindowingMode();
        // isFoScaled is consulted only in the non-freeform branch.
        boolean isFoScaled = windowConfiguration.extraWindowConfig.isFoScaled();
        if (windowingMode == WindowConfiguration.WINDOWING_MODE_FREEFORM) {
            // Update the window scale and top/left based on the FreeForm scale info.
            MiuiFreeFormManager.MiuiFreeFormStackInfo freeFormInfo = MiuiFreeFormManager.getFreeFormStackInfoByView(view);
            // A view with no freeform stack info keeps the identity defaults.
            if (freeFormInfo == null) {
                return;
            }
            windowInfo.windowLeft = freeFormInfo.bounds.left;
            windowInfo.windowTop = freeFormInfo.bounds.top;
            windowInfo.windowScale = freeFormInfo.freeFormScale;
        } else {
            // Outside freeform, the attached activity's embedding scale is used. A view with no
            // activity keeps the defaults.
            Activity activity = view.getAttachedActivity();
            if (activity == null) {
                return;
            }
            MiuiEmbeddingWindowStub.EmbeddingScaleParameter ecp = activity.getEmbeddingScaleParameter();
            // Neither embedding scaling nor isFoScaled applies, so the identity stays.
            if (ecp.scale == 1f && !isFoScaled) {
                return;
            }
            // With no embedding scale but isFoScaled set, the origin comes from the window
            // configuration bounds. The scale comes from ActivityThread, called with 1.0f.
            if (ecp.scale == 1f && isFoScaled) {
                windowInfo.windowLeft = windowConfiguration.getBounds().left;
                windowInfo.windowTop = windowConfiguration.getBounds().top;
                windowInfo.windowScale = ActivityThread.currentActivityThread().getFixedOrizationScale(configuration, 1.0f);
            } else {
                windowInfo.windowLeft = ecp.bounds.left;
                windowInfo.windowTop = ecp.bounds.top;
                windowInfo.windowScale = ecp.scale;
            }
        }
    }

    /**
     * Returns true when the view's disabled-gesture mask has the bit for this gesture's type: 0x1
     * select, 0x20 select range, 0x4 delete, 0x40 delete range, 0x10 join or split, 0x8 remove
     * space, 0x80 insert mode, 0x2 insert. For example, a mask of 0x24 blocks delete and select
     * range but lets select through.
     */
    public boolean needInterceptGesture(HandwritingGesture gesture, View view) {
        if (view == null) {
            return false;
        }
        int disabledGestures = view.getDisabledGestures();
        // A zero mask disables nothing, so every gesture passes without any type checks.
        if (disabledGestures == 0){
            return false;
        }
        boolean interceptGesture = false;
        if (gesture instanceof SelectGesture && (disabledGestures & 1) == 1){
            interceptGesture = true;
        } else if (gesture instanceof SelectRangeGesture && (disabledGestures & 0x20) == 0x20){
            interceptGesture = true;
        } else if (gesture instanceof DeleteGesture && (disabledGestures & 4) == 4){
            interceptGesture = true;
        } else if (gesture instanceof DeleteRangeGesture && (disabledGestures & 0x40) == 0x40){
            interceptGesture = true;
        } else if (gesture instanceof JoinOrSplitGesture && (disabledGestures & 0x10) == 0x10){
            interceptGesture = true;
        } else if (gesture instanceof RemoveSpaceGesture && (disabledGestures & 8) == 8){
            interceptGesture = true;
        } else if (gesture instanceof InsertModeGesture && (disabledGestures & 0x80) == 0x80){
            interceptGesture = true;
        } else if (gesture instanceof InsertGesture && (disabledGestures & 2) == 2){
            interceptGesture = true;
        }
        return interceptGesture;
    }

    /**
     * For some apps, their Ime host view usually fail to dispatch Ime height, when this
     * situation occurs, it may cause Ime window fail to be shown. Therefore, we add some
     * workarounds that try to dispatch Ime height as early as possible.
     * @param rootView host window, it should be a stable identifier
     * @param view IMF's served view, it may be detail view
     * @return whether we should attempt to dispatch Ime height
     */
    public boolean shouldDispatchImeHeight(ViewRootImpl rootView, View view) {
        // Without a title or a view no match can be made, so nothing is dispatched early.
        if (rootView == null || rootView.getTitle() == null || view == null) {
            return false;
        }
        // Match App & view
        boolean canDispatchEarlyWindow = false;
        boolean canDispatchEarlyView = false;
        // Matching is by substring, so any window title that contains a recorded entry counts. The
        // loops continue after a hit, which does not change the result.
        for (String recordActivity : sNeedToDispatchEarlyWindow) {
            if (rootView.getTitle().toString().contains(recordActivity)) {
                canDispatchEarlyWindow = true;
            }
        }
        for (String recordView : sNeedToDispatchEarlyView) {
            if (view.toString().contains(recordView)) {
                canDispatchEarlyView = true;
            }
        }
        // Both a recorded window and a recorded view must match.
        if (canDispatchEarlyWindow && canDispatchEarlyView) {
            // Only dispatch Ime height when the Ime is invisible, in case of unexpected Ime animation.
            final InsetsController ic = rootView.getInsetsController();
            if (ic == null) {
                return false;
            }
            Log.i(TAG, "Ime height will be dispatch early!");
            // True only when the IME inset type's bit is clear in the requested visible types.
            return (ic.getRequestedVisibleTypes() & WindowInsets.Type.ime()) == 0;
        }
        return false;
    }

    /**
     * Mutable holder for a window's left and top origin in pixels and its scale factor, filled by
     * getWindowInfo.
     */
    private static final class WindowInfo {
        int windowLeft;
        int windowTop;
        float windowScale;
    }
}
