/*
 * Tracks the media views attached to each window and decides when a window should be maximized for
 * a view that looks like fullscreen video or a game. onAttachedToWindow creates or reuses a
 * WindowInfoState keyed by the window token and adds a MediaViewInfoState for the view. A shared
 * layout listener posts each new view frame to the thread's ActivityThread handler, which records
 * the decor size and runs handleLayoutChange. updateRequestedVisibleTypes re-runs the decision
 * when status or navigation bar visibility changes. Results go to the window session as a target
 * frame, or an empty frame to restore, and winExpMaximize mirrors the last one sent.
 */
package android.view;

import android.app.ActivityThread;
import android.graphics.Rect;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.ArrayMap;
import android.view.WindowInsets.Type.InsetsType;

import com.android.internal.policy.DecorView;
import com.xiaomi.freeform.MiuiFreeformStub;

import java.util.Map;
import java.util.Optional;

public class MediaViewStateChangeHandlerImpl implements MediaViewStateChangeHandlerStub {
    public MediaViewStateChangeHandlerImpl() {
    }

    public static final String TAG = "MediaViewStateChangeHandlerImpl";
    public static final boolean DEBUG = false;
    /**
     * Initialized at class load from MiuiFreeformStub's isTablet(); every public entry point
     * except handleMediaViewLayoutChanged returns early when it is false.
     */
    public static  boolean mIsEnabled = MiuiFreeformStub.getInstance().isTablet();
    /**
     * Each thread's first get() captures the current ActivityThread handler. Posting to it makes
     * the layout work run after the layout callback returns, not inside it.
     */
    public static ThreadLocal<Handler> mHandler = ThreadLocal.withInitial(() -> ActivityThread.currentActivityThread().getHandler());

    /**
     * One entry per window token. It is created by onAttachedToWindow and removed by
     * onDetachedFromWindow once the window holds no media views.
     */
    private Map<IBinder, WindowInfoState> mWindowInfoStateMap = new ArrayMap<>();
    /**
     * Per-window record holding the decor size, the last requested inset visibility and the media
     * views in that window, keyed by the string from generateToken.
     */
    public static class WindowInfoState {
        IBinder windowToken;
        IWindow window;
        Rect winFrame;
        /**
         * Stays at the default until onAttachedToWindow copies the insets controller's value.
         */
        int requestedVisibleTypes = WindowInsets.Type.defaultVisible();
        ArrayMap<String, MediaViewInfoState> mediaViewInfoMap = new ArrayMap<>();
        /**
         * Set only by notifyMediaViewChanges: true after a non-empty frame was sent, false after
         * an empty or null one.
         */
        boolean winExpMaximize;

        WindowInfoState(IBinder windowToken, IWindow window) {
            this.windowToken = windowToken;
            this.window = window;
            // Empty until recordWinFrame runs. updateRequestedVisibleTypes treats an empty frame
            // as "not yet measured" and only stores the new types.
            winFrame  = new Rect();
        }

        void setRequestedVisibleTypes(@InsetsType int requestedVisibleTypes) {
            this.requestedVisibleTypes = requestedVisibleTypes;
        }
        /**
         * True if any bit of types is requested visible. Because systemBars covers both bars,
         * sysBarVisible is true when either one is visible.
         */
        boolean isRequestedVisible(@InsetsType int types) {
            return (requestedVisibleTypes & types) != 0;
        }

