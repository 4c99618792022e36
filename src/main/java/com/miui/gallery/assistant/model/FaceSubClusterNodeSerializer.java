package com.miui.gallery.assistant.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.xiaomi.facecluster.FaceCluster;

import java.lang.reflect.Type;

/**
 * Writes a face sub-cluster node as its two values, cluster_num and cluster_center (the node is an
 * inner class, whose outer instance and parcel creator are no part of it).
 */
public class FaceSubClusterNodeSerializer implements JsonSerializer<FaceCluster.FaceSubClusterNode> {
    @Override
    public JsonElement serialize(FaceCluster.FaceSubClusterNode node, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        object.addProperty("cluster_num", node.cluster_num);
        if (node.cluster_center != null) {
            JsonArray center = new JsonArray();
            for (float value : node.cluster_center) {
                center.add(value);
            }
            object.add("cluster_center", center);
        }
        return object;
    }
}
