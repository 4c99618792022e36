/*
 * Plugin for types 1 and 4 that only passes construction in the process named PROCESS_NAME, and
 * only when both types are switched on, since its default is off. View events arrive through
 * method and are handled on the plugin handler. It tracks identity hashes of surface views
 * rendered well inside the window and of texture views created visible and wide enough. The page
 * counts as a content page when no surface view is tracked and either no texture view is tracked
 * or the current activity is in the ignore list. Each change is reported as type 1.
 */
package miui.scenariorecognition.appcustomscenario;

import android.app.ActivityThread;
import android.graphics.Rect;
import android.util.ArraySet;
import android.util.Slog;
import android.view.SurfaceView;
import android.view.View;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DouyinContentPageScenario extends AppCustomBaseScenario {
    private static final String TAG = "DouyinContentPageScenario";
    public static final String PROCESS_NAME = "com.ss.android.ugc.aweme";
    /**
     * Serves both as the pixel inset that a surface rectangle must clear on every window edge and
     * as the minimum texture-view width.
     */
    private static final int MIN_VISIBLE_THRESHOLD = 60;
    private static boolean DEBUG = false;
    /**
     * Filled from the first view checked and reused for every later check.
     */
    private Rect mWindow;
    /**
     * Holds System.identityHashCode values rather than views, so views are not retained. Two views
     * with the same identity hash share one entry.
     */
    private Set<Integer> mSurfaceViewVisibilitySet = new HashSet<>();
    private Set<Integer> mTextureViewVisibilitySet = new HashSet<>();
    private static final Set<String> IGNORE_TEXTURE_VIEW_ACTIVITYS = new HashSet<>(Arrays.asList("com.ss.android.ugc.aweme.main.MainActivity",
            "com.ss.android.ugc.aweme.splash.SplashActivity",
            "com.ss.android.ugc.aweme.search.activity.SearchResultActivity"));
    /**
     * The last reported state. Because it starts false, an evaluation that yields false reports
     * nothing until a true has been sent.
     */
    private boolean mDouyinContentPage = false;

    public DouyinContentPageScenario(ActivityThread activityThread) {
        super(activityThread);
        Slog.d(TAG, "DouyinContentPageScenario init ");
    }

    @Override
    public Object method(int method, Object... args) {
        // Ids 1 and 2 expect a SurfaceView in args[0], and ids 3 and 4 expect a View. Handling is
        // posted so the sets are only touched on the handler thread. Other ids are ignored, and
        // null is always returned.
        switch (method) {
            case 2: {
                post(()->handleSurfaceViewDestroyed((View) args[0]));
            }
            break;

            case 1: {
                post(()->handleSurfaceViewChanged((View) args[0]));
            }
            break;

            case 3: {
                post(()->handleTextureViewCreated((View) args[0]));
            }
            break;

            case 4: {
                post(()->handleTextureViewDestory((View) args[0]));
            }
            break;
        }
        return null;
    }

    @Override
    protected boolean customCondition() {
        // Runs inside the super constructor through verify, using the mActivityThread that the
        // base assigned just before.
        return PROCESS_NAME.equals(mActivityThread.getProcessName());
    }

    @Override
    protected ArraySet<Long> getScenarioTypes() {
        return new ArraySet<>(Arrays.asList(1L, 4L));
    }

    @Override
    protected String name() {
        return getClass().getSimpleName();
    }

    @Override
    protected boolean getDefaultState() {
        return false;
    }

    private void handleTextureViewDestory(View view) {
        mTextureViewVisibilitySet.remove(System.identityHashCode(view));
        changeContentPageState();
    }


    private void handleTextureViewCreated(View view) {
        int width = view.getWidth();
        int visable = view.getVisibility();
        if (DEBUG) {
            Slog.d(TAG, System.identityHashCode(view) + " width:" + width
                    + " visable:" + visable);
        }
        // Texture views are checked only at creation. Example: one created at width 59, or not
        // VISIBLE, is never added, but the state is still re-evaluated.
        if (width >= MIN_VISIBLE_THRESHOLD
                && visable == View.VISIBLE) {
            mTextureViewVisibilitySet.add(System.identityHashCode(view));
        }
        changeContentPageState();
    }

    private void handleSurfaceViewDestroyed(View view) {
        mSurfaceViewVisibilitySet.remove(System.identityHashCode(view));
        changeContentPageState();
    }

    /**
     * Re-checked on every change, so a surface that moves out of the window is dropped from the
     * set.
     */
    private void handleSurfaceViewChanged(View view) {
        boolean vaild = isSurfaceViewVisible(view);
        if (vaild) {
            mSurfaceViewVisibilitySet.add(System.identityHashCode(view));
        } else {
            mSurfaceViewVisibilitySet.remove(System.identityHashCode(view));
        }
        changeContentPageState();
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
        int visable = view.getVisibility();
        if (DEBUG) {
            Slog.d(TAG, System.identityHashCode(view) + " position  " + window.left + " " + window.top + " " + window.right + " " + window.bottom + " "
                    + position.left + " " + position.top + " " + position.right + " " + position.bottom
                    + " visable:" + visable);
        }
        // Example with a window spanning 0 to 1080 horizontally: a left edge of 1030 is at least
        // 1020, so the surface counts as hidden. A right edge of 60 gives 0 <= 0, also hidden,
        // while a right edge of 70 passes.
        if (position.left >= window.right - MIN_VISIBLE_THRESHOLD
                || position.right - MIN_VISIBLE_THRESHOLD <= window.left
                || position.top >= window.bottom - MIN_VISIBLE_THRESHOLD
                || position.bottom - MIN_VISIBLE_THRESHOLD <= window.top
                || visable != View.VISIBLE) {
            return false;
        }
        return true;
    }

    private void changeContentPageState() {
        boolean douyinContentPage = false;
        String curActivity = ActivityThread.currentActivityName();
        // Example: no surface views, one tracked texture view and an activity in the ignore set
        // gives true. The same texture view under any other activity gives false.
        if (mSurfaceViewVisibilitySet.size() == 0 &&
                (mTextureViewVisibilitySet.size() == 0 || IGNORE_TEXTURE_VIEW_ACTIVITYS.contains(curActivity))) {
            douyinContentPage = true;
        } else {
            douyinContentPage = false;
        }
        if (DEBUG) {
            Slog.d(TAG, " SurfaceView:" + mSurfaceViewVisibilitySet.size() + " TextureView:" + mTextureViewVisibilitySet.size() + " curActivity:" + curActivity + " douyinContentPage:" + douyinContentPage + " mDouyinContentPage:" + mDouyinContentPage);
        }
        // Reports only transitions, so repeated events with the same outcome send nothing.
        if (mDouyinContentPage != douyinContentPage) {
            mDouyinContentPage = douyinContentPage;
            notifyScenarioChanged(1L, mDouyinContentPage, null);
        }
    }
}
