package miui.analytics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the vendor's old analytics SDK (miui.analytics.XiaomiAnalytics), whose upload service can't be
 * had here. Events are tracked inside a session that startSession opens with the app's context; each becomes one
 * JSON line ({"event": name, "value": ..., "params": {...}, "time": ms}) in files/analytics/events.log of the app.
 * An event tracked outside a session is dropped, as the SDK drops it.
 */
public class XiaomiAnalytics {
    private static final String TAG = "XiaomiAnalytics";
    private static final XiaomiAnalytics sInstance = new XiaomiAnalytics();

    private File mLog;

    private XiaomiAnalytics() {
    }

    public static XiaomiAnalytics getInstance() {
        return sInstance;
    }

    public synchronized void startSession(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mLog = new File(new File(app.getFilesDir(), "analytics"), "events.log");
    }

    public synchronized void endSession() {
        mLog = null;
    }

    public void trackEvent(String event) {
        record(event, null, null);
    }

    public void trackEvent(String event, String value) {
        record(event, value, null);
    }

    public void trackEvent(String event, long value) {
        record(event, value, null);
    }

    public void trackEvent(String event, Object value) {
        record(event, value, null);
    }

    public void trackEvent(String event, Map<String, String> params) {
        record(event, null, params);
    }

    private synchronized void record(String event, Object value, Map<String, String> params) {
        if (mLog == null) {
            android.util.Log.w(TAG, "no session, dropped " + event);
            return;
        }
        JSONObject line = new JSONObject();
        try {
            line.put("event", event);
            if (value != null) {
                line.put("value", String.valueOf(value));
            }
            if (params != null) {
                JSONObject p = new JSONObject();
                for (Map.Entry<String, String> e : params.entrySet()) {
                    p.put(String.valueOf(e.getKey()), e.getValue() == null ? JSONObject.NULL : e.getValue());
                }
                line.put("params", p);
            }
            line.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            return;
        }
        mLog.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(mLog, true)) {
            w.write(line.toString());
            w.write('\n');
        } catch (IOException e) {
            android.util.Log.w(TAG, "record event failed", e);
        }
    }
}
