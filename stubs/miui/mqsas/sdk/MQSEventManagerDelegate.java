package miui.mqsas.sdk;

import android.util.Log;

import miui.mqsas.sdk.event.GeneralExceptionEvent;

/**
 * Stand-in for the vendor's MQS event reporter (vendor SDK; its quality service can't be had): a report goes to
 * the log.
 */
public final class MQSEventManagerDelegate {
    private static final String TAG = "MQSEventManagerDelegate";
    private static final MQSEventManagerDelegate INSTANCE = new MQSEventManagerDelegate();

    private MQSEventManagerDelegate() {
    }

    public static MQSEventManagerDelegate getInstance() {
        return INSTANCE;
    }

    public void reportGeneralException(GeneralExceptionEvent event) {
        Log.w(TAG, "report " + event);
    }
}
