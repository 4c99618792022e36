package miuix.appcompat.app;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.ActionMode;

/**
 * Stand-in for the vendor UI SDK's activity base class: an AndroidX AppCompatActivity that hands out
 * the vendor-style action bar ({@link #getAppCompatActionBar()}) and tells subclasses and its vendor fragments
 * about the content insets of the window ({@link #onContentInsetChanged(Rect)}).
 */
public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
    /** The vendor-style action bar, made in onCreate when the theme has one (null otherwise). */
    protected ActionBar mActionBar;
    /** The action mode that runs now (null: none). */
    private ActionMode mCurrentActionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAppCompatActionBar();
        // Under an action bar the content's insets hold the bar's height where the bar lies over the content (a
        // stable layout, as translucent system bars give), as the vendor's content insets do; else the window's.
        android.view.View content = findViewById(android.R.id.content);
        android.view.View insetView = content != null
                && content.getParent() instanceof androidx.appcompat.widget.ActionBarOverlayLayout
                ? content : getWindow().getDecorView();
        insetView.setOnApplyWindowInsetsListener((v, insets) -> {
            Rect inset = new Rect(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                    insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
            onContentInsetChanged(inset);
            dispatchContentInset(getSupportFragmentManager(), inset);
            return v.onApplyWindowInsets(insets);
        });
    }

    /** The action bar, or null when the theme has none. */
    public ActionBar getAppCompatActionBar() {
        androidx.appcompat.app.ActionBar bar = getSupportActionBar();
        if (bar == null) {
            return null;
        }
        if (mActionBar == null || mActionBar.getDelegate() != bar) {
            mActionBar = new ActionBar(this, bar);
        }
        return mActionBar;
    }

    public void onContentInsetChanged(Rect contentInset) {
    }

    /** The content insets go on to the vendor fragments that are added, and to theirs. */
    private static void dispatchContentInset(androidx.fragment.app.FragmentManager manager, Rect inset) {
        for (androidx.fragment.app.Fragment fragment : manager.getFragments()) {
            if (fragment.isAdded()) {
                if (fragment instanceof Fragment) {
                    ((Fragment) fragment).onContentInsetChanged(new Rect(inset));
                }
                dispatchContentInset(fragment.getChildFragmentManager(), inset);
            }
        }
    }

    /**
     * The vendor bar tells the activity when it added the view of the options menu (menu is the options menu,
     * menuView the menu that the bar shows); the plain bar here has no menu view of its own, so nothing calls it.
     */
    public void onOptionsMenuViewAdded(android.view.Menu menu, android.view.Menu menuView) {
    }

    /** Tells the vendor fragments of this activity that an action mode started. */
    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
        mCurrentActionMode = mode;
        for (androidx.fragment.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Fragment && fragment.isAdded()) {
                ((Fragment) fragment).onActionModeStarted(mode);
            }
        }
    }

    /** Tells the vendor fragments of this activity that the action mode ended. */
    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
        if (mCurrentActionMode == mode) {
            mCurrentActionMode = null;
        }
        for (androidx.fragment.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Fragment && fragment.isAdded()) {
                ((Fragment) fragment).onActionModeFinished(mode);
            }
        }
    }

    ActionMode getCurrentActionMode() {
        return mCurrentActionMode;
    }

    private boolean mFloatingWindowMode;

    /** Floating mode as the activity set it (a phone shows its screens full, so nothing else sets it). */
    public boolean isInFloatingWindowMode() {
        return mFloatingWindowMode;
    }

    public void setFloatingWindowMode(boolean floating) {
        mFloatingWindowMode = floating;
    }

    /** Asked when a floating window is about to be dismissed; true keeps it. */
    public interface OnFloatingCallback {
        boolean onFloatingWindowDismiss(boolean byUser);
    }

    private OnFloatingCallback mOnFloatingCallback;

    public void setOnFloatingWindowCallback(OnFloatingCallback callback) {
        mOnFloatingCallback = callback;
    }

    /** A device whose smallest screen side is under 600dp. */
    public boolean isSmallScreenDevice() {
        return getResources().getConfiguration().smallestScreenWidthDp < 600;
    }
}
