package miuix.navigator.navigatorinfo;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import miuix.navigator.Navigator;

/**
 * Stand-in for the vendor UI SDK's fragment target: a fragment class with its arguments, put into the content
 * area of the navigator (the one it was found under, its "miuix.content" otherwise).
 */
public abstract class AbstractFragmentNavInfo extends NavigatorInfo {
    private final Class<? extends miuix.appcompat.app.Fragment> mFragment;
    private final Bundle mArgs;

    protected AbstractFragmentNavInfo(int navigationId, Class<? extends miuix.appcompat.app.Fragment> fragment, Bundle args) {
        super(navigationId);
        mFragment = fragment;
        mArgs = args != null ? args : new Bundle();
    }

    public Class<? extends miuix.appcompat.app.Fragment> getFragment() {
        return mFragment;
    }

    public Bundle getArgs() {
        return mArgs;
    }

    @Override
    public boolean onNavigate(Navigator navigator) {
        Navigator content = navigator.getByTag(Navigator.TAG_CONTENT);
        if (content == null) {
            return false;
        }
        FragmentManager fm = content.getFragmentManager();
        String tag = mFragment.getName();
        Fragment existing = fm.findFragmentByTag(tag);
        if (existing != null && existing.isAdded()) {
            return true;
        }
        fm.beginTransaction().replace(content.getContainerId(), mFragment, mArgs, tag).commitAllowingStateLoss();
        return true;
    }
}