        boolean statusBarVisible() {
            return isRequestedVisible(WindowInsets.Type.statusBars());
        }
        boolean naviBarVisible() {
            return isRequestedVisible(WindowInsets.Type.navigationBars());
        }
        boolean sysBarVisible() {
            return isRequestedVisible(WindowInsets.Type.systemBars());
        }
        /**
         * Only the status and navigation bar bits count. A value that differs only in other inset
         * bits, such as the IME, returns false.
         */
        boolean requestedVisibleTypesDiff(@InsetsType int requestedVisibleTypes) {
            if (requestedVisibleTypes != this.requestedVisibleTypes) {
                if (statusBarVisible() != ((requestedVisibleTypes & WindowInsets.Type.statusBars()) != 0)
                || naviBarVisible() != ((requestedVisibleTypes & WindowInsets.Type.navigationBars()) != 0)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Both lookup helpers return null when the token is absent instead of throwing.
         */
        MediaViewInfoState findMediaViewInfoState(String viewToken) {
            if (mediaViewInfoMap.containsKey(viewToken)) {
                return mediaViewInfoMap.get(viewToken);
            }
            return null;
        }

        MediaViewInfoState removeMediaViewInfoState(String viewToken) {
            if (mediaViewInfoMap.containsKey(viewToken)) {
                return mediaViewInfoMap.remove(viewToken);
            }
            return null;
        }

        void addMediaViewInfoState(String token, MediaViewInfoState infoState) {
            mediaViewInfoMap.put(token, infoState);
        }

        boolean isEmpty() {
            return mediaViewInfoMap.isEmpty();
        }


        /**
         * Stores the decor's measured size anchored at 0,0. Media view frames are compared against
         * this rect for size and centering.
         */
        void recordWinFrame(DecorView decorView) {
            winFrame.set(0, 0, decorView.getMeasuredWidth(), decorView.getMeasuredHeight());
        }

        /**
         * When the window is maximized, hiding both bars only stores the types, and if no view
         * still expects maximize the window is restored. Otherwise each view's expectMaximize is
         * rebuilt from the layoutCentered and nearlyFullscreen flags cached by the last
         * handleLayoutChange, ignoring bar state. A notification goes out only for a changed view
         * that no other view competes with. The new types are stored last in every path.
         */
        void handleRQVisibleTypesChange(@InsetsType int requestedVisibleTypes) {
            boolean pendingStatusBarVisible = (requestedVisibleTypes & WindowInsets.Type.statusBars()) != 0;
            boolean pendingNaviBarVisible = (requestedVisibleTypes & WindowInsets.Type.navigationBars()) != 0;
            // True only when both the status bar and the navigation bar are requested hidden.
            boolean pendingSystemBarHide = !pendingStatusBarVisible && !pendingNaviBarVisible;
            boolean needToUpdate = false;
            Rect destinationFrame = new Rect();
            String destinationToken = "";

            if (winExpMaximize) {
                //If system bar hidden, keep win state
                if (pendingSystemBarHide) {
                    setRequestedVisibleTypes(requestedVisibleTypes);
                    return;
                }
                //if no view in win expects maximize, reset the window
                if (!hasViewExpectMaximize(null)) {
                    notifyMediaViewChanges(destinationToken, destinationFrame);
                    setRequestedVisibleTypes(requestedVisibleTypes);
                    return;
                }
            }

            // If several views qualify in one pass, the later one overwrites destinationToken and
            // destinationFrame, so only the last qualifying view is notified.
            for (int i = 0; i < mediaViewInfoMap.size(); i++) {
                MediaViewInfoState infoState = mediaViewInfoMap.valueAt(i);
                boolean tmpExpectMaximize = infoState.layoutCentered || infoState.nearlyFullscreen;
                if (infoState.expectMaximize != tmpExpectMaximize) {
                    infoState.expectMaximize = tmpExpectMaximize;
                    // hasViewExpectMaximize skips this view itself, so the notification fires only
                    // when no other view holds or wants maximize. Flags already updated earlier in
                    // this loop count as well.
                    if (!hasViewExpectMaximize(infoState)) {
                        needToUpdate = true;
                        destinationToken = infoState.viewToken;
                        // An empty Rect means restore; the view's frame means maximize to it.
                        destinationFrame.set(tmpExpectMaximize ? infoState.frame : new Rect());
                    }
                }
            }

            if (needToUpdate) {
                notifyMediaViewChanges(destinationToken, destinationFrame);
            }

            setRequestedVisibleTypes(requestedVisibleTypes);
        }

        /**
         * Classifies one view and may notify. Example: window 0,0,2000,1200 is landscape, and view
         * 0,100,1900,1100 is 1900 wide, which is more than 1800, so it fills horizontally and
         * counts as centered. For a view not yet expecting maximize, it becomes a fullscreen
         * candidate only when both bars are hidden. The window is then notified with this frame if
         * winExpMaximize is false and no other view expects maximize.
         */
        void handleLayoutChange(MediaViewInfoState infoState) {
            Rect viewLayout = infoState.frame;

            boolean nearlyFullscreen = isNearlyFullscreen(winFrame, viewLayout);
            boolean statusBarHide = !statusBarVisible();
            boolean naviBarBarHide = !naviBarVisible();
            // Within 2 px of the window size with both bars hidden counts as a game-like UI,
            // whatever the centering.
            boolean maybeGameUI = nearlyFullscreen && statusBarHide && naviBarBarHide;
            boolean maybeFullscreenVideoUI = false;
            boolean isCenteredLayout = false;
            boolean needToUpdate = false;
            String destinationToken = "";
            Rect destinationFrame = new Rect();

            // A view larger than the window in either dimension returns before any flag is
            // updated, so its previous layoutCentered, nearlyFullscreen and expectMaximize remain.
            if (viewLayout.width() > winFrame.width() || viewLayout.height() > winFrame.height()) {
                return;
            }
            int[] decorViewMiddle = getWinMiddleLocation(winFrame);
            int[] viewMiddle = getViewMiddleLocation(infoState.frame);
            // The view's vertical center must lie within 10 px of the window's. For example,
            // window height 2400 has center 1200, so a view from 780 to 1380 (center 1080) fails.
            boolean isVerticallyCentered = Math.abs(viewMiddle[1] - decorViewMiddle[1]) <= 10;
            boolean fillHorizontal = fillHorizontalLayout(winFrame, viewLayout);
            boolean systemBarRequestHide = statusBarHide && naviBarBarHide;
            boolean isVerticalLayout = isVerticalLayout(winFrame);

            // In landscape, filling the width is enough to count as centered; in portrait it also
            // needs vertical centering. A landscape view that no longer fills the width keeps
            // "centered" only if it already expected maximize and both bars are still hidden.
            if (fillHorizontal) {
                isCenteredLayout = !isVerticalLayout? true : isVerticallyCentered;
            } else if (infoState.expectMaximize && !isVerticalLayout){
                isCenteredLayout = systemBarRequestHide;
            } else {
                isCenteredLayout = false;
            }

            // A view already expecting maximize keeps it while it stays centered. A new candidate
            // also needs both bars hidden, so showing the bars alone does not drop an existing
            // maximize here.
            maybeFullscreenVideoUI = infoState.expectMaximize ? isCenteredLayout : isCenteredLayout && systemBarRequestHide;
            boolean pendingFullscreen = maybeGameUI || maybeFullscreenVideoUI;

            // Cached for handleRQVisibleTypesChange, which rebuilds expectMaximize from these two
            // flags when bar visibility changes.
            infoState.layoutCentered = isCenteredLayout;
            infoState.nearlyFullscreen = nearlyFullscreen;

            if (pendingFullscreen != infoState.expectMaximize) {
                infoState.expectMaximize = pendingFullscreen;
                // The window is only told when the new state differs from what was last sent and
                // no other view expects maximize. Otherwise only this view's flag changes.
                if (pendingFullscreen != winExpMaximize && !hasViewExpectMaximize(infoState)) {
                    needToUpdate = true;
                }
            }

            if (needToUpdate) {
                destinationToken = infoState.viewToken;
                destinationFrame.set(pendingFullscreen ? infoState.frame : new Rect());
                notifyMediaViewChanges(destinationToken, destinationFrame);
            }
        }

        /**
         * Portrait means strictly taller than wide; a square window counts as landscape.
         */
        private boolean isVerticalLayout(Rect decor) {
            return decor.height() > decor.width();
        }


        //whether any view other than the excluded one expects to be maximized
        boolean hasViewExpectMaximize(MediaViewInfoState expectViewState) {
            // A null argument excludes nothing. Exclusion uses MediaViewInfoState.equals, so it
            // matches by viewToken.
            for (int i = 0; i < mediaViewInfoMap.size(); i++) {
                MediaViewInfoState infoState = mediaViewInfoMap.valueAt(i);
                if (expectViewState != null && expectViewState.equals(infoState)) {
                    continue;
                }
                if (infoState != null && infoState.expectMaximize) {
                    return true;
                }
            }
            return false;
        }


        /**
         * winExpMaximize is updated before the binder call, so it holds the requested state even
         * when the call throws RemoteException. That exception is only printed.
         */
        void notifyMediaViewChanges(String viewToken, Rect destinationFrame) {
            try {
                winExpMaximize = destinationFrame != null && !destinationFrame.isEmpty();
                IWindowSession windowSession = WindowManagerGlobal.getWindowSession();
                windowSession.notifyWindowMediaViewChanged(window, viewToken, destinationFrame);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Per-view record of the latest layout frame and the flags from the last classification.
     */
    public static class MediaViewInfoState {
        String viewToken;
        // media view  layout relative to winFrame
        Rect frame;
        boolean layoutCentered;
        boolean nearlyFullscreen;
        boolean expectMaximize;

        public MediaViewInfoState(String viewToken, Rect frame) {
            this.viewToken = viewToken;
            // Copies the frame so later recordViewFrame calls do not change the caller's Rect.
            this.frame = new Rect(frame);
        }

        void recordViewFrame(int left, int top, int right, int bottom) {
            frame.set(left, top, right, bottom);
        }

        @Override
        public boolean equals(Object obj) {
            // Equality depends only on viewToken, which is how hasViewExpectMaximize excludes a
            // view.
            return this.viewToken.equals(((MediaViewInfoState)obj).viewToken);
        }

        @Override
        public String toString() {
            return "MediaViewInfoState{" +
                    "frame=" + frame +
                    ", layoutCentered=" + layoutCentered +
                    ", nearlyFullscreen=" + nearlyFullscreen +
                    ", expectMaximize=" + expectMaximize +
                    ", viewToken='" + viewToken + '\'' +
                    '}';
        }
    }

    @Override
    public boolean isEnabled() {
        return mIsEnabled;
    }

    @Override
    public void onAttachedToWindow(View view) {
        if (!isEnabled()) {
            return;
        }

        // Views not yet in a view hierarchy are ignored, and no window record is created for them.
        ViewRootImpl viewRootImpl = view.getViewRootImpl();

        if (viewRootImpl == null) {
            return;
        }

        addWindowInfoStateByWindowToken(view);

        String viewToken = generateToken(view);
        int requestedVisibleTypes = viewRootImpl.getInsetsController().getRequestedVisibleTypes();
        // Cannot be null here because the entry for this same token was ensured just above.
        WindowInfoState windowInfoState = findWDStateByWindowToken(view.getWindowToken());

        windowInfoState.setRequestedVisibleTypes(requestedVisibleTypes);

        // Removes any earlier entry for the same view, so a re-attached view starts with all flags
        // false.
        windowInfoState.removeMediaViewInfoState(viewToken);
        Rect frame = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        MediaViewInfoState infoState = new MediaViewInfoState(viewToken, frame);
        windowInfoState.addMediaViewInfoState(viewToken, infoState);

        // Without a DecorView the view is still registered, but winFrame keeps its previous value,
        // which may be empty.
        Optional<DecorView> optDecorView = getDecorView(view);

        if (!optDecorView.isPresent()) {
            return;
        }

        windowInfoState.recordWinFrame(optDecorView.get());
    }

    @Override
    public void onDetachedFromWindow(View view) {
        if (!isEnabled()) {
            return;
        }

        // Looks the window up by the token the view reports now; a view without a record is
        // ignored.
        IBinder windowToken = view.getWindowToken();
        WindowInfoState windowInfoState = findWDStateByWindowToken(windowToken);
        if (windowInfoState != null) {
            String token = generateToken(view);
            MediaViewInfoState infoState = windowInfoState.removeMediaViewInfoState(token);
            // True when either bar is requested visible.
            boolean systemBarVisible = windowInfoState.statusBarVisible() || windowInfoState.naviBarVisible();

            // If the detaching view held the window maximized with bars showing and no other view
            // wants maximize, the window is restored. An empty window is still cleaned up before
            // the early return.
            if (windowInfoState.winExpMaximize && systemBarVisible && infoState!=null) {
                if (infoState.expectMaximize) {
                    if (!windowInfoState.hasViewExpectMaximize(infoState)) {
                        Rect alternativeRect = new Rect();
                        windowInfoState.notifyMediaViewChanges(infoState.viewToken, alternativeRect);
                        if (windowInfoState.isEmpty()) {
                            removeWindowInfoState(windowInfoState);
                        }
                        return;
                    }
                }
            }
            // The window record goes away with its last media view, so a later attach in that
            // window starts from defaults.
            if (windowInfoState.isEmpty()) {
                removeWindowInfoState(windowInfoState);
            }
        }
    }

    private WindowInfoState findWDStateByWindowToken(IBinder windowToken) {
        return mWindowInfoStateMap.get(windowToken);
    }

    private void addWindowInfoStateByWindowToken(View view) {
        // An existing record is kept, along with its winExpMaximize and its other views.
        if (!mWindowInfoStateMap.containsKey(view.getWindowToken())) {
            mWindowInfoStateMap.put(view.getWindowToken(), new WindowInfoState(view.getWindowToken(), view.getWindow()));
        }
    }

    private void removeWindowInfoState(WindowInfoState windowInfoState) {
        if (mWindowInfoStateMap.containsKey(windowInfoState.windowToken)) {
            mWindowInfoStateMap.remove(windowInfoState.windowToken);
        }
    }

    @Override
    public void attachLayoutChangeListener(View view) {
        if (!isEnabled()) {
            return;
        }

        if (view instanceof  SurfaceView) {
            // TODO: MediaView Attach event handle
        } else if (view instanceof TextureView) {
            // TODO: MediaView Attach event handle
        }
        // Every view passed here gets the shared singleton layout listener.
        attach(view);
    }

    private void attach(View view) {
        view.addOnLayoutChangeListener(MediaViewLayoutChangeCallback.getInstance());
    }

    @Override
    public void onSizeChanged(View subContainerView, int w, int h, int oldw, int oldh) {

    }

    @Override
    public void updateRequestedVisibleTypes(IBinder windowToken, int requestedVisibleTypes) {
        if (!isEnabled()) {
            return;
        }

        // Windows that never had a media view attached are ignored.
        WindowInfoState windowInfoState = findWDStateByWindowToken(windowToken);
        if (windowInfoState != null) {

            boolean hasRQVisibleTypesChanged = windowInfoState.requestedVisibleTypesDiff(requestedVisibleTypes);
            // Nothing is stored when status and navigation visibility are unchanged, even if other
            // inset bits differ.
            if (!hasRQVisibleTypesChanged) {
                return;
            }
            // The full re-evaluation waits until a decor frame has been recorded.
            if (windowInfoState.winFrame.isEmpty()) {
                windowInfoState.setRequestedVisibleTypes(requestedVisibleTypes);
                return;
            }

            windowInfoState.handleRQVisibleTypesChange(requestedVisibleTypes);
        }
    }


    @Override
    public void handleMediaViewLayoutChanged(View mediaView,
                                             int left,
                                             int top,
                                             int right,
                                             int bottom) {
        // Runs later, from the posted callback. The decor and state lookups are repeated because
        // the view may have detached since the layout.
        Optional<DecorView> optDecorView = getDecorView(mediaView);

        if (!optDecorView.isPresent()) {
            return;
        }

        IBinder winToken = mediaView.getWindowToken();
        WindowInfoState winState = findWDStateByWindowToken(winToken);

        if (winState == null) {
            return;
        }

        // The decor size is refreshed before classifying so the view is compared against the
        // current window size.
        winState.recordWinFrame(optDecorView.get());

        String viewToken = generateToken(mediaView);
        MediaViewInfoState viewState = winState.findMediaViewInfoState(viewToken);

        // Views that onAttachedToWindow never registered produce no change.
        if (viewState == null) {
            return;
        }

        viewState.recordViewFrame(left, top, right, bottom);

        winState.handleLayoutChange(viewState);
    }

    /**
     * Empty when the view has no window token or the window's root view is not a DecorView.
     */
    private static Optional<DecorView> getDecorView(View view) {
        IBinder windowToken =  view.getWindowToken();

        if (windowToken == null) {
            return Optional.empty();
        }

        WindowManagerGlobal wmGlobal = WindowManagerGlobal.getInstance();

        View windowView = wmGlobal.getWindowView(windowToken);

        if (windowView != null && windowView instanceof DecorView) {
            return Optional.of((DecorView) windowView);
        }

        return Optional.empty();
    }

    /**
     * Both dimensions must be within 2 px. For example, 1080x2398 against a 1080x2400 window gives
     * true. An empty rect on either side gives false.
     */
    public static boolean isNearlyFullscreen(Rect decorFrame, Rect viewLayout) {
        if (viewLayout.isEmpty() || decorFrame.isEmpty()) {
            return false;
        }

        return Math.abs(decorFrame.width() - viewLayout.width()) <= 2 &&
                Math.abs(decorFrame.height() - viewLayout.height()) <= 2;
    }

    /**
     * Strictly more than 90 % of the window width: for a 2000 px window, 1801 qualifies and 1800
     * does not.
     */
    public static boolean fillHorizontalLayout(Rect decorFrame, Rect viewLayout) {
        if (viewLayout.isEmpty() || decorFrame.isEmpty()) {
            return false;
        }

        return viewLayout.width() > decorFrame.width() * 0.9f;
    }

    /**
     * Returns {0, 0} for a null or empty rect; otherwise Rect's integer centerX and centerY.
     */
    public static  int[] getWinMiddleLocation(Rect middleWindow) {
        int[] middleWindowLocation = new int[2];
        if (middleWindow == null || middleWindow.isEmpty()) {
            return middleWindowLocation;
        } else {
            middleWindowLocation[0] = middleWindow.centerX();
            middleWindowLocation[1] = middleWindow.centerY();
            return middleWindowLocation;
        }
    }

    public static  int[] getViewMiddleLocation(Rect viewLayoutRect) {
        int[] viewMiddleLocation = new int[2];
        if (viewLayoutRect == null || viewLayoutRect.isEmpty()) {
            return viewMiddleLocation;
        } else {
            viewMiddleLocation[0] = viewLayoutRect.centerX();
            viewMiddleLocation[1] = viewLayoutRect.centerY();
            return viewMiddleLocation;
        }
    }

    /**
     * Built from the class name and the identity hash in hex and decimal, so the same view
     * instance gives the same token on attach, layout and detach.
     */
    private String generateToken(View view) {
        return view.getClass().getName() +
                "{hex:" + Integer.toHexString(System.identityHashCode(view)) +
                " decimal:" + System.identityHashCode(view)  + "}";
    }


    /**
     * One shared listener for all media views, created with double-checked locking on the volatile
     * instance field.
     */
    public static class MediaViewLayoutChangeCallback implements View.OnLayoutChangeListener {
        private static volatile MediaViewLayoutChangeCallback instance;
        private static final Object INIT_LOCK = new Object();

        private MediaViewLayoutChangeCallback() {

        }

        public static MediaViewLayoutChangeCallback getInstance() {
            if (instance == null) {
                synchronized (INIT_LOCK) {
                    if (instance == null) {
                        instance = new MediaViewLayoutChangeCallback();
                    }
                }
            }
            return instance;
        }


        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Only the new bounds are captured; the old bounds are dropped. Dispatch goes through
            // MediaViewStateChangeHandlerStub.getInstance().
            mHandler.get().post(() -> {
                MediaViewStateChangeHandlerStub.getInstance()
                        .handleMediaViewLayoutChanged(v, left, top, right, bottom);
            });
        }
    }

}
