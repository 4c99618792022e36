package com.xiaomi.aiservice.core;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xiaomi.taiyi.segment.data.SegmentResult;
import com.xiaomi.taiyi.sdk.transfer.core.IAIAbility;
import com.xiaomi.taiyi.sdk.transfer.core.IAICoreService;
import com.xiaomi.taiyi.sdk.transfer.data.AIBody;
import com.xiaomi.taiyi.sdk.transfer.data.AIRequest;
import com.xiaomi.taiyi.sdk.transfer.data.AIResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the AI service app's core service (com.xiaomi.aiservice, action
 * com.xiaomi.aiservice.AI_CORE), answering the Taiyi SDK through its own IAICoreService and
 * IAIAbility interfaces. It offers two AIs and runs them here:
 * - "face_cluster": getClusterSimilarity is the cosine similarity of the two clusters' centres
 *   (each the mean of its sub-cluster centres weighted by their face counts); mergeTwoCluster
 *   joins the sub-clusters of the given clusters (or the given sub-clusters) into one cluster.
 * - "segment": nativeSegmentFd decodes the image from the descriptor and takes as subject every
 *   pixel unlike the top-left one: the subject bitmap (background cleared), its bounding rect
 *   and the rect's corners as the contour.
 * The detail it answers names this same service as the one that loads the AIs.
 */
public class AICoreService extends Service {
    public static final String PACKAGE = "com.xiaomi.aiservice";
    public static final String ACTION = "com.xiaomi.aiservice.AI_CORE";

    private final CoreBinder mBinder = new CoreBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private static String configJson(String api) {
        JsonObject config = new JsonObject();
        config.addProperty("type", 0);
        config.addProperty("name", api);
        config.addProperty("api", api);
        config.addProperty("version", 1);
        config.addProperty("disabled", false);
        return config.toString();
    }

    private static final class CoreBinder extends IAICoreService.Stub {
        private final Map<String, AbilityBinder> mAbilities = new HashMap<>();

        CoreBinder() {
            mAbilities.put("face_cluster", new FaceClusterBinder());
            mAbilities.put("segment", new SegmentBinder());
        }

        @Override
        public AIResponse query(AIRequest request) {
            AIResponse response = AIResponse.create(request);
            ArrayList<String> configs = new ArrayList<>();
            for (String api : mAbilities.keySet()) {
                configs.add(configJson(api));
            }
            AIBody body = response.getBody();
            body.putStringArrayList("ai_config_json_list", configs);
            body.putString("service_id", "ai_core");
            body.putString("service_name", AICoreService.class.getName());
            body.putString("service_action", ACTION);
            body.putString("service_package", PACKAGE);
            response.setCode(0);
            return response;
        }

        @Override
        public AIResponse prepare(AIRequest request) {
            return AIResponse.create(request, 0);
        }

        @Override
        public AIResponse load(AIRequest request) {
            AbilityBinder ability = mAbilities.get(request.getApi());
            if (ability == null) {
                return AIResponse.create(request, 10600);
            }
            ability.open(request.getHeaders().getClientId());
            AIResponse response = AIResponse.create(request, 0);
            response.getHeaders().setAbilityName(ability.mApi);
            response.getHeaders().setAbilityVersion(1);
            response.setAbility(ability);
            return response;
        }
    }

    /** One AI: its api, the clients holding a session, and the methods it runs. */
    private abstract static class AbilityBinder extends IAIAbility.Stub {
        final String mApi;
        private final Set<String> mSessions = new HashSet<>();

        AbilityBinder(String api) {
            mApi = api;
        }

        synchronized void open(String clientId) {
            mSessions.add(clientId);
        }

        @Override
        public String name() {
            return mApi;
        }

        @Override
        public String api() {
            return mApi;
        }

        @Override
        public boolean isAlive() {
            return true;
        }

        @Override
        public boolean isInternal() {
            return false;
        }

        @Override
        public synchronized boolean hasSession() {
            return !mSessions.isEmpty();
        }

        @Override
        public synchronized int unbind(String clientId, AIRequest request) {
            return mSessions.remove(clientId) ? 0 : 10507;
        }

        @Override
        public AIResponse execute(AIRequest request) {
            AIResponse response = AIResponse.create(request, 0);
            if (!run(request.getHeaders().getMethod(), request.getBody(), response.getBody())) {
                response.setCode(10404);
            }
            return response;
        }

