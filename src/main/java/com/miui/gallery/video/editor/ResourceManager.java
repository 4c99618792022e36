/*
 * Collects the JSON resource descriptions under an assets folder. It sorts the folder's entries by
 * name, parses each ".json" entry directly, and looks one level into every other entry for more
 * ".json" files. Deeper folders are not visited. Each readable file becomes one JSONObject, and
 * files that fail to read or parse are logged and skipped.
 */
package com.miui.gallery.video.editor;

import android.content.res.AssetManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads the video editor's bundled resource descriptions (filters, audios): every .json file in an assets
 * folder, or in its sub-folders (one a resource), as a JSONObject.
 */
class ResourceManager {
    private static final String TAG = "ResourceManager";

    /** The descriptions under assets/dir in name order; null when the folder can't be listed. */
    ArrayList<JSONObject> loadAllResourceFromAssets(AssetManager assets, String dir) {
        String[] entries;
        try {
            entries = assets.list(dir);
        } catch (IOException e) {
            Log.w(TAG, "list " + dir + " failed", e);
            // A folder that cannot be listed gives null, while an empty listing gives an empty
            // list, so callers can tell the two apart.
            return null;
        }
        ArrayList<JSONObject> result = new ArrayList<>();
        if (entries == null) {
            return result;
        }
        // Sorting fixes the result order by entry name, since the listing order is not relied on.
        java.util.Arrays.sort(entries);
        for (String entry : entries) {
            String path = dir + "/" + entry;
            if (entry.endsWith(".json")) {
                addJson(assets, path, result);
                continue;
            }
            try {
                String[] children = assets.list(path);
                if (children != null) {
                    java.util.Arrays.sort(children);
                    for (String child : children) {
                        if (child.endsWith(".json")) {
                            addJson(assets, path + "/" + child, result);
                        }
                    }
                }
            } catch (IOException e) {
                // A sub-folder that cannot be listed is skipped, and the remaining entries are
                // still read.
                Log.w(TAG, "list " + path + " failed", e);
            }
        }
        return result;
    }

    private static void addJson(AssetManager assets, String path, ArrayList<JSONObject> result) {
        // The whole file is read into memory and decoded as UTF-8 before parsing, and the stream
        // is closed on every path.
        try (InputStream is = assets.open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = is.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            result.add(new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            // A bad file adds nothing, so one broken description does not stop the others.
            Log.w(TAG, "read " + path + " failed", e);
        }
    }
}
