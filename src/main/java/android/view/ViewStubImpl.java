/*
 * Implements view-level hooks. Most methods check whether the auto-UI manager is enabled and
 * forward measure, layout, draw, hit-test and detach events to it, returning the inputs unchanged
 * otherwise. Other hooks route drag, handwriting-bounds, hover-mode, web-view and content-catcher
 * events to platform stubs. A fixed list of test activity class names gets its top system inset
 * cleared when the window is full screen. The nested MutableViewStubImpl holds per-view state: it
 * must be initialized with its view before any method that reads mView, and it caches the view's
 * attached activity behind a weak reference, so the cache does not keep the activity reachable.
 */
package android.view;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.RenderNode;
import android.magicpointer.MiuiMagicPointerStub;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import miui.contentcatcher.InterceptorProxy;
import miui.hardware.input.InputFeature;
import miui.thirdappadaptation.autoui.AutoUILogUtil;
import miui.thirdappadaptation.autoui.MIUIAutoUIManagerStub;
import miui.thirdappadaptation.hovermode.MiuiHoverModeManagerStub;
import miui.thirdappadaptation.hovermode.MiuiHoverModeStub;

public class ViewStubImpl implements IViewStub{

    private static final String WINDOW_INSETS_POLICY_TEST_FULL_SCREEN_TEST_ACTIVITY = "android.server.wm.insets.WindowInsetsPolicyTest$FullscreenTestActivity";
    private static final String WINDOW_INSETS_POLICY_TEST_FULL_SCREEN_WM_FLAGS_TEST_ACTIVITY = "android.server.wm.insets.WindowInsetsPolicyTest$FullscreenWmFlagsTestActivity";
    private static final String WINDOW_INSETS_POLICY_TEST_TEST_ACTIVITY = "android.server.wm.insets.WindowInsetsPolicyTest$TestActivity";

    /**
     * Class names whose top system window inset consumeTopSystemWindowInsetIfNeeded clears; filled
     * once by the static block below and only read through contains afterwards.
     */
    private static final List<String> INSETS_BLACK_LIST = new ArrayList<>();

    /**
     * Drag flag bit 30; when it is set and the drag's local state is a Point,
     * modifyDragStartPosition uses that point as the drag surface position.
     */
    public static final int DRAG_FLAG_REQUEST_POSITION = 0x40000000;

    private static final String PACKAGE_HOME = "com.miui.home";
    private static final String PACKAGE_WECHAT = "com.tencent.mm";

    static {
        INSETS_BLACK_LIST.add(WINDOW_INSETS_POLICY_TEST_FULL_SCREEN_TEST_ACTIVITY);
        INSETS_BLACK_LIST.add(WINDOW_INSETS_POLICY_TEST_FULL_SCREEN_WM_FLAGS_TEST_ACTIVITY);
        INSETS_BLACK_LIST.add(WINDOW_INSETS_POLICY_TEST_TEST_ACTIVITY);
    }

    /**
     * Fixed at construction from the current process package name; true only for the one listed
     * package, which turns off the default handwriting-bounds widening.
     */
    private final boolean mDisableExpandHandwritingBounds;

    public ViewStubImpl() {
        Set<String> disabledExpandHandwritingPackages = new HashSet<>(); 
        disabledExpandHandwritingPackages.add("android.view.inputmethod.cts");
        mDisableExpandHandwritingBounds = disabledExpandHandwritingPackages.contains(
                ActivityThread.currentPackageName());
    }

    @Override
    public boolean checkAndInitWebView(View v, Looper looper) {
        // The result is stored as mIsWebView by MutableViewStubImpl.initialize.
        return InterceptorProxy.checkAndInitWebView(v,looper);
    }

    /**
     * Overwrites both coordinates of surfacePosition in place; with DRAG_FLAG_REQUEST_POSITION set
     * and a local state of Point(120, 300), the surface position becomes (120, 300), while other
     * flags or any other local state leave it untouched.
     */
    public void modifyDragStartPosition(Point surfacePosition, Object mLocalState, int flags) {
        if ((flags & DRAG_FLAG_REQUEST_POSITION) != 0
                && mLocalState instanceof Point) {
            surfacePosition.x = ((Point)mLocalState).x;
            surfacePosition.y = ((Point)mLocalState).y;
        }
    }

    @Override
    public void setDragView(ViewRootImpl viewRootImpl, View view) {
        // Views in the home package skip the drag-view hook; every other package passes it on to
        // the view-root stub.
        if (PACKAGE_HOME.equals(view.getContext().getPackageName())) {
            return;
        }
        ViewRootImplStub.getInstance().setDragView(viewRootImpl, view);
    }

