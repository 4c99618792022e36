package miuix.navigator.navigatorinfo;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import miuix.navigator.Navigator;

/**
 * Stand-in for the vendor UI SDK's update target: the content fragment of the class that is shown already gets
 * the new arguments (through its onUpdateArguments) instead of a new instance; else it is shown.
 */
public class UpdateFragmentNavInfo extends AbstractFragmentNavInfo {
    private final boolean mUpdateSelection;

    public UpdateFragmentNavInfo(int navigationId, Class<? extends miuix.appcompat.app.Fragment> fragment, Bundle args, boolean updateSelection) {
        super(navigationId, fragment, args);
        mUpdateSelection = updateSelection;
    }

    @Override
    public boolean onNavigate(Navigator navigator) {
        Navigator content = navigator.getByTag(Navigator.TAG_CONTENT);
        if (content != null) {
            Fragment shown = content.getFragmentManager().findFragmentByTag(getFragment().getName());
            if (shown instanceof miuix.appcompat.app.Fragment && shown.isAdded()) {
                ((miuix.appcompat.app.Fragment) shown).onUpdateArguments(getArgs());
                return mUpdateSelection;
            }
        }
        return super.onNavigate(navigator) && mUpdateSelection;
    }
}
