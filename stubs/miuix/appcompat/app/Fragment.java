package miuix.appcompat.app;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyboardShortcutGroup;
import android.view.LayoutInflater;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import java.util.List;

import miuix.container.ExtraPaddingPolicy;

/**
 * Stand-in for the vendor UI SDK's fragment base class: an AndroidX fragment whose view comes from
 * {@link #onInflateView} and is handed to {@link #onViewInflated} once made; it reaches the vendor-style
 * action bar of its activity.
 */
public class Fragment extends androidx.fragment.app.Fragment {
    private int mThemeRes;
    private ExtraPaddingPolicy mExtraPaddingPolicy;
    private boolean mExtraHorizontalPaddingEnable;
    private int mExtraPadding = -1;
    /** The view that the page made (its bar's pager goes into it), known already while it is handed on. */
    private View mInflatedView;

    View getInflatedView() {
        return getView() != null ? getView() : mInflatedView;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater themed = inflater;
        if (mThemeRes != 0) {
            themed = inflater.cloneInContext(new android.view.ContextThemeWrapper(requireContext(), mThemeRes));
        }
        View view = onInflateView(themed, container, savedInstanceState);
        mInflatedView = view;
        updateExtraPadding(getResources().getConfiguration());
        if (view != null) {
            onViewInflated(view, savedInstanceState);
        }
        return view;
    }

    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewInflated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        onCreateOptionsMenu(menu);
    }

    /** The immersion menu (the vendor's overflow): here the fragment's options menu, shown or not. */
    public void setImmersionMenuEnabled(boolean enabled) {
        setHasOptionsMenu(enabled);
    }

    /** The vendor form of the options menu callback: fill the menu, true to show it. */
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /** The inflater for the options and action mode menus: the host activity's. */
    public MenuInflater getMenuInflater() {
        return requireActivity().getMenuInflater();
    }

    /** Called by the activity when an action mode starts over this fragment. */
    public void onActionModeStarted(ActionMode mode) {
    }

    /** Called by the activity when that action mode ends. */
    public void onActionModeFinished(ActionMode mode) {
    }

    public void setThemeRes(int themeRes) {
        mThemeRes = themeRes;
    }

    /** The fragment's own bar: the activity's bar, standing for this fragment's (its pager goes into this view). */
    public ActionBar getActionBar() {
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) getActivity()).getAppCompatActionBar();
            if (bar != null) {
                bar.setHostFragment(this);
            }
            return bar;
        }
        return null;
    }

    public void onContentInsetChanged(Rect contentInset) {
    }

    /**
     * New arguments for a fragment that is shown already (a navigation to it again).
     */
    public void onUpdateArguments(Bundle args) {
    }

    /**
     * The side padding policy of the page's content; it follows the window's width. Set while the page makes its
     * view, it applies once the view is made.
     */
    public void setExtraPaddingPolicy(ExtraPaddingPolicy policy) {
        mExtraPaddingPolicy = policy;
        if (getContext() != null && getView() != null) {
            updateExtraPadding(getResources().getConfiguration());
        }
    }

    public ExtraPaddingPolicy getExtraPaddingPolicy() {
        return mExtraPaddingPolicy;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateExtraPadding(newConfig);
    }

    private void updateExtraPadding(Configuration config) {
        if (mExtraPaddingPolicy != null && config.screenWidthDp != Configuration.SCREEN_WIDTH_DP_UNDEFINED) {
            mExtraPaddingPolicy.onContainerWidthChanged(config.screenWidthDp);
            int extraPadding = mExtraHorizontalPaddingEnable ? mExtraPaddingPolicy.getExtraPaddingDp() : 0;
            if (extraPadding != mExtraPadding) {
                mExtraPadding = extraPadding;
                onExtraPaddingChanged(extraPadding);
            }
        }
    }

    /**
     * Whether the policy's side padding applies to this fragment's content (as the policy, once the view is made).
     */
    public void setExtraHorizontalPaddingEnable(boolean enable) {
        mExtraHorizontalPaddingEnable = enable;
        if (getContext() != null && getView() != null) {
            updateExtraPadding(getResources().getConfiguration());
        }
    }

    /** The content's side padding now (0 while the policy gives none or it is off for this fragment). */
    public int getExtraHorizontalPadding() {
        return Math.max(mExtraPadding, 0);
    }

    /**
     * Told when the content's side padding (dp) changes with the window's width.
     */
    public void onExtraPaddingChanged(int extraPadding) {
    }

    /**
     * The vendor bar collapses its title as the given view scrolls; the plain bar here has no collapsing
     * title, so nothing follows the view.
     */
    public void registerCoordinateScrollView(View view) {
    }

    /**
     * Whether the vendor bar corrects the nested scroll's motion events of the content; the plain bar has no nested
     * scrolling header, so nothing changes here.
     */
    public void setCorrectNestedScrollMotionEventEnabled(boolean enabled) {
    }

    /** Pairs with {@link #registerCoordinateScrollView(View)}. */
    public void unregisterCoordinateScrollView(View view) {
    }

    /** The view whose scroll the bar's title follows (nothing follows it here, see above). */
    public void setCoordinateScrollView(View view) {
    }

    /** Pairs with {@link #setCoordinateScrollView(View)}. */
    public void unsetCoordinateScrollView(View view) {
    }

    /** The options menu is built again ({@link #onCreateOptionsMenu(Menu)} runs anew). */
    public void updateOptionsMenuContent() {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    public AppCompatActivity getAppCompatActivity() {
        return getActivity() instanceof AppCompatActivity ? (AppCompatActivity) getActivity() : null;
    }

    /**
     * The insets of the window's system bars over this fragment's view (empty before it is attached).
     */
    public Rect getContentInset() {
        View view = getView();
        WindowInsets insets = view != null ? view.getRootWindowInsets() : null;
        if (insets == null) {
            return new Rect();
        }
        return new Rect(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
    }

    /**
     * The keyboard shortcuts this fragment offers to its activity's shortcut list; none by default.
     */
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
    }

    /** The fragment's delegate (its action mode). */
    public FragmentDelegate getDelegate() {
        return new FragmentDelegate(this);
    }
}
