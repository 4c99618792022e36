package miuix.navigator;

import androidx.fragment.app.FragmentManager;

/**
 * Stand-in for the vendor UI SDK's navigator implementation: the base navigator of a navigation activity, which
 * holds the content and secondary content navigators.
 */
public class NavigatorImpl extends Navigator {
    public NavigatorImpl(String tag, FragmentManager fragmentManager, int containerId) {
        super(tag, fragmentManager, containerId, null);
    }
}
