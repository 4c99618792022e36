/*
 * Describes a background-music choice for the video editor and builds the list of choices off the
 * main thread. loadAllLocalAudios reads JSON descriptors from the asset folder "audios" through
 * ResourceManager and parses each with parseJsonObject. It returns NONE first, each parsed
 * pre-installed audio in the order the scan returned them, and CUSTOM last. The list goes once to
 * a LoadListener on the main thread.
 */
package com.miui.gallery.video.editor;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.miui.gallery.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalAudio {

    private static final String TAG = "LocalAudio";
    /**
     * resType tells entries apart: CUSTOM and NONE are the fixed list ends with a null fileUri,
     * while every parsed asset is PRE_INSTALLED.
     */
    public static final int RES_TYPE_CUSTOM = 0;
    public static final int RES_TYPE_PRE_INSTALLED = 1;
    public static final int RES_TYPE_NONE = 2;
    private String fileUri;
    private int nameResId;
    private int iconResId;
    private int resType;
    private boolean extra;

    public LocalAudio(int resType, String fileUri, int nameResId, int iconResId) {
        // extra defaults to false.
        this(resType, fileUri, nameResId, iconResId, false);
    }

    public LocalAudio(int resType, String fileUri, int nameResId, int iconResId, boolean extra) {
        this.resType = resType;
        this.fileUri = fileUri;
        this.nameResId = nameResId;
        this.iconResId = iconResId;
        this.extra = extra;
    }

    public boolean isExtra() {
        return extra;
    }

    public String getFileUri() {
        return fileUri;
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getResType() {
        return resType;
    }

    public interface LoadListener {
        public void onLoadSuccess(List<LocalAudio> audios);
    }

    /**
     * Runs on AsyncTask's shared pool; with no readable assets the result is just NONE and CUSTOM,
     * two entries. listener must not be null, as it is called without a check.
     */
    public static void loadAllLocalAudios(final Context context, final LoadListener listener) {
        new AsyncTask<Void, Void, ArrayList<LocalAudio>>() {
            @Override
            protected ArrayList<LocalAudio> doInBackground(Void... params) {
                ArrayList<LocalAudio> audios = new ArrayList<LocalAudio>();
                audios.add(NONE);//将“无”添加到最开始
                ResourceManager manager = new ResourceManager();
                ArrayList<JSONObject> jsonObjects = manager.loadAllResourceFromAssets(context.getAssets(),"audios");
                if (jsonObjects != null && !jsonObjects.isEmpty()) {
                    for (JSONObject jsonObject : jsonObjects) {
                        LocalAudio audio = parseJsonObject(context, jsonObject);
                        if (audio != null) {
                            audios.add(audio);
                        }
                    }
                }
                audios.add(CUSTOM);//将“自定义”添加到最后
                return audios;
            }

            @Override
            protected void onPostExecute(ArrayList<LocalAudio> filters) {
                super.onPostExecute(filters);
                listener.onLoadSuccess(filters);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * package and uri are required: if either is missing getString throws, the error is logged and
     * null is returned so the entry is skipped. Icon and name are resolved by resource name inside
     * that package and stay 0 when absent or not found.
     */
    private static LocalAudio parseJsonObject(Context context, JSONObject jsonObject) {
        try {
            String audioPackage = jsonObject.getString("package");
            String audioUri = jsonObject.getString("uri");
            String iconResName = jsonObject.optString("iconRes");
            boolean extra = jsonObject.optBoolean("extra");
            int iconResId = 0;
            if (!TextUtils.isEmpty(iconResName)) {
                int id = context.getResources().getIdentifier(iconResName, "drawable", audioPackage);
                iconResId = id;
            }
            int nameResId = 0;
            String filterNameRes = jsonObject.optString("nameRes");
            if (!TextUtils.isEmpty(filterNameRes)) {
                int id = context.getResources().getIdentifier(filterNameRes, "string", audioPackage);
                nameResId = id;
            }
            return new LocalAudio(RES_TYPE_PRE_INSTALLED, audioUri, nameResId, iconResId, extra);
        } catch (JSONException e) {
            Log.d(TAG, "parse error :" + e.toString());
        }
        return null;
    }

    /**
     * NONE and CUSTOM share the same icon selector and differ only in resType and name.
     */
    private static final LocalAudio NONE = new LocalAudio(RES_TYPE_NONE, null,
            R.string.video_editor_audio_none,
            R.drawable.video_editor_icon_audio_none_selector);
    private static final LocalAudio CUSTOM = new LocalAudio(RES_TYPE_CUSTOM, null,
            R.string.video_editor_audio_custom,
            R.drawable.video_editor_icon_audio_none_selector);

}
