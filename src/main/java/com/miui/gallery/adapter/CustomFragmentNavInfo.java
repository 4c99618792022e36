/*
 * Handles a navigation request by declining it on the navigator tagged "miuix.secondaryContent",
 * and otherwise focusing the "miuix.content" navigator and adding or showing this entry's fragment
 * there. The navigation id is recorded in FragmentNavInfo before the fragment transaction is
 * committed.
 */
package com.miui.gallery.adapter;

import android.os.Bundle;

import com.miui.gallery.util.FragmentManagerHelperKt;
import com.miui.gallery.util.FragmentNavInfo;

import miuix.appcompat.app.Fragment;
import miuix.navigator.Navigator;
import miuix.navigator.navigatorinfo.AbstractFragmentNavInfo;

public class CustomFragmentNavInfo extends AbstractFragmentNavInfo {

    public CustomFragmentNavInfo(int navigationId, Class<? extends Fragment> fragment, Bundle args) {
        super(navigationId, fragment, args);
    }

    @Override
    public boolean onNavigate(Navigator navigator) {
        if ("miuix.secondaryContent".equals(navigator.getTag())) {
            return false;
        } else {
            // The navigator passed in is replaced by the one tagged "miuix.content", so the
            // fragment always lands in the main content pane whichever navigator got the request.
            navigator = navigator.getByTag("miuix.content");
            navigator.requestFocus(true);
            // If focus could not be taken, nothing is committed and false is returned.
            if (!navigator.isFocused()) {
                return false;
            } else {
                // Set before the commit, so the shared FragmentNavInfo already holds this id when
                // the fragment is added or shown.
                FragmentNavInfo.INSTANCE.setFragmentNavId(getNavigationId());
                // commitAllowingStateLoss lets the transaction run even after the host has saved
                // its state; such a change is then not part of the saved state.
                FragmentManagerHelperKt.addOrShowFragment(navigator.getFragmentManager(),
                        getFragment(), getArgs()).commitAllowingStateLoss();

                // Example: args without this key give true, and args with it set to true give
                // false.
                return !getArgs().getBoolean("NAVIGATOR_FRAGMENT_WONT_REFRESH_NAVIGATION", false);
            }
        }
    }
}