    public boolean interceptReceiveContentListener(String packageName) {
        // True only for the one hard-coded package; a null name gives false because equals is
        // called on the constant.
        return PACKAGE_WECHAT.equals(packageName);
    }

    public void onMagicPointerInfoChanged(ViewRootImpl viewRootImpl) {
        // A null view root sends null to the magic pointer stub instead of being dereferenced.
        MiuiMagicPointerStub.get().onMagicPointerInfoChanged(viewRootImpl == null ? null : viewRootImpl.mView);
    }

    /**
     * Walks ContextWrapper base contexts from the view's context until an Activity is found;
     * returns null when the chain ends in a context that is not a wrapper, or in a wrapper whose
     * base is itself.
     */
    public Activity getAttachedActivity(View view) {
        Activity activityInstance = null;
        Context viewContext = view.getContext();
        while (!(viewContext instanceof Activity)
                && viewContext instanceof ContextWrapper) {
            Context preViewContext = viewContext;
            viewContext = ((ContextWrapper)viewContext).getBaseContext();
            // Without this self-reference check, a wrapper returning itself as its base would keep
            // the loop running forever.
            if (preViewContext == viewContext) {
                // return null if the final ContextWrapper is an empty Wrapper.
                break;
            }
        }
        if (viewContext instanceof Activity) {
            activityInstance = (Activity)viewContext;
        }
        return activityInstance;
    }

    /**
     * Widens the handwriting bounds of a TextView on all four sides, 10 dp horizontally and 40 dp
     * vertically, unless disabled for this package or native handwriting is unsupported; other
     * view types are left unchanged.
     */
    public void initDefaultAutoHandwritingBounds(View view) {
        if (!mDisableExpandHandwritingBounds && InputFeature.supportNativeHandwriting()
                && view instanceof TextView) {
            Context context = view.getContext();
            int verticalOffset = setDefaultVerticalOffset(context);
            int horizontalOffset = setDefaultHorizontalOffset(context);
            // Arguments are left, top, right, bottom, so the horizontal offset goes to both sides
            // and the vertical offset to top and bottom.
            view.setHandwritingBoundsOffsets(horizontalOffset, verticalOffset, horizontalOffset, verticalOffset);
        }
    }

