package miuix.androidbasewidget.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Stand-in for the vendor UI SDK's fragment pager adapter: AndroidX's FragmentStateAdapter.
 */
public abstract class FragmentStateAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {
    public FragmentStateAdapter(Fragment fragment) {
        super(fragment);
    }

    public FragmentStateAdapter(FragmentActivity activity) {
        super(activity);
    }
}
