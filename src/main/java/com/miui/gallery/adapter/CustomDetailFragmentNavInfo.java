/*
 * Places a detail fragment into the secondary content pane of a split navigator. If the pane
 * already shows a fragment of the same class that was opened from the navigator, that fragment
 * gets the new arguments in place. Otherwise it trims the back stack when this navigation is not
 * saved, finishes any edit action mode in the primary content and focuses the secondary navigator.
 * It then commits a replace whose animations depend on the navigation mode, and hides the primary
 * content when a fresh stack starts.
 */
package com.miui.gallery.adapter;

import android.os.Bundle;

import androidx.fragment.app.FragmentHelper;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miui.gallery.R;
import com.miui.gallery.base_optimization.fragment.utils.FragmentUtils;

import miuix.appcompat.app.Fragment;
import miuix.navigator.FragmentAnimationHelper;
import miuix.navigator.Navigator;
import miuix.navigator.NavigatorImpl;
import miuix.navigator.navigatorinfo.DetailFragmentNavInfo;
import miuix.view.EditActionMode;

public class CustomDetailFragmentNavInfo extends DetailFragmentNavInfo {
    /**
     * Set during onNavigate. It keeps its previous value when the current secondary fragment or
     * its arguments are null.
     */
    public boolean mLastIsFromNavigator = false;

    public CustomDetailFragmentNavInfo(int id, Class<? extends Fragment> fragmentClass, Bundle args) {
        super(id, fragmentClass, args);
    }

    @Override
    public boolean onNavigate(Navigator usingNavigator) {
        Navigator secondNavigator = usingNavigator.getByTag("miuix.secondaryContent");
        FragmentManager managerSecondary = secondNavigator.getFragmentManager();
        androidx.fragment.app.Fragment currentSecondaryFragment = managerSecondary.findFragmentByTag("miuix.secondaryContent");
        if (currentSecondaryFragment != null && currentSecondaryFragment.getArguments() != null) {
            mLastIsFromNavigator = currentSecondaryFragment.getArguments().getBoolean("is_from_navigator");
        }
        if (mLastIsFromNavigator && getFragment().isInstance(currentSecondaryFragment)) {
            // A state-saved fragment is removed, allowing state loss, and the normal replace below
            // runs. Otherwise the fragment takes the new args and false is returned, because no
            // transaction was made.
            if (currentSecondaryFragment.isStateSaved()){
                managerSecondary.beginTransaction().remove(currentSecondaryFragment).commitAllowingStateLoss();
            }else {
                ((Fragment)currentSecondaryFragment).onUpdateArguments(getArgs());
                return false;
            }
        }

        boolean isBackStackEmpty = managerSecondary.getBackStackEntryCount() == 0;
        Navigator.Mode mode = usingNavigator.getNavigationMode();
        boolean isNavigatorLc = mode == Navigator.Mode.NLC
                || mode == Navigator.Mode.LC;
        boolean secondaryOnTopNow = false;
        // When this entry is not saved to the back stack, existing entries are cleared and the
        // stack counts as empty. Outside LC and NLC modes, it also records whether the secondary
        // pane is on top, which later drops the exit animation and skips hiding the content.
        if (!isSaveToBackStack() && !isBackStackEmpty) {
            isBackStackEmpty = true;
            FragmentHelper.cleanBackStackAllowingStateLoss(managerSecondary);
            if (!isNavigatorLc && FragmentAnimationHelper.isSecondaryOnTopNow(usingNavigator)) {
                secondaryOnTopNow = true;
            }
        }

        if (FragmentUtils.isFragmentOperable(currentSecondaryFragment)){
            managerSecondary.executePendingTransactions();
        }
        // Only when the navigation starts from a navigator other than the secondary one, a running
        // edit action mode in the primary content fragment is finished.
        if (usingNavigator != secondNavigator) {
            Navigator contentNavigator = usingNavigator.getByTag("miuix.content");
            FragmentManager content = contentNavigator.getFragmentManager();
            androidx.fragment.app.Fragment currentFragment = content.findFragmentByTag("miuix.content");
            if (currentFragment instanceof Fragment) {
                Fragment fragmentMiuix = (Fragment) currentFragment;
                if (fragmentMiuix.getDelegate().getActionMode() instanceof EditActionMode) {
                    fragmentMiuix.getDelegate().getActionMode().finish();
                }
            }
        }

        secondNavigator.requestFocus(true);
        // If the secondary navigator does not take focus, nothing is committed and false is
        // returned.
        if (!secondNavigator.isFocused()) {
            return false;
        }
        androidx.fragment.app.FragmentTransaction transaction = managerSecondary.beginTransaction();
        // In LC mode without back-stack saving, (false || false) selects the else branch, so the
        // outgoing fragment gets no exit animation. Saving while the pane is not on top always
        // takes the first branch.
        if (!secondaryOnTopNow && (isSaveToBackStack() || !isNavigatorLc)) {
            transaction.setCustomAnimations(0,
                    R.anim.miuix_appcompat_fragment_transition_activity_open_exit,
                    R.anim.miuix_appcompat_fragment_transition_activity_close_enter,
                    R.anim.miuix_appcompat_fragment_transition_activity_close_exit);
        } else {
            transaction.setCustomAnimations(0,
                    0,
                    R.anim.miuix_appcompat_fragment_transition_activity_close_enter,
                    R.anim.miuix_appcompat_fragment_transition_activity_close_exit);
        }

        // An entry is pushed when saving is requested or when the stack is empty, so even the
        // first detail can be popped.
        if (isSaveToBackStack() || isBackStackEmpty) {
            transaction.addToBackStack(null);
        }
        transaction.replace(R.id.secondary_content_decor, getFragment(), getArgs(),
                "miuix.secondaryContent");
        transaction.commitAllowingStateLoss();
        // The primary content is hidden only when a fresh stack starts and the secondary pane was
        // not already on top.
        if (isBackStackEmpty && !secondaryOnTopNow) {
            FragmentAnimationHelper.hideContentFragment(
                    (NavigatorImpl) usingNavigator.getBaseNavigator());
        }
        return true;
    }
}
