/*
 * Forwards each text passed to onSetText into the meeting policy. The package name is read from
 * the first view's context and cached; for supported packages the shared policy is fetched and
 * initialized once, then every text goes to postSetText.
 */
package android.widget;

import android.text.TextUtils;

public class MeetingPowerPolicyImpl implements MeetingPowerPolicyStub {
    private String mPackageName;
    private MeetingPolicyFactory.IMeetingPowerPolicy mMeetingPowerPolicy;
    
    @Override
    public void onSetText(TextView textView, CharSequence text) {
        if (TextUtils.isEmpty(mPackageName)) {
            mPackageName = textView.getContext().getPackageName();
        }
        if (MeetingPolicyFactory.support(mPackageName)) {
            if (mMeetingPowerPolicy == null) {
                mMeetingPowerPolicy = MeetingPolicyFactory.getInstance(mPackageName);
                mMeetingPowerPolicy.init(textView.getContext());
            }
            mMeetingPowerPolicy.postSetText(textView, text);
        }
    }

}
