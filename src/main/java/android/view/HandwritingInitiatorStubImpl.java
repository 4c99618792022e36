/*
 * Extends the platform handwriting initiator with per-activity rules taken from a handwriting page
 * config. When the initiator finds no candidate under a stylus point,
 * getBestCandidateViewAfterExpand checks sibling or cousin views named by expand rules. It picks
 * the handwritable view whose expand view was hit and whose own area lies nearest the point.
 * onViewAttachedToWindow applies the enable, disabled-gesture and undo/redo rules to each attached
 * view. Both paths go through ensureConfigInitialized, which caches one config keyed by activity
 * class name, and match views by id resource name and simple class name, where "*" matches
 * anything.
 */
package android.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.TextUtils;
import android.util.Slog;
import android.view.inputmethod.InputMethodManagerStub;

import com.android.internal.policy.DecorView;
import com.android.internal.policy.DecorViewStub;
import com.android.internal.policy.PhoneWindow;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import miui.hardware.input.InputFeature;
import miui.hardware.input.handwriting.MiuiHandwritingManager;
import miui.hardware.input.handwriting.config.HandwritingDisabledGestureConfig;
import miui.hardware.input.handwriting.config.HandwritingDisabledUndoRedoConfig;
import miui.hardware.input.handwriting.config.HandwritingEnabledViewConfig;
import miui.hardware.input.handwriting.config.HandwritingExpandViewConfig;
import miui.hardware.input.handwriting.config.HandwritingExpandViewInfo;
import miui.hardware.input.handwriting.config.HandwritingPageConfig;

public class HandwritingInitiatorStubImpl extends HandwritingInitiatorStub {
    private static final String TAG = "MiuiHandwritingConfig";

    /**
     * Set by init and used to refresh handwriting areas; init must run before a view attaches that
     * matches a rule disabling auto handwriting.
     */
    private HandwritingInitiator mHandwritingInitiator;

    /**
     * Loaded from the activity of the view being handled, and reused while later views belong to
     * the same activity.
     */
    private HandwritingPageConfig mHandwritingPageConfig;

    // Activity name that mHandwritingPageConfig was loaded for.
    private String mHandwritingPageConfigActivityName;

    // temporary objects reused by isInHandwritingAreaMiui; relies on it being called on the ui thread.
    private final RectF mTempRectF = new RectF();
    private final Region mTempRegion = new Region();
    private final Matrix mTempMatrix = new Matrix();


    // Based on configuration, return the real view suitable for handwriting.
    @Override
    View getBestCandidateViewAfterExpand(View candidate, float x, float y, boolean isHovered, List<HandwritingInitiator.HandwritableViewInfo> handwritableViewInfos) {
        // A candidate found by the initiator always wins. The expand search runs only when it
        // found none and the device supports native handwriting.
        if (candidate != null) {
            return candidate;
        }

        if (!InputFeature.supportNativeHandwriting()) {
            return null;
        }

        // Tracks the nearest qualifying view; on a tie the earlier view is kept because the
        // comparison below is strict.
        View bestCandidateAfterExpand = null;
        float candidateDistance = Float.MAX_VALUE;

        for (HandwritingInitiator.HandwritableViewInfo info : handwritableViewInfos) {
            View candidateView = info.getView();
            List<View> expandViewList = getExpandViewList(candidateView);
            if (expandViewList.isEmpty()) {
                continue;
            }

            boolean isInExpandHandwritingArea = false;
            Rect newExtraHandwritingArea = new Rect();
            for (View expView : expandViewList) {
                // A handwritable view qualifies when the point hits one of its expand views'
                // areas, grown by the candidate's own handwriting offsets and limited to the part
                // its parent reports as hittable, and the candidate may trigger handwriting.
                if (HandwritingInitiator.getViewHandwritingArea(expView, newExtraHandwritingArea)
                        && isInHandwritingAreaMiui(newExtraHandwritingArea, x, y, candidateView, isHovered, expView)
                        && HandwritingInitiator.shouldTriggerHandwritingOrShowUnavailableMessageForView(candidateView)) {
                    isInExpandHandwritingArea = true;
                    // After a hit, the distance is measured to the candidate's own handwriting
                    // area, not to the expand view that was hit.
                    newExtraHandwritingArea = info.getHandwritingArea();
                    break;
                }
            }

            if (!isInExpandHandwritingArea) {
                continue;
            }

            float newDistance = HandwritingInitiator.distance(newExtraHandwritingArea, x, y);
            // A zero distance means the point lies inside the candidate's own area, so no nearer
            // view can exist and the search stops.
            if (newDistance == 0) {
                return candidateView;
            }

            // For example, qualifying views at distances 12, 5 and 8 leave the second one chosen.
            if (newDistance < candidateDistance) {
                candidateDistance = newDistance;
                bestCandidateAfterExpand = candidateView;
            }
        }

        return bestCandidateAfterExpand;
    }

