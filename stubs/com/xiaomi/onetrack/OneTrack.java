package com.xiaomi.onetrack;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the vendor's OneTrack analytics SDK, whose upload service can't be had here. An instance
 * records each tracked event as one JSON line ({"event": name, "params": {...}, "time": ms}) in
 * files/onetrack/events.log of the app, which is where a test or a person looks for it.
 */
public class OneTrack {
    public enum Mode { APP, PLUGIN, SDK }

    private static volatile boolean sNetworkEnabled;
    private final File mLog;

    private OneTrack(Context context) {
        mLog = new File(new File(context.getFilesDir(), "onetrack"), "events.log");
    }

    public static OneTrack createInstance(Context context, Configuration configuration) {
        return new OneTrack(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static void setAccessNetworkEnable(Context context, boolean enable) {
        sNetworkEnabled = enable;
    }

    public static boolean isAccessNetworkEnable() {
        return sNetworkEnabled;
    }

    public File getEventLog() {
        return mLog;
    }

    public void track(String eventName, Map<String, ?> params) {
        JSONObject line = new JSONObject();
        try {
            line.put("event", eventName);
            JSONObject p = new JSONObject();
            if (params != null) {
                for (Map.Entry<String, ?> e : params.entrySet()) {
                    p.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : String.valueOf(e.getValue()));
                }
            }
            line.put("params", p);
            line.put("time", System.currentTimeMillis());
        } catch (org.json.JSONException e) {
            return;
        }
        synchronized (OneTrack.class) {
            mLog.getParentFile().mkdirs();
            try (FileWriter w = new FileWriter(mLog, true)) {
                w.write(line.toString());
                w.write('\n');
            } catch (IOException e) {
                android.util.Log.w("OneTrack", "record event failed", e);
            }
        }
    }
}
