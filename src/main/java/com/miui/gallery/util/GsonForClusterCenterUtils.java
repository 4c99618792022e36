/*
 * Turns objects into JSON with one shared Gson set up for face cluster data.
 */
package com.miui.gallery.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.miui.gallery.assistant.model.FaceSubClusterNodeSerializer;
import com.xiaomi.facecluster.FaceCluster;

public class GsonForClusterCenterUtils {
    /**
     * Writes NaN and infinite floats instead of throwing, and hands sub-cluster nodes to their own
     * serializer.
     */
    public static final Gson GSON = new GsonBuilder()
            .serializeSpecialFloatingPointValues()
            .registerTypeAdapter(FaceCluster.FaceSubClusterNode.class, new FaceSubClusterNodeSerializer())
            .create();

    public static String toString(Object obj) {
        return GSON.toJson(obj);
    }
}