    /**
     * For each expand rule matching the candidate, collects at most one view: the first child
     * matching the rule's target under the ancestor reached by climbing getLevel() steps above the
     * candidate's parent.
     */
    private List<View> getExpandViewList(View candidateView) {
        if (candidateView == null) {
            return Collections.emptyList();
        }
        List<View> rtList = new ArrayList<>();
        // Loads the config of the candidate's activity, which may replace the cached one.
        ensureConfigInitialized(candidateView);
        Set<HandwritingExpandViewConfig> expViewConfigs = mHandwritingPageConfig.getExpandConfigs();
        if (expViewConfigs.isEmpty()) {
            return rtList;
        }

        for (HandwritingExpandViewConfig expViewConfig : expViewConfigs) {
            if (!matchView(expViewConfig, candidateView)) continue;
            Set<HandwritingExpandViewInfo> expandViewInfos = expViewConfig.getExpandViewConfigs();
            for (HandwritingExpandViewInfo expandViewInfo: expandViewInfos) {
                //find brother view of candidate view
                ViewParent parent = candidateView.getParent();
                if (parent == null) continue;
                // Level 0 searches the parent's children, that is the candidate's siblings, and
                // level 1 the grandparent's children. Climbing past the root leaves parent null,
                // which fails the instanceof check and skips the rule.
                for (int i = 0; i < expandViewInfo.getLevel(); i++) {
                    parent = parent.getParent();
                    if (parent == null) break;
                }
                if (parent instanceof ViewGroup) {
                    ViewGroup groupView = (ViewGroup)parent;
                    for (int i = 0; i < groupView.getChildCount(); i++) {
                        View brotherView = groupView.getChildAt(i);
                        // The first matching child is taken, and the candidate itself can match if
                        // the rule's id and class name allow it.
                        if (matchView(expandViewInfo, brotherView)) {
                            rtList.add(brotherView);
                            break;
                        }
                    }
                }
            }
        }
        return rtList;
    }

    void init(HandwritingInitiator handwritingInitiator) {
        mHandwritingInitiator = handwritingInitiator;
    }

    /**
     * The config is fetched for the view's activity. Later views reuse it while they belong to the
     * same activity; a view of another activity loads that activity's config.
     */
    private void ensureConfigInitialized(View view) {
        // Views whose context chain holds no activity get the name "", so they share one cached
        // config under that name.
        String activityName = getActivityName(view);
        if (mHandwritingPageConfig == null
                || !TextUtils.equals(activityName, mHandwritingPageConfigActivityName)) {
            mHandwritingPageConfig = MiuiHandwritingManager.getInstance().getPageConfig(activityName);
            mHandwritingPageConfigActivityName = activityName;
        }
    }

    /**
     * Returns true only when the point, with the candidate's offsets, lies inside rect and
     * overlaps the hittable region of extraHandwritingView. A view with no parent counts as hit
     * once the rectangle test passes.
     */
    private boolean isInHandwritingAreaMiui(Rect rect, float x, float y, View candidateView, boolean isStylusHover, View extraHandwritingView) {
        if (rect == null) {
            return false;
        }
        if (!HandwritingInitiator.contains(rect, x, y,
                candidateView.getHandwritingBoundsOffsetLeft(),
                candidateView.getHandwritingBoundsOffsetTop(),
                candidateView.getHandwritingBoundsOffsetRight(),
                candidateView.getHandwritingBoundsOffsetBottom())) {
            return false;
        }

        ViewParent parent = extraHandwritingView.getParent();
        if (parent == null) {
            return true;
        }
        final Region point = mTempRegion;
        // Starts from the whole view in its own coordinates. getChildLocalHitRegion narrows the
        // region and fills parentMatrix, and a false result means no hit.
        point.set(0, 0, extraHandwritingView.getWidth(), extraHandwritingView.getHeight());
        final Matrix parentMatrix = mTempMatrix;
        parentMatrix.reset();
        if (!parent.getChildLocalHitRegion(extraHandwritingView, point, parentMatrix, isStylusHover)) {
            return false;
        }

        // the resulting point region may be empty, but it's rect may not, so need the matrix.
        // use rectF to avoid the boundary precision issue that may be caused by Rect.
        float left = x - candidateView.getHandwritingBoundsOffsetRight();
        float top = y - candidateView.getHandwritingBoundsOffsetBottom();
        float right = Math.max(x + candidateView.getHandwritingBoundsOffsetLeft(), left + 1);
        float bottom = Math.max(y + candidateView.getHandwritingBoundsOffsetTop(), top + 1);
        final RectF rectF = mTempRectF;
        rectF.set(left, top, right, bottom);
        parentMatrix.mapRect(rectF);
        // With INTERSECT, point is left holding the overlap, and the call returns true only when
        // that overlap is non-empty.
        return point.op(Math.round(rectF.left), Math.round(rectF.top),
                Math.round(rectF.right), Math.round(rectF.bottom), Region.Op.INTERSECT);
    }

