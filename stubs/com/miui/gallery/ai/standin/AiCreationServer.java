package com.miui.gallery.ai.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

/**
 * Stand-in for the AI image creation server, on the loopback: it speaks the requests that the client
 * (ai.utils.RequestUtils over cloud.utils.CloudUtils and OkHttp) sends and answers from what it was sent. The
 * system property "gallery.ai.host" (read where RequestUtils chooses its host) points the client at it.
 * <p>
 * The server's access check stays in force: every request is refused (code 10403) unless {@link #grantAccess} was
 * called, which only test code does. Served: the version and access check, the creation times, the upload's
 * metadata (a fresh AES-GCM key and IV a train), the upload of its blocks and the train's state (done once all
 * blocks came), the train's photos (their hashes as the metadata named them), the themes that test code put, a
 * trains as models, a creation of a done train (queried as ready: one small image a requested picture, coloured from the prompt), the
 * cancel and the delete of a train; a done train's pre-work (one such creation a theme, handed out once), random
 * prompts (the themes' contents, shuffled), the enhance of a picture (twice as large) and a training photo by its
 * SHA-256 (decoded from the uploaded blocks with the train's key). Each request must carry the account's service token (the Cookie or the
 * serviceToken header).
 */
public final class AiCreationServer {
    /** The code that the server answers a refused request with. */
    public static final int CODE_NO_ACCESS = 10403;

    private final HttpServer mServer;
    private volatile boolean mGranted;
    private final int mMaxTimes = 5;
    private final AtomicInteger mTrainCount = new AtomicInteger();
    /** Each train: the number of blocks that its metadata announced and the block numbers that came. */
    private final Map<String, Integer> mBlockCounts = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Integer>> mBlocks = new ConcurrentHashMap<>();
    private final Map<String, String> mNames = new ConcurrentHashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    /** Each train: the hashes of its photos, as its metadata named them. */
    private final Map<String, List<String>> mPhotoHashes = new ConcurrentHashMap<>();
    /** Each creation: the prompt and the number of pictures that its request asked for. */
    private final Map<String, JSONObject> mMetas = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> mCreations = new ConcurrentHashMap<>();
    private final AtomicInteger mCreationCount = new AtomicInteger();
    private final JSONArray mThemes = new JSONArray();
    /** Each train: the AES-GCM key and IV that its metadata was answered with, and its coded blocks by number. */
    private final Map<String, byte[][]> mKeys = new ConcurrentHashMap<>();
    private final Map<String, Map<Integer, byte[]>> mBlockData = new ConcurrentHashMap<>();
    /** The trains whose pre-work (one creation a theme, made once the train is done) was handed out. */
    private final Set<String> mPreWorkGiven = ConcurrentHashMap.newKeySet();

    private AiCreationServer(HttpServer server) {
        mServer = server;
    }

    /** Starts a server on a free loopback port. */
    public static AiCreationServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AiCreationServer standIn = new AiCreationServer(server);
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    /** The host to set as "gallery.ai.host". */
    public String host() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Lets the account in (test code only). */
    public void grantAccess() {
        mGranted = true;
    }

    /** Refuses again (the default). */
    public void denyAccess() {
        mGranted = false;
    }

    /** Adds a theme to the server's list (test code or a run that sets the server up). */
    public synchronized void addTheme(String mainTheme, String themeId, String content) throws JSONException {
        JSONObject set = null;
        for (int i = 0; i < mThemes.length(); i++) {
            if (mainTheme.equals(mThemes.getJSONObject(i).getString("mainTheme"))) {
                set = mThemes.getJSONObject(i);
            }
        }
        if (set == null) {
            set = new JSONObject().put("mainTheme", mainTheme).put("subTheme", "").put("type", 0)
                    .put("imageUrl", new JSONArray()).put("priority", mThemes.length()).put("themes", new JSONArray());
            mThemes.put(set);
        }
        JSONArray themes = set.getJSONArray("themes");
        themes.put(new JSONObject().put("content", content).put("imageUrl", "").put("priority", "" + themes.length())
                .put("themeId", themeId));
    }

    /** Empties the server's list of themes (test code, after a test that added some). */
    public synchronized void clearThemes() {
        while (mThemes.length() > 0) {
            mThemes.remove(0);
        }
    }

    /** Whether a train is still held (not deleted). */
    public boolean hasTrain(String trainId) {
        return mBlockCounts.containsKey(trainId);
    }

