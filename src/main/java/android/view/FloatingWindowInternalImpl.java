/*
 * Reports the show, close, move-start and move-end of whitelisted windows to a system service,
 * making the binder calls on a dedicated handler thread. floatingWindow checks the package against
 * a whitelist that each instance loads once, from a system setting or a bundled resource array. It
 * then starts the handler thread lazily and registers attach, layout and visibility listeners on
 * the view. Those listeners build FloatingWindowInfo records and pass them to
 * updateFloatingWindowInfo, which posts them and delays and coalesces move-end reports for each
 * view. The per-view first-move flag in mFirstMove is shared between the listeners and the handler
 * thread, which resets it after each delivered move-end.
 */
package android.view;

import android.content.Context;
import android.graphics.Rect;
import android.miui.R;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Slog;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

public class FloatingWindowInternalImpl extends FloatingWindowInternalStub {

    private static final String TAG = "FloatingWindowInternalStub";
    private static final boolean DEBUG = SystemProperties.getBoolean("persist.floating.window.debug", false);
    /**
     * Read once when the class loads, so a later change to the property has no effect on this
     * class. When it is false, floatingWindow attaches nothing.
     */
    private static boolean enable_floating_window = SystemProperties.getBoolean("persist.sys.floating.window", false);
    /**
     * These codes serve both as Message.what for posted messages and as the cases the handler
     * switches on.
     */
    private static final int FLOATING_WINDOW_SHOW = 1;
    private static final int FLOATING_WINDOW_CLOSE = 2;
    private static final int FLOATING_WINDOW_MOVE_START = 3;
    private static final int FLOATING_WINDOW_MOVE_END = 4;
    /**
     * Delay in milliseconds before a queued move-end is delivered; a newer move-end for the same
     * view within this window replaces it.
     */
    private static final int TIMEOUT = 150;

    private static final String CLOUD_FLOATING_WINDOW_PRIO = "support_fw_app";

    /**
     * Reassigned by every init call and used only from the handler thread.
     */
    private static IFloatingWindow iFloatingWindow = null;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * The whitelist is loaded on the first check only, so later changes to the setting are not
     * read by this instance.
     */
    private boolean isInit = false;
    /**
     * Per-view flag: true means the next layout while shown starts a new move. Layout callbacks
     * and the handler thread both write it, so every access is synchronized on the map.
     */
    private WeakHashMap<WeakReference<View>, Boolean> mFirstMove = new WeakHashMap<>();
    private Set<String> floatingWindowWhiteList = new HashSet<>();

    public void floatingWindow(View view, WindowManager.LayoutParams wparams, int  pid) {
        Context context = view.getContext();
        String packageName = context.getPackageName();

        // Only whitelisted packages get listeners. The handler must exist before attachListener
        // because every listener path posts through mHandler. The pid is sent as a one-element
        // req_tids array.
        if(isPackageNameInWhitelist(context, packageName)) {
            if(mHandler == null) {
                init();
            }
            attachListener(view, wparams, packageName, pid);
        }
    }

    private boolean isPackageNameInWhitelist(Context context, String packageName) {
        if (!enable_floating_window) {
            Slog.w(TAG, "enable_floating_window: " + enable_floating_window);
            return false;
        }

        // The first call loads the list using the context of whichever view arrives first.
        if (!isInit) {
            initWhitelist(context);
            isInit = true;
        }
        return floatingWindowWhiteList.contains(packageName);
    }