    /**
     * Applies every matching rule from the view's activity config on each attach; when several
     * enabled rules match, the last one iterated decides.
     */
    void onViewAttachedToWindow(View view) {
        if (!InputFeature.supportNativeHandwriting()) {
            return;
        }

        ensureConfigInitialized(view);
        Set<HandwritingEnabledViewConfig> enabledConfigs = mHandwritingPageConfig.getEnabledConfigs();
        for (HandwritingEnabledViewConfig enabledConfig : enabledConfigs) {
            if (matchView(enabledConfig, view)) {
                boolean autoHandwritingEnabled = enabledConfig.isAutoHandwritingEnabled();
                view.setAutoHandwritingEnabled(autoHandwritingEnabled);
                // Force-disable is always the opposite of the auto flag, so a rule either turns
                // handwriting fully on or blocks it.
                view.setForceDisableHandwriting(!autoHandwritingEnabled);
                if (!autoHandwritingEnabled) {
                    // refresh the handwriting areas for this view
                    mHandwritingInitiator.updateHandwritingAreasForView(view);
                }
            }
        }

        Set<HandwritingDisabledGestureConfig> disabledGestureConfigs = mHandwritingPageConfig.getDisabledGestureConfigs();
        for (HandwritingDisabledGestureConfig disabledGestureConfig : disabledGestureConfigs) {
            if (matchView(disabledGestureConfig, view)) {
                view.setDisabledGestures(disabledGestureConfig.getDisabledGestures());
            }
        }

        Set<HandwritingDisabledUndoRedoConfig> disabledUndoRedoConfigs = mHandwritingPageConfig.getDisabledUndoRedoConfigs();
        for (HandwritingDisabledUndoRedoConfig disabledUndoRedoConfig : disabledUndoRedoConfigs) {
            if (matchView(disabledUndoRedoConfig, view)) {
                // Undo/redo is only ever turned off here; no rule turns it back on.
                view.setDisableUndoRedo(true);
            }
        }
    }

    boolean isHandwritingEnabled() {
        return InputMethodManagerStub.getInstance().isHandwritingEnabled();
    }

    /**
     * Each overload needs both the rule's id and its class name to match the view.
     */
    private static boolean matchView(HandwritingEnabledViewConfig enabledViewConfig, View view) {
        return matchId(view, enabledViewConfig.getId()) && matchClassName(view, enabledViewConfig.getClassName());
    }

    private static boolean matchView(HandwritingExpandViewConfig expViewConfig, View view) {
        return matchId(view, expViewConfig.getId()) && matchClassName(view, expViewConfig.getClassName());
    }

    private static boolean matchView(HandwritingExpandViewInfo expViewConfig, View view) {
        return matchId(view, expViewConfig.getId()) && matchClassName(view, expViewConfig.getClassName());
    }

    private static boolean matchView(HandwritingDisabledGestureConfig disabledGestureConfig, View view) {
        return matchId(view, disabledGestureConfig.getId()) && matchClassName(view, disabledGestureConfig.getClassName());
    }

    private static boolean matchView(HandwritingDisabledUndoRedoConfig disabledUndoRedoConfig, View view) {
        return matchId(view, disabledUndoRedoConfig.getId()) && matchClassName(view, disabledUndoRedoConfig.getClassName());
    }

    /**
     * Compares the simple class name, so the package is ignored and a subclass does not match its
     * parent's name.
     */
    private static boolean matchClassName(View view, String className) {
        if ("*".equals(className)) {
            return true;
        }
        return TextUtils.equals(view.getClass().getSimpleName(), className);
    }

    private static boolean matchId(View view, String id) {
        if ("*".equals(id)) {
            return true;
        }
        return TextUtils.equals(getIdResourceName(view), id);
    }

    private static String getIdResourceName(View view) {
        // Resolves the view's id against its own context and compares it as text.
        return ViewDebug.resolveId(view.getContext(), view.getId()).toString();
    }


    /**
     * Returns the fully qualified class name of the nearest activity found by unwrapping the
     * view's context, or "" when there is none or the chain loops.
     */
    private static String getActivityName(View view) {
        Context context = view.getContext();
        if (view instanceof DecorView) {
            // DecorView use its window to check the wrapped activity context
            try {
                // For a DecorView, the window's context is read through reflection on the private
                // mWindow field. On any failure it logs and falls back to the view's own context.
                Field mWindowField = DecorView.class.getDeclaredField("mWindow");
                mWindowField.setAccessible(true);
                android.view.Window window = (android.view.Window)mWindowField.get(view);
                context = DecorViewStub.getInstance().getWindowContext((PhoneWindow) window);
            } catch (Exception e) {
                Slog.i("MiuiHandwritingConfig", e.getMessage(), e);
            }
        }
        // Remembers each wrapper seen, so a chain of base contexts that loops back returns ""
        // instead of spinning forever.
        HashSet<Context> visited = new HashSet<>();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return ((Activity)context).getClass().getName();
            } else if (visited.contains(context)) {
                Slog.i(TAG, "cycle when get activity name for " + context);
                return "";
            } else {
                visited.add(context);
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return "";
    }
}