    /** The blocks of a train that came (block number to its size). */
    public Map<String, Integer> uploadedBlocks(String trainId) {
        return mBlocks.getOrDefault(trainId, new HashMap<>());
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = read(exchange.getRequestBody());
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        JSONObject answer;
        try {
            if (!hasToken(exchange)) {
                answer = error(401, "no service token");
            } else if (!mGranted) {
                answer = error(CODE_NO_ACCESS, "no access");
            } else {
                answer = answer(path, query, body, exchange.getRequestHeaders().getFirst("Content-Type"));
            }
        } catch (JSONException e) {
            answer = new JSONObject();
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private JSONObject answer(String path, Map<String, String> query, byte[] body, String contentType)
            throws JSONException {
        String miId = query.get("miId");
        if (path.endsWith("/avatar/getVersion")) {
            return ok(new JSONObject().put("version", 1).put("miId", miId));
        }
        if (path.endsWith("/avatar/queryTimesV2")) {
            int used = mTrainCount.get();
            return ok(new JSONObject().put("maxTimes", mMaxTimes).put("availableTimes", mMaxTimes - used)
                    .put("content", (mMaxTimes - used) + " of " + mMaxTimes));
        }
        if (path.endsWith("/avatar/uploadMetaV2")) {
            JSONObject meta = new JSONObject(new String(body, StandardCharsets.UTF_8));
            String trainId = "train-" + mTrainCount.incrementAndGet();
            mBlockCounts.put(trainId, Math.max(1, meta.optInt("blockCount")));
            mBlocks.put(trainId, new ConcurrentHashMap<>());
            mNames.put(trainId, meta.optString("name"));
            List<String> hashes = new ArrayList<>();
            JSONArray images = meta.optJSONArray("imageInfo");
            for (int i = 0; images != null && i < images.length(); i++) {
                hashes.add(images.getJSONObject(i).optString("fileHash"));
            }
            mPhotoHashes.put(trainId, hashes);
            mMetas.put(trainId, meta);
            byte[] key = randomBytes(32);
            byte[] iv = randomBytes(12);
            mKeys.put(trainId, new byte[][] {key, iv});
            mBlockData.put(trainId, new ConcurrentHashMap<>());
            return ok(new JSONObject().put("algorithm", "AES-GCM-256").put("key", Base64.getEncoder().encodeToString(key))
                    .put("trainId", trainId).put("options", new JSONObject().put("iv", Base64.getEncoder().encodeToString(iv))));
        }
        if (path.endsWith("/avatar/uploadV2")) {
            Map<String, String> fields = multipartFields(body, contentType);
            Map<String, Integer> blocks = mBlocks.get(fields.get("trainId"));
            if (blocks == null) {
                return error(10404, "no such train");
            }
            String partId = fields.getOrDefault("partId", "0");
            blocks.put(partId, body.length);
            byte[] file = multipartFile(body, contentType);
            if (file != null) {
                mBlockData.get(fields.get("trainId")).put(Integer.parseInt(partId), file);
            }
            return ok(new JSONObject());
        }
        if (path.endsWith("/avatar/queryTrain")) {
            String trainId = query.get("trainId");
            Integer count = mBlockCounts.get(trainId);
            if (count == null) {
                return error(10404, "no such train");
            }
            boolean done = uploadedBlocks(trainId).size() >= count;
            return ok(new JSONObject().put("status", done ? 5 : 1).put("queueCount", 0)
                    .put("progress", done ? 100 : 0).put("retry", 0).put("remainedTime", done ? 0 : 60)
                    .put("modelId", trainId));
        }
        if (path.endsWith("/avatar/queryModels")) {
            JSONArray models = new JSONArray();
            for (Map.Entry<String, JSONObject> train : new TreeMap<>(mMetas).entrySet()) {
                JSONObject meta = train.getValue();
                models.put(new JSONObject().put("modelId", train.getKey()).put("status", isDone(train.getKey()) ? 5 : 1)
                        .put("modelName", meta.optString("name")).put("personId", meta.optString("personId"))
                        .put("oldTrainId", meta.optString("modelId")));
            }
            return ok(new JSONObject().put("models", models));
        }
        if (path.endsWith("/avatar/getModelImage")) {
            List<String> hashes = mPhotoHashes.get(query.get("trainId"));
            if (hashes == null) {
                return error(10404, "no such train");
            }
            JSONArray images = new JSONArray();
            for (String hash : hashes) {
                images.put(new JSONObject().put("hash", hash));
            }
            return ok(new JSONObject().put("status", String.valueOf(isDone(query.get("trainId")) ? 5 : 1)).put("images", images));
        }
        if (path.endsWith("/avatar/listTheme")) {
            if (!hasTrain(query.get("modelId"))) {
                return error(10404, "no such train");
            }
            synchronized (this) {
                return ok(new JSONObject().put("themes", new JSONArray(mThemes.toString())));
            }
        }
        if (path.endsWith("/avatar/create")) {
            JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
            String trainId = request.optString("modelId");
            if (!isDone(trainId)) {
                return error(10402, "no such model");
            }
            String requestId = request.optString("requestId", "");
            if (requestId.isEmpty()) {
                requestId = "creation-" + mCreationCount.incrementAndGet();
            }
            mCreations.put(requestId, request);
            return ok(new JSONObject().put("requestId", requestId));
        }
        if (path.endsWith("/avatar/queryCreate")) {
            JSONObject request = mCreations.get(new JSONObject(new String(body, StandardCharsets.UTF_8))
                    .optString("requestId"));
            if (request == null) {
                return error(10404, "no such creation");
            }
            if (!hasTrain(request.optString("modelId"))) {
                return ok(new JSONObject().put("status", "create failed"));
            }
            JSONArray result = new JSONArray();
            int colour = (request.optString("prompt") + request.optString("themeId")).hashCode();
            for (int i = 0; i < Math.max(1, request.optInt("num")); i++) {
                result.put(new JSONObject().put("imageData",
                        Base64.getEncoder().encodeToString(png(8, 8, colour + i * 0x203040))));
            }
            return ok(new JSONObject().put("status", "ready").put("result", result));
        }
        if (path.endsWith("/avatar/cancel") || path.endsWith("/avatar/delete")) {
            String trainId = new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("modelId");
            if (!hasTrain(trainId)) {
                return error(10404, "no such train");
            }
            if (path.endsWith("/avatar/delete")) {
                mBlockCounts.remove(trainId);
                mKeys.remove(trainId);
                mBlockData.remove(trainId);
                mBlocks.remove(trainId);
                mNames.remove(trainId);
                mPhotoHashes.remove(trainId);
                mMetas.remove(trainId);
            }
            return new JSONObject().put("code", 0).put("result", "ok").put("retriable", false)
                    .put("ts", System.currentTimeMillis());
        }
        if (path.endsWith("/avatar/obtainPreWork")) {
            return preWork(new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("modelId"));
        }
        if (path.endsWith("/avatar/randomPrompt")) {
            if (!isDone(query.get("modelId"))) {
                return error(10402, "no such model");
            }
            List<String> prompts = new ArrayList<>();
            synchronized (this) {
                for (int i = 0; i < mThemes.length(); i++) {
                    JSONArray themes = mThemes.getJSONObject(i).getJSONArray("themes");
                    for (int j = 0; j < themes.length(); j++) {
                        prompts.add(themes.getJSONObject(j).getString("content"));
                    }
                }
            }
            Collections.shuffle(prompts, mRandom);
            return ok(new JSONObject().put("result", new JSONArray(prompts)));
        }
        if (path.endsWith("/avatar/enhance")) {
            JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
            byte[] enhanced = enlarge(Base64.getDecoder().decode(request.optString("imageData")));
            if (enhanced == null) {
                return error(10400, "not an image");
            }
            return ok(new JSONObject().put("imageData", Base64.getEncoder().encodeToString(enhanced)));
        }
        if (path.endsWith("/avatar/getImage")) {
            Map<String, byte[]> photos = trainingPhotos(query.get("trainId"));
            byte[] photo = photos == null ? null : photos.get(query.get("hash"));
            if (photo == null) {
                return error(10404, "no such image");
            }
            return new JSONObject().put("code", 0).put("data", Base64.getEncoder().encodeToString(photo));
        }
        return error(404, "unknown request " + path);
    }

    /**
     * A done train's pre-work: one creation a theme that the server holds, made on the theme's content, handed out
     * once ("ready", then "finished"); a train still training is "creating", and with no theme there is none.
     */
    private synchronized JSONObject preWork(String trainId) throws JSONException {
        if (!hasTrain(trainId)) {
            return error(10404, "no such train");
        }
        if (!isDone(trainId)) {
            return ok(new JSONObject().put("status", "creating").put("result", new JSONArray()));
        }
        if (mPreWorkGiven.contains(trainId) || mThemes.length() == 0) {
            return ok(new JSONObject().put("status", "finished").put("result", new JSONArray()));
        }
        JSONArray result = new JSONArray();
        for (int i = 0; i < mThemes.length(); i++) {
            JSONObject set = mThemes.getJSONObject(i);
            JSONArray themes = set.getJSONArray("themes");
            for (int j = 0; j < themes.length(); j++) {
                JSONObject theme = themes.getJSONObject(j);
                String requestId = "creation-" + mCreationCount.incrementAndGet();
                JSONObject request = new JSONObject().put("modelId", trainId).put("prompt", theme.getString("content"))
                        .put("themeId", theme.getString("themeId")).put("num", 1);
                mCreations.put(requestId, request);
                int colour = (request.optString("prompt") + request.optString("themeId")).hashCode();
                result.put(new JSONObject().put("requestId", requestId).put("themeType", set.optInt("type"))
                        .put("title", set.getString("mainTheme")).put("themeContent", theme.getString("content"))
                        .put("imageData", new JSONArray().put(Base64.getEncoder().encodeToString(png(8, 8, colour)))));
            }
        }
        mPreWorkGiven.add(trainId);
        return ok(new JSONObject().put("status", "ready").put("result", result));
    }

    /** The picture twice as wide and high (PNG), or null when it can't be read. */
    private static byte[] enlarge(byte[] picture) {
        try {
            BufferedImage source = ImageIO.read(new ByteArrayInputStream(picture));
            if (source == null) {
                return null;
            }
            BufferedImage large = new BufferedImage(source.getWidth() * 2, source.getHeight() * 2,
                    BufferedImage.TYPE_INT_RGB);
            large.createGraphics().drawImage(source, 0, 0, large.getWidth(), large.getHeight(), null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(large, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The photos of a train by their SHA-256, read back from what was uploaded: each block decoded with the train's
     * key and IV, the blocks joined in their order into the zip, and its entries read. Null before all blocks came.
     */
    private Map<String, byte[]> trainingPhotos(String trainId) {
        byte[][] key = trainId == null ? null : mKeys.get(trainId);
        Map<Integer, byte[]> blocks = trainId == null ? null : mBlockData.get(trainId);
        if (key == null || blocks == null || !isDone(trainId)) {
            return null;
        }
        try {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            for (byte[] block : new TreeMap<>(blocks).values()) {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key[0], "AES"), new GCMParameterSpec(128, key[1]));
                zip.writeBytes(cipher.doFinal(block));
            }
            Map<String, byte[]> photos = new HashMap<>();
            try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()))) {
                for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                    byte[] photo = read(in);
                    StringBuilder hash = new StringBuilder();
                    for (byte b : MessageDigest.getInstance("SHA-256").digest(photo)) {
                        hash.append(String.format("%02x", b));
                    }
                    photos.put(hash.toString(), photo);
                }
            }
            return photos;
        } catch (GeneralSecurityException | IOException e) {
            return null;
        }
    }

