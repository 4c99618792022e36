package com.lanlaza.nexeditorsdk;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Applies a template to a project. A template file is JSON: {"template_name": .., "clips": [{"effect":
 * id, "transition": id, "duration": ms}, ..]}; the project's clips take its clip entries in turn (the
 * entries repeat when there are more clips).
 */
public class nexTemplateComposer {

    /** The effect and transition ids of the template that the library lacks, or null when it has them all. */
    public static String[] checkMissEffects(nexEffectLibrary library, InputStream txt) {
        try {
            return findMissing(library, readClips(txt));
        } catch (IOException | JSONException e) {
            return new String[]{"bad template: " + e.getMessage()};
        }
    }

    private static String[] findMissing(nexEffectLibrary library, JSONArray clips) {
        Set<String> missing = new LinkedHashSet<>();
        for (int i = 0; i < clips.length(); i++) {
            JSONObject clip = clips.optJSONObject(i);
            for (String key : new String[]{"effect", "transition"}) {
                String id = clip == null ? null : clip.optString(key, null);
                if (id != null && !library.hasEffect(id)) {
                    missing.add(id);
                }
            }
        }
        return missing.isEmpty() ? null : missing.toArray(new String[0]);
    }

    /**
     * Sets the template's effects, transitions and times on the project's clips. The path is an asset
     * path of resContext (appContext where none) or an absolute file path.
     *
     * @return null when applied, else the error
     */
    public String setTemplateEffects2Project(nexProject project, Context appContext, Context resContext,
                                             String path, boolean overlayOnly) {
        if (project == null || project.getTotalClipCount() == 0) {
            return "project has no clips";
        }
        JSONArray clips;
        try {
            InputStream in = path.startsWith(File.separator) ? new FileInputStream(path)
                    : (resContext != null ? resContext : appContext).getAssets().open(path);
            clips = readClips(in);
        } catch (IOException | JSONException e) {
            return "template not read: " + e.getMessage();
        }
        if (clips.length() == 0) {
            return "template has no clips";
        }
        String[] missing = findMissing(nexEffectLibrary.getEffectLibrary(appContext), clips);
        if (missing != null) {
            return "missing effects: " + String.join(",", missing);
        }
        if (overlayOnly) {
            return null;
        }
        for (int i = 0; i < project.getTotalClipCount(); i++) {
            JSONObject entry = clips.optJSONObject(i % clips.length());
            if (entry == null) {
                entry = new JSONObject();
            }
            project.setClipEffect(i, entry.optString("effect", null));
            project.setTransitionEffect(i, i < project.getTotalClipCount() - 1 ? entry.optString("transition", null) : null);
            project.setDisplayDuration(i, entry.optInt("duration", 0));
        }
        return null;
    }

    private static JSONArray readClips(InputStream in) throws IOException, JSONException {
        if (in == null) {
            throw new IOException("no template");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream input = in) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        JSONObject template = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        JSONArray clips = template.optJSONArray("clips");
        return clips != null ? clips : new JSONArray();
    }
}
