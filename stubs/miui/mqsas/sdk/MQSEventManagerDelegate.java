package miui.mqsas.sdk;

import android.os.Bundle;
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

    /** Reports a process over its memory limit; true would ask the caller for a heap dump, which no service asks here. */
    public boolean reportHighMemoryEvent(String packageName, String processName, long versionCode, String summary) {
        Log.w(TAG, "high memory " + packageName + "/" + processName + " v" + versionCode + ": " + summary);
        return false;
    }

    /** Reports a resource that is close to leaking (Java heap, file descriptors), with its dump files in extra. */
    public void reportResourcePreleakEvent(int type, int pid, String processName, String packageName,
            long versionCode, String summary, Bundle extra) {
        Log.w(TAG, "resource preleak " + type + " " + packageName + "/" + processName + "(" + pid + ") v"
                + versionCode + ": " + summary + " " + extra);
    }
}
