package miuix.navigator.navigatorinfo;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import miuix.navigator.Navigator;

/**
 * Stand-in for the vendor UI SDK's navigation target that shows a detail fragment in the navigator's secondary
 * content (in its content where there is none), on the secondary content's back stack unless told otherwise.
 */
public class DetailFragmentNavInfo extends AbstractFragmentNavInfo {
    private final boolean mSaveToBackStack;

    public DetailFragmentNavInfo(int navigationId, Class<? extends miuix.appcompat.app.Fragment> fragment, Bundle args,
                                 boolean addToBackStack) {
        super(navigationId, fragment, args);
        mSaveToBackStack = addToBackStack;
    }

    public DetailFragmentNavInfo(int navigationId, Class<? extends miuix.appcompat.app.Fragment> fragment, Bundle args) {
        this(navigationId, fragment, args, true);
    }

    public boolean isSaveToBackStack() {
        return mSaveToBackStack;
    }

    @Override
    public boolean onNavigate(Navigator navigator) {
        Navigator secondary = navigator.getByTag(Navigator.TAG_SECONDARY_CONTENT);
        if (secondary == null) {
            return super.onNavigate(navigator);
        }
        FragmentTransaction transaction = secondary.getFragmentManager().beginTransaction()
                .replace(secondary.getContainerId(), getFragment(), getArgs(), Navigator.TAG_SECONDARY_CONTENT);
        if (mSaveToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
        return true;
    }
}
