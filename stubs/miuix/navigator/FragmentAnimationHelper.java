package miuix.navigator;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for the vendor UI SDK's helper of the content/secondary content transitions: the secondary content is
 * on top while it holds a shown fragment; hiding the content fragment hides the content area's fragment (no
 * animation here).
 */
public class FragmentAnimationHelper {
    private FragmentAnimationHelper() {
    }

    public static boolean isSecondaryOnTopNow(Navigator navigator) {
        Navigator secondary = navigator == null ? null : navigator.getByTag(Navigator.TAG_SECONDARY_CONTENT);
        if (secondary == null) {
            return false;
        }
        Fragment fragment = secondary.getFragmentManager().findFragmentByTag(Navigator.TAG_SECONDARY_CONTENT);
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }

    public static void hideContentFragment(NavigatorImpl navigator) {
        Navigator content = navigator == null ? null : navigator.getByTag(Navigator.TAG_CONTENT);
        if (content == null) {
            return;
        }
        Fragment fragment = content.getFragmentManager().findFragmentByTag(Navigator.TAG_CONTENT);
        if (fragment != null && fragment.getView() != null) {
            fragment.getView().setVisibility(View.INVISIBLE);
        }
    }
}