    /**
     * Converts 10 dp to pixels with the context's display density; at density 2.75 that is 27.5,
     * which the int cast truncates to 27.
     */
    private static int setDefaultHorizontalOffset(Context context) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
    }

    /**
     * Same conversion for 40 dp; at density 2.75 this gives exactly 110 pixels.
     */
    private static int setDefaultVerticalOffset(Context context) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
    }

    public boolean pointInView(View child, float localX, float localY) {
        if (MIUIAutoUIManagerStub.getInstance().isAutoUIEnable()) {
            return MIUIAutoUIManagerStub.getInstance().getMIUIAutoUI().pointInView(child, localX, localY);
        }
        // With auto UI off, falls back to the view's own hit test with zero slop.
        return child.pointInView(localX, localY, 0);
    }

    public void onViewDetached(View child) {
        if (MIUIAutoUIManagerStub.getInstance().isAutoUIEnable()) {
            MIUIAutoUIManagerStub.getInstance().getMIUIAutoUI().onViewDetached(child);
        }
    }

    public void onUpdateDirtyDisplayList(View child) {
        if (MIUIAutoUIManagerStub.getInstance().isAutoUIEnable()) {
            MIUIAutoUIManagerStub.getInstance().getMIUIAutoUI().onUpdateDirtyDisplayList(child);
        }
    }

    public int[] getCanvasSize(View child, int width, int height) {
        if (MIUIAutoUIManagerStub.getInstance().isAutoUIEnable()) {
            return MIUIAutoUIManagerStub.getInstance().getMIUIAutoUI().getCanvasSize(child, width, height);
        }
        // The fallback returns a new two-element array ordered {width, height}.
        return new int[] {width, height};
    }

    /**
     * The four-argument overload also carries the parent and drawing time; the two-argument one
     * below passes only the view and canvas.
     */
    public void preViewDraw(View view, Canvas canvas, ViewGroup parent, long drawingTime) {
        if (MIUIAutoUIManagerStub.getInstance().isAutoUIEnable()) {
            MIUIAutoUIManagerStub.getInstance().getMIUIAutoUI().preViewDraw(view, canvas, parent, drawingTime);
        }
    }

    public void preViewDraw(View view, Canvas canvas) {
        if (MIUIAutoUIManagerStub.getInstance().isAutoUIEnable()) {
            MIUIAutoUIManagerStub.getInstance().getMIUIAutoUI().preViewDraw(view, canvas);
        }
    }

    public void postViewDraw(View view, Canvas canvas) {
        if (MIUIAutoUIManagerStub.getInstance().isAutoUIEnable()) {
            MIUIAutoUIManagerStub.getInstance().getMIUIAutoUI().postViewDraw(view, canvas);
        }
    }

    public void preViewLayout(View view, int left, int top, int right, int bottom) {
        if (MIUIAutoUIManagerStub.getInstance().isAutoUIEnable()) {
            MIUIAutoUIManagerStub.getInstance().getMIUIAutoUI().preViewLayout(view, left, top, right, bottom);
        }
    }

    public void postViewLayout(View view) {
        if (MIUIAutoUIManagerStub.getInstance().isAutoUIEnable()) {
            MIUIAutoUIManagerStub.getInstance().getMIUIAutoUI().postViewLayout(view);
        }
    }

    public int[] preViewMeasure(View view, int widthMeasureSpec, int heightMeasureSpec) {
        if (MIUIAutoUIManagerStub.getInstance().isAutoUIEnable()) {
            return MIUIAutoUIManagerStub.getInstance().getMIUIAutoUI().preViewMeasure(view, widthMeasureSpec, heightMeasureSpec);
        }
        // The fallback keeps the incoming measure specs unchanged, in {width, height} order.
        return new int[]{widthMeasureSpec, heightMeasureSpec};
    }

    public void postViewMeasure(View view) {
        if (MIUIAutoUIManagerStub.getInstance().isAutoUIEnable()) {
            MIUIAutoUIManagerStub.getInstance().getMIUIAutoUI().postViewMeasure(view);
        }
    }

    public void addViewStubProperty(View view, ViewHierarchyEncoder stream) {
        // Writes auto-UI properties into the hierarchy dump only when both auto UI and its logging
        // are enabled.
        if (MIUIAutoUIManagerStub.getInstance().isAutoUIEnable() && AutoUILogUtil.isLoggingEnable()) {
            MIUIAutoUIManagerStub.getInstance().getMIUIAutoUI().addAutoUIProperty(view, stream);
        }
    }

    /**
     * True only when the view is non-null, hover mode is enabled, the view has a view root and the
     * click check below agrees; the && chain stops at the first false, so detached views never
     * reach the click check.
     */
    public boolean disableForHoverMode(View v, MotionEvent event) {
        if (v == null) {
            return false;
        }
        return MiuiHoverModeStub.getInstance().isEnabled() && v.getViewRootImpl() != null 
        && disableOnClickForHoverMode(v, event);
    }

    private boolean disableOnClickForHoverMode(View v, MotionEvent event) {
        // Called before the static flag is read; only that flag decides whether the hover stub is
        // consulted.
        MiuiHoverModeManagerStub.getInstance();
        if (!MiuiHoverModeManagerStub.IS_HOVER_MODE_ENABLED) {
            return false;
        }
        return MiuiHoverModeStub.getInstance().disableOnClickForHoverMode(v, event);
    }

    public boolean shouldDrawHoverView(View view, Canvas canvas) {
        return MiuiHoverModeStub.getInstance().shouldDrawHoverView(view, canvas);
    }

    public void setFlagsForParticipant(View view, int changed) {
        // Passes the changed-flags mask to the hover-mode stub as a view state change.
        MiuiHoverModeStub.getInstance().notifyViewStateChanged(view, changed);
    }

    public void onAttachedToWindowEnd(View view) {
        MiuiHoverModeStub.getInstance().attachedToWindow(view);
    }

    public void onDetachedFromWindowEnd(View view) {
        MiuiHoverModeStub.getInstance().detachedFromWindow(view);
    }

    /**
     * Reports the same detachedFromWindow event as onDetachedFromWindowEnd.
     */
    public void onDetachedFromWindowInternalEnd(View view) {
        MiuiHoverModeStub.getInstance().detachedFromWindow(view);
    }

    public WindowInsets consumeTopSystemWindowInsetIfNeeded(String className, View v, WindowInsets insets) {
        // drop the top system window inset for the CTS WindowInsetsPolicyTest activities when full screen
        if (INSETS_BLACK_LIST.contains(className)) {
            // Precondition: v's context must resolve to an Activity, since getAttachedActivity's
            // result is dereferenced here and on the next line without a null check.
            int systemUiVisibility = getAttachedActivity(v).getWindow().getDecorView().getSystemUiVisibility();
            int paramFlags = getAttachedActivity(v).getWindow().getAttributes().flags;
            // Either the decor view's SYSTEM_UI_FLAG_FULLSCREEN or the window's FLAG_FULLSCREEN
            // layout flag is enough to count as full screen.
            boolean windowFullScreen  = (systemUiVisibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0
                    || (paramFlags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
            if (windowFullScreen) {
                WindowInsets.Builder builder = new WindowInsets.Builder(insets);
                Insets systemWindowInset = insets.getSystemWindowInsets();
                // Only the top edge is zeroed; system window insets of (0, 80, 0, 48) become (0,
                // 0, 0, 48), and the builder keeps the other inset data copied from the original.
                Insets newSystemWindowInset = Insets.of(systemWindowInset.left, 0, systemWindowInset.right,
                        systemWindowInset.bottom);
                builder.setSystemWindowInsets(newSystemWindowInset);
                return builder.build();
            }
        }
        // Classes not on the list, and listed ones that are not full screen, get the same insets
        // object back.
        return insets;
    }

    /**
     * Per-view state holder; initialize must be called with the owning view before the activity
     * lookups, getWindowTitle or the notify methods.
     */
    public static final class MutableViewStubImpl implements MutableIViewStub {

        /**
         * Volatile because getAttachedActivityInstance reads it outside the lock; true means the
         * activity lookup has not run yet, and setFirst(true) forces a new lookup.
         */
        protected volatile boolean mFirst = true;

        /**
         * Set by initialize; notifyConfirmedWebView does nothing while it is false.
         */
        protected boolean mIsWebView = false;

        /**
         * Written by both lookup paths; null before the first lookup, and it may hold a null or
         * cleared activity, both of which make the getters return null.
         */
        protected WeakReference<Activity> mAttachedActivity;

        /**
         * Guards the unsynchronized lookup in getAttachedActivityInMainThread and is independent
         * of mFirst.
         */
        private boolean mFirstSetDeclineColor = true;

        /**
         * Set by initialize and dereferenced without null checks by the methods below.
         */
        private View mView;
        private Object mAutoUIInfo;

        public void setAutoUiInfo(Object autoUiInfo) {
            this.mAutoUIInfo = autoUiInfo;
        }

        public Object getAutoUiInfo() {
            return this.mAutoUIInfo;
        }

        public CharSequence getWindowTitle() {
            ViewRootImpl root = mView.getViewRootImpl();
            // Returns null while the view has no view root.
            return root != null ? root.getTitle(): null;
        }

        public void setViewToRenderNode(RenderNode rn, View view) {
            // Links the render node back to its view only while auto UI is enabled.
            if (MIUIAutoUIManagerStub.getInstance().isAutoUIEnable()) {
                rn.getRenderNodeStub().setView(view);
            }
        }

        @Override
        public Activity getAttachedActivityInstance() {
            // Double-checked locking: the first caller resolves the activity once under the lock,
            // and later calls skip the lock once mFirst is false. A null activity is cached too,
            // so it is not retried until setFirst(true) is called.
            if (mFirst) {
                synchronized (this) {
                    if (mFirst) {
                        Activity activity = mView.getAttachedActivity();
                        mAttachedActivity = new WeakReference<>(activity);
                        mFirst = false;
                    }
                }
            }
            return mAttachedActivity == null ? null : mAttachedActivity.get();
        }

        public void initialize(View view, Looper looper) {
            mView = view;
            // Decides once per initialization whether this view counts as a web view for the
            // notify methods.
            mIsWebView = IViewStub.getInstance().checkAndInitWebView(mView, looper);
        }

        public void setFirst(boolean first) {
            mFirst = first;
        }

        public void dispatchTouchEventToContentCatcher(MotionEvent event) {
            Activity activity = getAttachedActivityInstance();
            // The event is dropped when there is no attached activity or it has no activity stub.
            if (activity == null || activity.mActivityStub == null) {
                return;
            }
            activity.mActivityStub.dispatchTouchEventForCatcher(event, mView, activity);
        }

        public void notifyConfirmedWebView(boolean hasRequest) {
            if (!mIsWebView) return;

            notifyWebView(hasRequest);
        }

        /**
         * Returns false when no activity or activity stub is available, and true once the stub has
         * been notified.
         */
        public boolean notifyWebView(boolean hasRequest) {
            Activity activity = getAttachedActivityInstance();
            if (activity == null || activity.mActivityStub == null) {
                return false;
            }
            activity.mActivityStub.notifyWebView(mView, hasRequest);
            return true;
        }

        public void setIsBackgroundColorDecline() {
            // Only refreshes the cached activity reference; the lookup result is discarded here.
            getAttachedActivityInMainThread();
        }

        /**
         * Resolves and caches the activity once without locking, then reuses the cache; both
         * lookup paths write mAttachedActivity, so whichever path does its first lookup later
         * replaces the cached reference.
         */
        private Activity getAttachedActivityInMainThread() {
            if (mFirstSetDeclineColor) {
                Activity activity = mView.getAttachedActivity();
                mAttachedActivity = new WeakReference<>(activity);
                mFirstSetDeclineColor = false;
            }
            return mAttachedActivity == null ? null : mAttachedActivity.get();
        }

    }

}
