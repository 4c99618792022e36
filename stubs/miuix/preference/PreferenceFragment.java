package miuix.preference;

import android.os.Bundle;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Stand-in for the UI library's preference fragment (outside code that no registry serves): the served androidx
 * PreferenceFragmentCompat, with the library's extra horizontal padding of the list (16dp a side, on unless the
 * page turns it off).
 */
public abstract class PreferenceFragment extends PreferenceFragmentCompat {
    private boolean mExtraHorizontalPaddingEnable = true;

    public void setExtraHorizontalPaddingEnable(boolean enable) {
        mExtraHorizontalPaddingEnable = enable;
        applyPadding();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        applyPadding();
    }

    private void applyPadding() {
        if (getView() == null || getListView() == null) {
            return;
        }
        int padding = mExtraHorizontalPaddingEnable
                ? Math.round(16 * getResources().getDisplayMetrics().density) : 0;
        getListView().setPadding(padding, getListView().getPaddingTop(), padding, getListView().getPaddingBottom());
    }
}
