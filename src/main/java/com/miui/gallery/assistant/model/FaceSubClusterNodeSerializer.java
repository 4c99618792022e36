package com.miui.gallery.assistant.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.xiaomi.facecluster.FaceCluster;

import java.lang.reflect.Type;

/**
 * Writes a cluster sub-node as {"cluster_num":3,"cluster_center":[0.1,0.2]}, the shape that
 * ClusterCenterCompressUtil.formatStr reads back (the node's reference to its outer FaceCluster is
 * not written).
 */
public class FaceSubClusterNodeSerializer implements JsonSerializer<FaceCluster.FaceSubClusterNode> {
    @Override
    public JsonElement serialize(FaceCluster.FaceSubClusterNode src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject node = new JsonObject();
        node.addProperty("cluster_num", src.cluster_num);
        JsonArray center = new JsonArray();
        if (src.cluster_center != null) {
            for (float value : src.cluster_center) {
                center.add(value);
            }
        }
        node.add("cluster_center", center);
        return node;
    }
}
