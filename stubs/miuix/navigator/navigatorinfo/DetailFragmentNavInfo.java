package miuix.navigator.navigatorinfo;

import android.os.Bundle;

/**
 * Stand-in for the vendor UI SDK's navigation target that shows a detail fragment in the navigator's content.
 */
public class DetailFragmentNavInfo extends AbstractFragmentNavInfo {
    public DetailFragmentNavInfo(int navigationId, Class<? extends miuix.appcompat.app.Fragment> fragment, Bundle args,
                                 boolean addToBackStack) {
        super(navigationId, fragment, args);
    }
}
