/*
 * Plugin for type 4 that is enabled by default and has no process restriction. It tracks identity
 * hashes of surface views rendered at least 50 px inside the window and of texture views created
 * visible and at least 50 wide. Whenever the presence of any tracked view flips, it sends a Bundle
 * with the process uid and the new state through the stub's varargs method as type 5, method 7.
 * All handling is posted to the plugin handler.
 */
package miui.scenariorecognition.appcustomscenario;

import android.app.ActivityThread;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.ArraySet;
import android.util.Slog;
import android.view.SurfaceView;
import android.view.View;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import miui.scenariorecognition.AppScenarioStub;

public class VideoStreamScenario extends AppCustomBaseScenario {
    private static final String TAG = "VideoStreamScenario";

    private static boolean DEBUG = false;

    private static final int MIN_VISIBLE_THRESHOLD = 50;

    /**
     * Taken from the first view checked and reused afterwards.
     */
    private Rect mWindow;

    /**
     * Identity hashes of views currently counted as video surfaces. Removal of an absent hash is
     * harmless.
     */
    private Set<Integer> mVisibleSurfaceViewSet = new HashSet<>();
    private Set<Integer> mVisibleTextureViewSet = new HashSet<>();

    /**
     * The last state sent. The first report happens only once some view is tracked.
     */
    private boolean mHasVideoStream = false;

    public VideoStreamScenario(ActivityThread activityThread) { super(activityThread); }

    @Override
    public Object method(int method, Object... args) {
        // Ids 1 and 2 expect a SurfaceView, and ids 3 and 4 expect a View. Unknown ids are
        // ignored, and the result is always null.
        switch (method) {
            case 2:
                post(() -> handleSurfaceViewDestroyed((View) args[0]));
                break;

            case 1:
                post(() -> handleSurfaceViewChanged((View) args[0]));
                break;

            case 3:
                post(() -> handleTextureViewCreated((View) args[0]));
                break;

            case 4:
                post(() -> handleTextureViewDestroyed((View) args[0]));
                break;
        }
        return null;
    }

    @Override
    protected ArraySet<Long> getScenarioTypes() {
        // Its default is on, so only an explicit false in the settings switch map disables it.
        return new ArraySet<>(Arrays.asList(4L));
    }

    @Override
    protected String name() { return getClass().getSimpleName(); }

    @Override
    protected boolean getDefaultState() { return true; }

    private void handleSurfaceViewChanged(View view) {
        boolean vaild = isSurfaceViewVisible(view);
        if (vaild) {
            mVisibleSurfaceViewSet.add(System.identityHashCode(view));
        } else {
            mVisibleSurfaceViewSet.remove(System.identityHashCode(view));
        }
        updateVideoStreamState();
    }

    private void handleSurfaceViewDestroyed(View view) {
        mVisibleSurfaceViewSet.remove(System.identityHashCode(view));
        updateVideoStreamState();
    }

    private Rect getVisibleWindow(View view) {
        if (null == mWindow) {
            mWindow = new Rect();
            view.getWindowVisibleDisplayFrame(mWindow);
        }
        return mWindow;
    }

    private boolean isSurfaceViewVisible(View view) {
        Rect window = getVisibleWindow(view);
        SurfaceView sv = (SurfaceView) view;
        Rect position = sv.getSurfaceRenderPosition();
        int visible = view.getVisibility();
        if (DEBUG) {
            Slog.d(TAG, System.identityHashCode(view) + " position  " + window.left + " " + window.top + " " + window.right + " " + window.bottom + " "
                    + position.left + " " + position.top + " " + position.right + " " + position.bottom
                    + " visible:" + visible);
        }
        // Example with a window whose top is 0 and bottom is 2400: a surface top of 2360 is at
        // least 2350, so it is hidden. A bottom edge of 50 is at most 0 + 50, which also counts as
        // hidden.
        if (position.left >= window.right - MIN_VISIBLE_THRESHOLD
                || position.right <= window.left + MIN_VISIBLE_THRESHOLD
                || position.top >= window.bottom - MIN_VISIBLE_THRESHOLD
                || position.bottom <= window.top + MIN_VISIBLE_THRESHOLD
                || visible != View.VISIBLE) {
            return false;
        }
        return true;
    }

    private void handleTextureViewCreated(View view) {
        int width = view.getWidth();
        int visible = view.getVisibility();
        if (DEBUG) {
            Slog.d(TAG, System.identityHashCode(view) + " width:" + width + " visible:" + visible);
        }
        // Like the surface check, this is applied once at creation. A texture view added here is
        // removed only on destruction.
        if (width >= MIN_VISIBLE_THRESHOLD && visible == View.VISIBLE) {
            mVisibleTextureViewSet.add(System.identityHashCode(view));
        }
        updateVideoStreamState();
    }

    private void handleTextureViewDestroyed(View view) {
        mVisibleTextureViewSet.remove(System.identityHashCode(view));
        updateVideoStreamState();
    }

    private void updateVideoStreamState() {
        boolean hasVideoStream = false;
        // Example: one tracked surface view and no texture view gives true. Once it is destroyed,
        // both sets are empty, and a change to false is sent.
        if (mVisibleSurfaceViewSet.size() > 0 || mVisibleTextureViewSet.size() > 0) {
            hasVideoStream = true;
        }
        if (hasVideoStream != mHasVideoStream) {
            if (DEBUG) {
                Slog.d(TAG, "updateVideoStreamState, uid=" + android.os.Process.myUid() + ", active=" + hasVideoStream);
            }
            mHasVideoStream = hasVideoStream;
            Bundle bundle = new Bundle();
            bundle.putInt("uid", android.os.Process.myUid());
            bundle.putBoolean("active", mHasVideoStream);
            // The Bundle travels as a single varargs element. The uid comes from the current
            // process.
            AppScenarioStub.getInstance().method(5L, 7, bundle);
        }
    }
}
