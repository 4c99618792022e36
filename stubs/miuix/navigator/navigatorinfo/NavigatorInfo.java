package miuix.navigator.navigatorinfo;

import miuix.navigator.Navigator;

/**
 * Stand-in for the vendor UI SDK's navigation target: its id, and what it does to a navigator.
 */
public abstract class NavigatorInfo {
    private final int mNavigationId;

    protected NavigatorInfo(int navigationId) {
        mNavigationId = navigationId;
    }

    public int getNavigationId() {
        return mNavigationId;
    }

    /**
     * Navigates; answers whether the navigation's selection follows.
     */
    public abstract boolean onNavigate(Navigator navigator);
}
