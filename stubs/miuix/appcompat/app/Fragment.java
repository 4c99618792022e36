package miuix.appcompat.app;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import miuix.container.ExtraPaddingPolicy;

/**
 * Stand-in for the vendor UI SDK's fragment base class: an AndroidX fragment whose view comes from
 * {@link #onInflateView} and is handed to {@link #onViewInflated} once made; it reaches the vendor-style
 * action bar of its activity.
 */
public class Fragment extends androidx.fragment.app.Fragment {
    private int mThemeRes;
    private ExtraPaddingPolicy mExtraPaddingPolicy;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater themed = inflater;
        if (mThemeRes != 0) {
            themed = inflater.cloneInContext(new android.view.ContextThemeWrapper(requireContext(), mThemeRes));
        }
        View view = onInflateView(themed, container, savedInstanceState);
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

    public void setThemeRes(int themeRes) {
        mThemeRes = themeRes;
    }

    public ActionBar getActionBar() {
        if (getActivity() instanceof AppCompatActivity) {
            return ((AppCompatActivity) getActivity()).getAppCompatActionBar();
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

    /** The side padding policy of the page's content; it follows the window's width. */
    public void setExtraPaddingPolicy(ExtraPaddingPolicy policy) {
        mExtraPaddingPolicy = policy;
        if (getContext() != null) {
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
        }
    }
}
