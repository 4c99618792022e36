package miuix.navigator.navigatorinfo;

import android.content.Context;

import miuix.navigator.Navigator;

/**
 * Stand-in for the vendor UI SDK's navigation target that shows the detail fragment where the navigator can
 * host it, else starts the activity.
 */
public class AutoNavInfo extends NavigatorInfo {
    private final DetailFragmentNavInfo mDetail;
    private final ActivityNavInfo mActivity;

    public AutoNavInfo(int navigationId, Context context, DetailFragmentNavInfo detail, ActivityNavInfo activity) {
        super(navigationId);
        mDetail = detail;
        mActivity = activity;
    }

    @Override
    public boolean onNavigate(Navigator navigator) {
        if (mDetail != null && mDetail.onNavigate(navigator)) {
            return true;
        }
        return mActivity != null && mActivity.onNavigate(navigator);
    }
}
