package miuix.appcompat.app;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the vendor UI SDK's fragment base class: an AndroidX fragment whose view comes from
 * {@link #onInflateView} and is handed to {@link #onViewInflated} once made; it reaches the vendor-style
 * action bar of its activity.
 */
public class Fragment extends androidx.fragment.app.Fragment {
    private int mThemeRes;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater themed = inflater;
        if (mThemeRes != 0) {
            themed = inflater.cloneInContext(new android.view.ContextThemeWrapper(requireContext(), mThemeRes));
        }
        View view = onInflateView(themed, container, savedInstanceState);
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
}