        /** Runs the method; false when this AI has no such method or its input is unusable. */
        abstract boolean run(String method, AIBody in, AIBody out);
    }

    private static final class FaceClusterBinder extends AbilityBinder {
        FaceClusterBinder() {
            super("face_cluster");
        }

        @Override
        boolean run(String method, AIBody in, AIBody out) {
            JsonArray nodes;
            try {
                nodes = JsonParser.parseString(in.getJsonSource()).getAsJsonArray();
            } catch (RuntimeException e) {
                return false;
            }
            if ("getClusterSimilarity".equals(method)) {
                if (nodes.size() < 2) {
                    return false;
                }
                out.putFloat("similarity", cosine(center(nodes.get(0)), center(nodes.get(1))));
                return true;
            }
            if ("mergeTwoCluster".equals(method)) {
                JsonArray subClusters = new JsonArray();
                for (JsonElement node : nodes) {
                    JsonObject object = node.getAsJsonObject();
                    if (object.has("subcluster_list")) {
                        for (JsonElement sub : object.getAsJsonArray("subcluster_list")) {
                            subClusters.add(subCluster(sub.getAsJsonObject()));
                        }
                    } else {
                        subClusters.add(subCluster(object));
                    }
                }
                JsonObject merged = new JsonObject();
                merged.add("subcluster_list", subClusters);
                out.setJsonResult(merged.toString());
                return true;
            }
            return false;
        }

        /** A sub-cluster as the service writes it: its face count and centre. */
        private static JsonObject subCluster(JsonObject in) {
            JsonObject out = new JsonObject();
            out.add("cluster_num", in.get("cluster_num"));
            out.add("cluster_center", in.get("cluster_center"));
            return out;
        }

        private static float[] center(JsonElement node) {
            float[] sum = null;
            float count = 0;
            for (JsonElement element : node.getAsJsonObject().getAsJsonArray("subcluster_list")) {
                JsonObject sub = element.getAsJsonObject();
                int num = sub.get("cluster_num").getAsInt();
                JsonArray center = sub.getAsJsonArray("cluster_center");
                if (sum == null) {
                    sum = new float[center.size()];
                }
                for (int i = 0; i < sum.length; i++) {
                    sum[i] += num * center.get(i).getAsFloat();
                }
                count += num;
            }
            if (sum == null) {
                return new float[0];
            }
            for (int i = 0; i < sum.length; i++) {
                sum[i] /= count;
            }
            return sum;
        }

        private static float cosine(float[] a, float[] b) {
            double dot = 0;
            double na = 0;
            double nb = 0;
            for (int i = 0; i < Math.min(a.length, b.length); i++) {
                dot += a[i] * b[i];
                na += a[i] * a[i];
                nb += b[i] * b[i];
            }
            return na == 0 || nb == 0 ? 0f : (float) (dot / Math.sqrt(na * nb));
        }
    }

    private static final class SegmentBinder extends AbilityBinder {
        SegmentBinder() {
            super("segment");
        }

        @Override
        boolean run(String method, AIBody in, AIBody out) {
            if (!"nativeSegmentFd".equals(method)) {
                return false;
            }
            ParcelFileDescriptor fd = in.getParcelable("segment_fd", ParcelFileDescriptor.class, null);
            Bitmap image = fd == null ? null : BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor());
            if (image == null) {
                return false;
            }
            int width = image.getWidth();
            int height = image.getHeight();
            int background = image.getPixel(0, 0);
            Bitmap subject = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            int left = width;
            int top = height;
            int right = -1;
            int bottom = -1;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int pixel = image.getPixel(x, y);
                    if (pixel != background) {
                        subject.setPixel(x, y, pixel);
                        left = Math.min(left, x);
                        top = Math.min(top, y);
                        right = Math.max(right, x);
                        bottom = Math.max(bottom, y);
                    }
                }
            }
            SegmentResult result = new SegmentResult();
            List<Bitmap> bitmaps = new ArrayList<>();
            List<float[]> rects = new ArrayList<>();
            List<float[]> contours = new ArrayList<>();
            if (right >= 0) {
                bitmaps.add(subject);
                rects.add(new float[]{left, top, right + 1, bottom + 1});
                contours.add(new float[]{left, top, right + 1, top, right + 1, bottom + 1, left, bottom + 1});
            }
            result.setBitmaps(bitmaps);
            result.setRects(rects);
            result.setContours(contours);
            out.putParcelable("segment_result", result);
            return true;
        }
    }
}
