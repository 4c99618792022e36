package com.miui.gallery.picker.uri;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Asks the cloud for the download urls of the originals of picked cloud items (the picker's image type 2: the caller
 * downloads the originals itself), one task per item whose original is not on the device, and tells its listener
 * on the main thread: the start (how many), the progress, and the end with the items' origin infos. With no task the
 * request ends at once with none. No account signs in to the cloud in this build, so a request with tasks ends
 * unsuccessful.
 */
public class OriginUrlRequestor {
    private final ArrayList<OriginUrlRequestTask> mTasks;
    private final ProgressListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mCancelled;
    private boolean mEnded;

    public OriginUrlRequestor(ArrayList<OriginUrlRequestTask> tasks, ProgressListener listener) {
        mTasks = tasks != null ? tasks : new ArrayList<>();
        mListener = listener;
    }

    /** Starts the request for the picked results (uris and sha1s in the pick's order). */
    public void start(Uri[] results, String[] sha1s) {
        final ArrayList<OriginUrlRequestTask> tasks = new ArrayList<>(mTasks);
        if (mListener != null) {
            mListener.onStart(tasks.size());
        }
        mMainHandler.post(() -> {
            if (mCancelled || mEnded) {
                return;
            }
            mEnded = true;
            if (mListener != null) {
                mListener.onEnd(new ArrayList<>(), tasks.isEmpty());
            }
        });
    }

    /** Stops the request; the listener hears onCancelled unless it has ended. */
    public void cancel() {
        if (mCancelled || mEnded) {
            return;
        }
        mCancelled = true;
        if (mListener != null) {
            mListener.onCancelled();
        }
    }

    /** Drops the request as its screen goes: the listener hears nothing more. */
    public void destroy() {
        mCancelled = true;
        mMainHandler.removeCallbacksAndMessages(null);
    }

    /** What the request tells on the main thread. */
    public interface ProgressListener {
        void onStart(int total);

        void onUpdate(int progress);

        void onEnd(ArrayList<OriginInfo> result, boolean succeed);

        void onCancelled();
    }

    /** An item whose original url is asked for: its place in the results, its cloud row, size and server type. */
    public static class OriginUrlRequestTask {
        public final int mPosition;
        public final Uri mDownloadUri;
        public final int mHeight;
        public final int mWidth;
        public final int mServerType;

        public OriginUrlRequestTask(int position, Uri downloadUri, int height, int width, int serverType) {
            mPosition = position;
            mDownloadUri = downloadUri;
            mHeight = height;
            mWidth = width;
            mServerType = serverType;
        }
    }

    /** The cloud's answer for an item: where its original is downloaded from. */
    public static class OriginInfo {
        public final int mPosition;
        public final String mUrl;
        public final int mWidth;
        public final int mHeight;

        public OriginInfo(int position, String url, int width, int height) {
            mPosition = position;
            mUrl = url;
            mWidth = width;
            mHeight = height;
        }

        public String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("position", mPosition);
                json.put("url", mUrl);
                json.put("width", mWidth);
                json.put("height", mHeight);
            } catch (JSONException e) {
                return "{}";
            }
            return json.toString();
        }
    }
}
