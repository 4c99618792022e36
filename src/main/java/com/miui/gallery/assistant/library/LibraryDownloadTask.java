package com.miui.gallery.assistant.library;

import android.app.job.JobInfo;

import com.miui.gallery.pendingtask.PendingTaskManager;
import com.miui.gallery.pendingtask.base.PendingTask;
import com.miui.gallery.util.GsonUtils;
import com.miui.gallery.util.logger.DefaultLogger;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The pending task that an analysis posts when its libraries are missing: its data names the
 * libraries ("libraryIds") and the analysis's own task ("originalType", "originalData"). On an
 * unmetered network it downloads the libraries; once they all load, the analysis's task is posted
 * again with its data.
 */
public class LibraryDownloadTask extends PendingTask<JSONObject> {
    private static final String TAG = "LibraryDownloadTask";

    public LibraryDownloadTask(int type) {
        super(type);
    }

    @Override
    public int getNetworkType() {
        return JobInfo.NETWORK_TYPE_UNMETERED;
    }

    @Override
    public boolean requireCharging() {
        return false;
    }

    @Override
    public boolean requireDeviceIdle() {
        return false;
    }

    @Override
    public JSONObject parseData(byte[] data) throws Exception {
        return data == null ? null : new JSONObject(new String(data, StandardCharsets.UTF_8));
    }

    @Override
    public byte[] wrapData(JSONObject data) throws Exception {
        return data == null ? null : data.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Never asks for another run itself: the analysis posts it again when it still misses its
     * libraries.
     */
    @Override
    public boolean process(JSONObject data) throws Exception {
        if (data == null) {
            return false;
        }
        long[] libraryIds = GsonUtils.fromJson(data.optString("libraryIds"), long[].class);
        LibraryManager manager = LibraryManager.getInstance();
        manager.downloadLibraries(libraryIds);
        if (isCancelled() || !manager.loadLibrary(libraryIds)) {
            DefaultLogger.w(TAG, "libraries %s not ready", data.optString("libraryIds"));
            return false;
        }
        if (data.has("originalType")) {
            PendingTaskManager.getInstance().postTask(data.getInt("originalType"),
                    data.optJSONObject("originalData"), TAG);
        }
        return false;
    }
}
