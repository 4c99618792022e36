package miuix.navigator.navigatorinfo;

import android.content.Context;
import android.content.Intent;

import miuix.navigator.Navigator;

/**
 * Stand-in for the vendor UI SDK's navigation target that starts an activity.
 */
public class ActivityNavInfo extends NavigatorInfo {
    private final Context mContext;
    private final Intent mIntent;

    public ActivityNavInfo(Context context, int navigationId, Intent intent) {
        super(navigationId);
        mContext = context;
        mIntent = intent;
    }

    @Override
    public boolean onNavigate(Navigator navigator) {
        if (mContext == null || mIntent == null) {
            return false;
        }
        mContext.startActivity(mIntent);
        return true;
    }
}