    private void attachListener(View view, WindowManager.LayoutParams wparams,
                                String packageName, int  pid) {
        // Single-element arrays let the anonymous listeners below share and change these values,
        // since captured locals must be effectively final. The attach, layout and visibility
        // listeners of one view all share them.
        boolean mEnterFloatingWindow[] = {false};
        long mLastTimeFloatingWindowMove[] = {0};
        Rect mRecordBounds = new Rect(-1, -1, -1, -1);
        WeakReference<View> weakView = new WeakReference<>(view);
        // Starts as true so that the first layout after showing counts as a move start.
        synchronized (mFirstMove) { mFirstMove.put(weakView, true); }
        // if windows state get changed, would generate this event
        ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout of the view tree, but reports only while the window is
                // marked as shown.
                long currentTime = System.currentTimeMillis();
                long delta_time = currentTime - mLastTimeFloatingWindowMove[0];
                // Uses the window position offset by the view's right and bottom. With x=100,
                // y=200, mRight=300 and mBottom=400 this gives (100, 200, 400, 600).
                Rect tempBounds = new Rect(wparams.x, wparams.y, wparams.x + view.mRight, wparams.y + view.mBottom);
                if(mEnterFloatingWindow[0]) {
                    Boolean value;
                    synchronized (mFirstMove) { value = mFirstMove.get(weakView); }
                    // If no flag is stored for this reference, the layout is ignored.
                    if (value == null) {
                        Slog.d(TAG, "FirstMove value is null");
                        return;
                    }
                    // On the first layout of a move, sends MOVE_START without bounds and clears
                    // the flag. Later layouts then report move-end until the handler delivers a
                    // move-end and sets the flag back to true.
                    if (value) {
                        mLastTimeFloatingWindowMove[0] = currentTime;
                        mRecordBounds.set(tempBounds);
                        FloatingWindowInfo info = new FloatingWindowInfo(new int[]{pid}, packageName, null);
                        info.setView(weakView);
                        updateFloatingWindowInfo(info, FLOATING_WINDOW_MOVE_START);
                        synchronized (mFirstMove) { mFirstMove.put(weakView, false); }
                        if(DEBUG) Slog.d(TAG, "FirstMove Rect: " + mRecordBounds.flattenToString());
                    } else {
                        // Move-end reports are throttled by time since the last report. After a
                        // send at t=1000, a layout at t=1050 is dropped (50 ms), and one at t=1120
                        // sends (120 ms) and restarts the count from 1120.
                        if (delta_time > ((long) 100)) {
                            mLastTimeFloatingWindowMove[0] = currentTime;
                            mRecordBounds.set(tempBounds);
                            // Only this path gives a move-end real bounds. setView gives the info
                            // the identity that updateFloatingWindowInfo uses to replace this
                            // view's queued move-end.
                            FloatingWindowInfo info = new FloatingWindowInfo(new int[]{pid}, packageName, tempBounds);
                            info.setView(weakView);
                            updateFloatingWindowInfo(info, FLOATING_WINDOW_MOVE_END);
                            if(DEBUG) Slog.d(TAG, "Move Rect: " + mRecordBounds.flattenToString());
                        }
                    }
                }
            }
        };
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        ViewTreeObserver.OnWindowAttachListener windowAttachListener = new ViewTreeObserver.OnWindowAttachListener() {
            @Override
            public void onWindowAttached() {
                // The layout listener is added only on attach or on becoming visible, so moves are
                // tracked only while the window counts as shown.
                view.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
                Rect bounds = new Rect(wparams.x, wparams.y, wparams.x + view.mRight, wparams.y + view.mBottom);
                // Not include view in info to optimize the speed: FLOATING_WINDOW_SHOW
                FloatingWindowInfo info = new FloatingWindowInfo(new int[]{pid}, packageName, bounds);
                updateFloatingWindowInfo(info, FLOATING_WINDOW_SHOW);
                // Marking the window as shown here makes the visibility listener skip its own SHOW
                // for the same appearance.
                mEnterFloatingWindow[0] = true;
                if(DEBUG) Slog.i(TAG,"onWindowAttached Rect: " + bounds.flattenToString());
            }
            @Override
            public void onWindowDetached() {
                // Detaching stops layout tracking and sends CLOSE. The listener then unregisters
                // itself, so it does not report a later reattach of this view.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
                // Not include view in info to optimize the speed: FLOATING_WINDOW_CLOSE
                FloatingWindowInfo info = new FloatingWindowInfo(new int[]{pid}, packageName, null);
                updateFloatingWindowInfo(info, FLOATING_WINDOW_CLOSE);
                mEnterFloatingWindow[0] = false;
                if(DEBUG) Slog.i(TAG,"onWindowDetached");
                view.getViewTreeObserver().removeOnWindowAttachListener(this);
            }
        };
        viewTreeObserver.addOnWindowAttachListener(windowAttachListener);
        // when the FloatingWindow app visibility changes (VISIBLE <-> INVISIBLE), would generate this event
        view.getViewTreeObserver().addOnWindowVisibilityChangeListener(new ViewTreeObserver.OnWindowVisibilityChangeListener() {
            @Override
            public void onWindowVisibilityChanged(int visibility) {
                // Both checks test the shared shown flag, so a SHOW or CLOSE already sent by the
                // attach listener is not repeated.
                if(visibility == View.VISIBLE && !mEnterFloatingWindow[0]) {
                    view.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
                    Rect bounds = new Rect(wparams.x, wparams.y, wparams.x + view.mRight, wparams.y + view.mBottom);
                    // Not include view in info to optimize the speed: FLOATING_WINDOW_SHOW
                    FloatingWindowInfo info = new FloatingWindowInfo(new int[]{pid}, packageName, bounds);
                    updateFloatingWindowInfo(info, FLOATING_WINDOW_SHOW);
                    mEnterFloatingWindow[0] = true;
                    if(DEBUG) Slog.i(TAG,"VISIBLE Rect: " + bounds.flattenToString());
                }
                // Any visibility other than VISIBLE counts as hidden.
                if(visibility != View.VISIBLE && mEnterFloatingWindow[0]) {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
                    // Not include view in info to optimize the speed: FLOATING_WINDOW_CLOSE
                    FloatingWindowInfo info = new FloatingWindowInfo(new int[]{pid}, packageName, null);
                    updateFloatingWindowInfo(info, FLOATING_WINDOW_CLOSE);
                    mEnterFloatingWindow[0] = false;
                    if(DEBUG) Slog.i(TAG,"INVISIBLE");
                }
            }
        });
    }

    /**
     * Posts the info to the handler thread. senceId becomes Message.what and selects which service
     * call the handler makes; a message for an unknown id is obtained but never sent.
     */
    private void updateFloatingWindowInfo(FloatingWindowInfo info, int senceId) {
        Message msg = mHandler.obtainMessage(senceId);
        msg.obj = info;
        switch (senceId) {
            case FLOATING_WINDOW_SHOW:
            case FLOATING_WINDOW_CLOSE:
                mHandler.sendMessage(msg);
                break;
            // A move start also queues a move-end with the same info TIMEOUT ms later, so the
            // first-move flag is reset even if no further layout is reported. For example, a start
            // at t=1000 queues a move-end for t=1150, and a move-end sent at t=1120 replaces it
            // with one for t=1270.
            case FLOATING_WINDOW_MOVE_START:
                mHandler.sendMessage(msg);
                msg = mHandler.obtainMessage(FLOATING_WINDOW_MOVE_END);
                msg.obj = info;
                mHandler.sendMessageDelayed(msg, TIMEOUT);
                break;
            // This view's queued MOVE_END messages are removed before requeueing, so only its last
            // report within TIMEOUT ms is delivered.
            case FLOATING_WINDOW_MOVE_END:
                // Matching uses FloatingWindowInfo.equals, which compares the WeakReference
                // object, so only messages for the same registered view are removed.
                mHandler.removeEqualMessages(senceId, info);
                mHandler.sendMessageDelayed(msg, TIMEOUT);
                break;
            default:
                break;
        }
    }

    /**
     * Looks up the service binder by name, starts the worker thread and builds the handler, whose
     * handleMessage turns each message into one binder call.
     */
    private void init() {
        iFloatingWindow = IFloatingWindow.Stub.asInterface(ServiceManager.getService("miui_multi_sence"));
        mHandlerThread = new HandlerThread("FWhandlerThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every message posted by updateFloatingWindowInfo carries a FloatingWindowInfo in
                // obj.
                FloatingWindowInfo info = (FloatingWindowInfo)msg.obj;
                int[] req_tids = info.req_tids;
                String packageName = info.packageName;
                android.graphics.Rect bounds = info.bounds;
                try {
                    switch (msg.what) {
                        case FLOATING_WINDOW_SHOW:
                            iFloatingWindow.floatingWindowShow(req_tids, packageName, bounds);
                            break;
                        case FLOATING_WINDOW_CLOSE:
                            iFloatingWindow.floatingWindowClose(req_tids, packageName);
                            break;
                        case FLOATING_WINDOW_MOVE_START:
                            iFloatingWindow.floatingWindowMoveStart(req_tids, packageName);
                            break;
                        case FLOATING_WINDOW_MOVE_END:
                            iFloatingWindow.floatingWindowMoveEnd(req_tids, packageName, bounds);
                            // Both sources of MOVE_END call setView, so this key is the reference
                            // registered in attachListener. Setting it back to true makes the
                            // view's next layout start a new move.
                            synchronized (mFirstMove) { mFirstMove.put(info.view, true); }
                            break;
                        default: break;
                    }
                } catch (RemoteException e) {
                    // A remote failure is turned into an unchecked exception and thrown on the
                    // handler thread.
                    throw e.rethrowFromSystemServer();
                }
            }
        };
        Slog.w(TAG, "init FloatingWindow");
    }

    private void initWhitelist(Context context) {
        // A non-empty setting replaces the bundled list entirely; a null or empty setting falls
        // back to the resource array.
        String cloudFloatingWindowPara = Settings.System.getString(context.getContentResolver(), CLOUD_FLOATING_WINDOW_PRIO);
        if (cloudFloatingWindowPara == null || cloudFloatingWindowPara.length() == 0) {
            // default load from local
            final String[] FWPackageNames = context.getResources().getStringArray(R.array.floatingwindow_whitelist);
            floatingWindowWhiteList.addAll(Arrays.asList(FWPackageNames));
            if(DEBUG) Slog.w(TAG, "defaultWhiteList: "+floatingWindowWhiteList);
        } else {
            // turn whitelist info into a set of name, update
            updateFWWhiteListAll(cloudFloatingWindowPara);
        }
    }

    // -- cloud white list update begin --

    // msg: ["com.xiaomi.misettings","com.android.settings","com.android.contacts"]
    private void updateFWWhiteListAll(String whitelistinfo) {
        // Drops every '[', ']' and '"' and splits the rest on commas, so ["a.b","c.d"] yields
        // {a.b, c.d}. Whitespace is not trimmed, so a space after a comma becomes part of the next
        // name.
        StringBuilder whitelistinfoModify = new StringBuilder();
        char[] ch = whitelistinfo.toCharArray();
        for (char c : ch) {
            if (!(c == '[')) {
                if (!(c == ']')) {
                    if (!(c == '\"')) {
                        whitelistinfoModify.append(c);
                    }
                }
            }
        }

        synchronized (floatingWindowWhiteList) {
            // Clearing first means names missing from the new value stop matching.
            floatingWindowWhiteList.clear();
            floatingWindowWhiteList.addAll(Arrays.asList(whitelistinfoModify.toString().split(",")));
        }
        if(DEBUG) Slog.d(TAG, "floatingWindowWhiteList: "+floatingWindowWhiteList);
    }
    // -- cloud white list update end --

    private class FloatingWindowInfo {
        /**
         * Set only for move messages. It is both the mFirstMove key that the handler resets and
         * the identity used by equals and hashCode.
         */
        public WeakReference<View> view;
        public int[] req_tids;
        public String packageName;
        public android.graphics.Rect bounds;

        /**
         * bounds is null for CLOSE and MOVE_START messages.
         */
        public FloatingWindowInfo (int[] req_tids, String packageName, Rect bounds) {
            this.req_tids = req_tids;
            this.packageName = packageName;
            this.bounds = bounds;
        }

        public void setView(WeakReference<View> view) {
            this.view = view;
        }

        @Override
        public boolean equals(Object o) {
            // Two infos are equal only when they hold the same WeakReference object, or both hold
            // none. Pid, package and bounds are ignored.
            return o instanceof FloatingWindowInfo && ((FloatingWindowInfo) o).view == view;
        }

        @Override
        public int hashCode() {
            // Consistent with equals: the identity hash of the reference, which is zero when it is
            // null.
            return System.identityHashCode(view);
        }
    }
}
