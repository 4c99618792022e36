package miuix.appcompat.app;

import android.view.ActionMode;

/**
 * Stand-in for the vendor UI SDK's fragment delegate: the fragment's action mode is the one that runs in its
 * activity.
 */
public class FragmentDelegate {
    private final Fragment mFragment;

    FragmentDelegate(Fragment fragment) {
        mFragment = fragment;
    }

    public ActionMode getActionMode() {
        return mFragment.getActivity() instanceof AppCompatActivity
                ? ((AppCompatActivity) mFragment.getActivity()).getCurrentActionMode() : null;
    }
}
