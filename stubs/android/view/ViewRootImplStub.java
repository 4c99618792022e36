/*
 * Declares view-root hooks as an abstract class in which every method has a body, so a subclass
 * overrides only the hooks it needs. Callbacks do nothing by default, boolean queries give false,
 * numeric ones 0, and object results null. getInstance looks up the registered subclass.
 * DEBUG_SCROLL_FROM_LETTERBOX is a compile-time false constant, so any branch guarded by it is
 * skipped.
 */
package android.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BLASTBufferQueue;
import android.graphics.Rect;
import android.util.MergedConfiguration;
import android.view.animation.Interpolator;
import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host framework's stub ViewRootImplStub (part of the vendor's modified framework,
 * which can't be had): only the members that the impls in this project implement or call. A default
 * body is what the host does when no impl is registered.
 */
public abstract class ViewRootImplStub {
    public static ViewRootImplStub getInstance() { return com.miui.base.MiuiStubRegistry.get(ViewRootImplStub.class); }
    public static final boolean DEBUG_SCROLL_FROM_LETTERBOX = false;
    public void addDragView(Activity activity) {}
    public void destroySurface(ViewRootImpl rootImpl) {}
    public void dispatchDimToChild(View view, boolean parentNeedDim, float parentDimRatio) {}
    public void dispatchKeyEventToContentCatcher(KeyEvent event, View view) {}
    public void doDie(ViewRootImpl rootImpl) {}
    public void drawForParticipant(ViewRootImpl rootImpl) {}
    public void dumpGfxInfo(PrintWriter pw, FileDescriptor fd, String[] args, ViewRootImpl.ViewRootHandler mHandler, String mTag, BLASTBufferQueue mBlastBufferQueue) {}
    public void dumpViewHierarchy(String prefix, PrintWriter writer, View view) {}
    public boolean enableFirstFrameSpeedUp(Context context) { return false; }
    public long getImeAnimationDuration(boolean show) { return 0; }
    public Interpolator getImeAnimationInterpolator(boolean show) { return null; }
    public int getImeAnimationVersion() { return 0; }
    public String getPassWindowBlurFilterData(Context context) { return null; }
    public int getStatusForScrollingFromLetterbox(View view, Context context) { return 0; }
    public Map<ViewRootImpl, List<WeakReference<View>>> getViewRootImplMap() { return null; }
    public boolean initScreenAntiBurn(Context context, Rect windowBounds) { return false; }
    public boolean isEnableTrimRenderNode(Context context) { return false; }
    public boolean isMiuiLayoutInCutoutAlways(WindowManager.LayoutParams wparams) { return false; }
    public boolean isNeedUpdateConfig(WindowManager.LayoutParams mAttributes) { return false; }
    public boolean isNotNeedSetFocusKey(KeyEvent event) { return false; }
    public boolean isPerformConfigurationUpdate(ViewRootImpl view) { return false; }
    public boolean isSupportDragAndDrop(ViewRootImpl viewRootImpl) { return false; }
    public void notifyConfigurationChanged(MergedConfiguration mergedConfiguration, View view, SurfaceControl sc) {}
    public void notifyContentChangeToContentCatcher(View view) {}
    public void pokeDrawLockIfNeeded(String packageName, Context context) {}
    public void processPointerEvent(View mView, MotionEvent event) {}
    public void processRawInputEventForParticipant(ViewRootImpl rootImpl, InputEvent event) {}
    public void removeDragView(ViewRootImpl viewRootImpl, Activity activity) {}
    public void reportInputEventStatus(String packageName) {}
    public void setDragView(ViewRootImpl viewRootImpl, View view) {}
    public void setScreenAntiBurn(View view, String viewName, boolean parentNeedDim, float parentDimRatio) {}
    public void setViewDim(View view, boolean parentNeedDim, float parentDimRatio) {}
    public void setViewForParticipant(ViewRootImpl rootImpl) {}
    public boolean shouldDispatchConfigChanged(WindowManager.LayoutParams mAttributes) { return false; }
    public ValueAnimator startImeFolmeAnimation(WindowInsetsAnimationController controller, InsetsController.InternalAnimationControlListener listener, final Interpolator alphaInterpolator, final boolean show, final int ANIMATION_TYPE_SHOW, final int ANIMATION_TYPE_HIDE, int requestedTypes) { return null; }
    public void trackInputEventOnViewInvisible(final String mTag, View view, InputEvent event) {}
    public void updateBlastSurfaceIfNeededEnd(ViewRootImpl rootImpl, int width, int height) {}
    public void updateBlastSurfaceIfNeededForParticipant(ViewRootImpl rootImpl, int width, int height) {}
    public void updateConfigurationEnd(ViewRootImpl rootImpl, Configuration config) {}

    interface MutableViewRootImplStub {
    }
}
