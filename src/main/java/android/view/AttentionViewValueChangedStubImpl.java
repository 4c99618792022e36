/*
 * Finds a TextView whose resource entry name is mainTestPercent within a view hierarchy and
 * forwards each new text it shows to a power-keeper policy object from the whetstone.activity
 * service. The constructor resolves that object and its notifyViewValue method once, by
 * reflection. attentionViewValueChanged walks the tree depth-first and adds a TextWatcher to each
 * match. The watcher calls notifyViewValue only when the text differs from the last text it
 * handled, which is held in mViewValue.
 */
package android.view;

import android.os.IBinder;
import android.os.ServiceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.TextView;

import java.lang.reflect.Method;

public class AttentionViewValueChangedStubImpl implements AttentionViewValueChangedStub {
    private static final String TAG = "AttentionViewValueChangedStubImpl";
    /**
     * Starts as a single space, so the first other text is reported.
     */
    public String mViewValue = " ";
    private Object mPowerKeeperPolicyObj;
    private Method mGetPowerKeeperPolicyMethod;
    private Method mNotifyViewValueMethod;

    /**
     * If a reflective step fails, the error is logged and later fields stay null; notify calls
     * then throw inside afterTextChanged and are only logged.
     */
    AttentionViewValueChangedStubImpl() {
        try {
            Object[] args = {ServiceManager.getService("whetstone.activity")};
            Object mWhetStoneServiceObj =
                    Class.forName("com.miui.whetstone.server.IWhetstoneActivityManager$Stub")
                            .getMethod("asInterface", new Class[] {IBinder.class})
                            .invoke(null, args);

            mGetPowerKeeperPolicyMethod =
                    mWhetStoneServiceObj.getClass().getMethod("getPowerKeeperPolicy");
            mPowerKeeperPolicyObj =
                    mGetPowerKeeperPolicyMethod.invoke(mWhetStoneServiceObj);

            mNotifyViewValueMethod = mPowerKeeperPolicyObj.getClass()
                    .getMethod("notifyViewValue", new Class[] {String.class});
        } catch(Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void attentionViewValueChanged(View view) {
        try {
            if (view instanceof TextView) {
                if (view.getResources().getResourceEntryName(view.getId()).equals("mainTestPercent")) {
                    TextView logTextView = (TextView)view;
                    logTextView.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            final String text = s.toString();
                            if (text.equals(mViewValue)) {
                                return;
                            }
                            try {
                                mNotifyViewValueMethod.invoke(mPowerKeeperPolicyObj, text);
                            } catch (Exception e) {
                                Log.e(TAG, e.toString());
                            }
                            // Set even when the notify attempt failed, so the same text is not
                            // retried.
                            mViewValue = text;
                        }
                    });
                    // A match ends this branch, so the ViewGroup descent below runs only for views
                    // that don't match.
                    return;
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                int count = group.getChildCount();
                for (int index = 0; index < count; index++) {
                    View child = group.getChildAt(index);
                    attentionViewValueChanged(child);
                }
            }
        } catch(Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}