    private boolean isDone(String trainId) {
        Integer count = mBlockCounts.get(trainId);
        return count != null && uploadedBlocks(trainId).size() >= count;
    }

    /** A PNG of one colour (RGB), w x h. */
    private static byte[] png(int w, int h, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteBuffer header = ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(out, "IHDR", header.array());
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(packed)) {
            deflater.write(raw.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        chunk(out, "IDAT", packed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(name);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static boolean hasToken(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String header = exchange.getRequestHeaders().getFirst("serviceToken");
        return (cookie != null && cookie.contains("serviceToken=") && !cookie.endsWith("serviceToken="))
                || (header != null && !header.isEmpty());
    }

    private byte[] randomBytes(int bytes) {
        byte[] value = new byte[bytes];
        mRandom.nextBytes(value);
        return value;
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 0).put("data", data);
    }

    private static JSONObject error(int code, String description) throws JSONException {
        return new JSONObject().put("code", code).put("description", description);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** The bytes of the file part of a multipart form, or null when it has none. */
    private static byte[] multipartFile(byte[] body, String contentType) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "\r\n--" + (at < 0 ? "" : contentType.substring(at + 9).replace("\"", ""));
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd >= 0 && part.substring(0, headerEnd).contains("filename=")) {
                return part.substring(headerEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    /** The text fields of a multipart form (the file part is skipped). */
    private static Map<String, String> multipartFields(byte[] body, String contentType) {
        Map<String, String> fields = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String[] parts = text.split("\r\n--");
        for (String part : parts) {
            int nameAt = part.indexOf("name=\"");
            int headerEnd = part.indexOf("\r\n\r\n");
            if (nameAt < 0 || headerEnd < 0 || part.substring(0, headerEnd).contains("filename=")) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String value = part.substring(headerEnd + 4);
            int end = value.indexOf("\r\n");
            fields.put(name, end >= 0 ? value.substring(0, end) : value);
        }
        return fields;
    }
}
