/*
 * One handler routes each request by path to a store method, and those methods share the lock on
 * this object with the public setters. An upload is filed by file SHA-1, so a repeated request
 * finds it again, and by id for block PUTs and the commit. A good commit stores the joined bytes
 * under that SHA-1, which is the id that downloads then use, and drops both entries. A thumbnail
 * meta is removed only once its body is stored, so an injected stat leaves it valid. JSON or
 * runtime errors in the handler, such as a missing form field, get 400.
 */
package com.xiaomi.micloudsdk.file;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the cloud's file store (not reachable here): a small HTTP server on loopback that
 * keeps files in memory, speaking the protocol of MiCloudFileMaster. The client is pointed at it by
 * the URLs that the app's controller gives (baseUrl() + the paths below).
 *
 * <ul>
 * <li>POST /upload/request, form kss={"file_meta","block_metas"}: data.fileExists when the store
 * holds a file with that SHA-1; else an upload (kept per file SHA-1, so a retry resumes it) with
 * data.upload_id and data.kss.block_url and data.kss.needed_blocks, the blocks not yet received.</li>
 * <li>PUT /kss/block?upload_id=&amp;index=: stores a block whose SHA-1 matches its meta (400 else).</li>
 * <li>POST /upload/commit, form kss={"upload_id","file_sha1","block_sha1s"}: joins the blocks,
 * checks the file's SHA-1 and stores the file under it (data.id); 400 while blocks are missing.</li>
 * <li>POST /download/request, form id: data.url, data.size, data.sha1 of the stored file (404 else).</li>
 * <li>GET /files/ID: the stored file.</li>
 * <li>POST /upload_thumbnail?meta=M, body: the (coded) thumbnail: stores the body under its SHA-1
 * and answers kss_state OK with its sha1, size, meta and a commit_meta; stat ERR_INVALID_FILE_META
 * for a meta that the store did not hand out (openThumbnailUpload, the request step).</li>
 * </ul>
 * answerThumbnailUploads(stat, n) answers the next n thumbnail uploads with that error stat.
 * failBlockPuts(skip, n) lets the next skip block uploads through and answers the n after them with
 * 503 (Retry-After: 0), as a busy store does.
 */
public class LocalFileStoreServer implements AutoCloseable {
    private final HttpServer mServer;
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private final Map<String, Upload> mUploadsBySha1 = new HashMap<>();
    private final Map<String, Upload> mUploadsById = new HashMap<>();
    private final java.util.Set<String> mThumbnailMetas = new java.util.HashSet<>();
    private String mThumbnailStat;
    private int mThumbnailStatCount;
    private int mSkipBeforeFailing;
    private int mFailBlockPuts;
    public final AtomicInteger uploadRequests = new AtomicInteger();
    public final AtomicInteger storedBlocks = new AtomicInteger();

    private static final class Upload {
        final String id = UUID.randomUUID().toString();
        final String fileSha1;
        final JSONArray blockMetas;
        final byte[][] blocks;

        Upload(String fileSha1, JSONArray blockMetas) {
            this.fileSha1 = fileSha1;
            this.blockMetas = blockMetas;
            this.blocks = new byte[blockMetas.length()][];
        }
    }

    public LocalFileStoreServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public synchronized void failBlockPuts(int skip, int count) {
        mSkipBeforeFailing = skip;
        mFailBlockPuts = count;
    }

    /** The request step of a thumbnail upload: a meta that names the upload at the store. */
    public synchronized String openThumbnailUpload() {
        String meta = UUID.randomUUID().toString();
        mThumbnailMetas.add(meta);
        return meta;
    }

    public synchronized void answerThumbnailUploads(String stat, int count) {
        mThumbnailStat = stat;
        mThumbnailStatCount = count;
    }

    private synchronized JSONObject uploadThumbnail(String meta, byte[] body) throws JSONException {
        if (meta == null || !mThumbnailMetas.contains(meta)) {
            return new JSONObject().put("stat", "ERR_INVALID_FILE_META");
        }
        if (mThumbnailStatCount > 0) {
            mThumbnailStatCount--;
            return new JSONObject().put("stat", mThumbnailStat);
        }
        String sha1 = sha1(body);
        mFiles.put(sha1, body);
        mThumbnailMetas.remove(meta);
        return new JSONObject().put("kss_state", "OK").put("sha1", sha1).put("size", body.length)
                .put("meta", meta).put("commit_meta", UUID.randomUUID().toString());
    }

    private synchronized boolean failThisBlockPut() {
        if (mSkipBeforeFailing > 0) {
            mSkipBeforeFailing--;
            return false;
        }
        if (mFailBlockPuts > 0) {
            mFailBlockPuts--;
            return true;
        }
        return false;
    }

    public synchronized byte[] storedFile(String sha1) {
        return mFiles.get(sha1);
    }

    @Override
    public void close() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.equals("/upload/request")) {
                answer(exchange, 200, requestUpload(new JSONObject(form(body).get("kss"))));
            } else if (path.equals("/kss/block")) {
                Map<String, String> query = form(exchange.getRequestURI().getRawQuery().getBytes(StandardCharsets.UTF_8));
                if (failThisBlockPut()) {
                    exchange.getResponseHeaders().set("Retry-After", "0");
                    answer(exchange, 503, new JSONObject().put("code", 503));
                    return;
                }
                int status = putBlock(query.get("upload_id"), Integer.parseInt(query.get("index")), body);
                answer(exchange, status, new JSONObject().put("code", status == 200 ? 0 : status));
            } else if (path.endsWith("/upload_thumbnail")) {
                String query = exchange.getRequestURI().getRawQuery();
                Map<String, String> params = form(query == null ? new byte[0] : query.getBytes(StandardCharsets.UTF_8));
                answer(exchange, 200, uploadThumbnail(params.get("meta"), body));
            } else if (path.equals("/upload/commit")) {
                JSONObject result = commit(new JSONObject(form(body).get("kss")));
                answer(exchange, result == null ? 400 : 200, result == null ? new JSONObject().put("code", 400) : result);
            } else if (path.equals("/download/request")) {
                JSONObject result = requestDownload(form(body).get("id"));
                answer(exchange, result == null ? 404 : 200, result == null ? new JSONObject().put("code", 404) : result);
            } else if (path.startsWith("/files/")) {
                byte[] file = storedFile(path.substring("/files/".length()));
                if (file == null) {
                    answer(exchange, 404, new JSONObject().put("code", 404));
                    return;
                }
                exchange.sendResponseHeaders(200, file.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(file);
                }
            } else {
                answer(exchange, 404, new JSONObject().put("code", 404));
            }
        } catch (JSONException | RuntimeException e) {
            answer(exchange, 400, "{\"code\":400}");
        }
    }

    private synchronized JSONObject requestUpload(JSONObject kss) throws JSONException {
        uploadRequests.incrementAndGet();
        String sha1 = kss.getJSONObject("file_meta").getString("sha1");
        JSONObject data = new JSONObject();
        if (mFiles.containsKey(sha1)) {
            data.put("fileExists", true);
        } else {
            Upload upload = mUploadsBySha1.get(sha1);
            if (upload == null) {
                upload = new Upload(sha1, kss.getJSONArray("block_metas"));
                mUploadsBySha1.put(sha1, upload);
                mUploadsById.put(upload.id, upload);
            }
            JSONArray needed = new JSONArray();
            for (int i = 0; i < upload.blocks.length; i++) {
                if (upload.blocks[i] == null) {
                    needed.put(i);
                }
            }
            data.put("fileExists", false);
            data.put("upload_id", upload.id);
            data.put("kss", new JSONObject().put("block_url", baseUrl() + "/kss/block").put("needed_blocks", needed));
        }
        return new JSONObject().put("code", 0).put("data", data);
    }

    private synchronized int putBlock(String uploadId, int index, byte[] block) throws JSONException {
        Upload upload = mUploadsById.get(uploadId);
        if (upload == null || index < 0 || index >= upload.blocks.length) {
            return 404;
        }
        JSONObject meta = upload.blockMetas.getJSONObject(index);
        if (block.length != meta.getInt("size") || !meta.getString("sha1").equals(sha1(block))) {
            return 400;
        }
        upload.blocks[index] = block;
        storedBlocks.incrementAndGet();
        return 200;
    }

    private synchronized JSONObject commit(JSONObject kss) throws JSONException {
        Upload upload = mUploadsById.get(kss.getString("upload_id"));
        if (upload == null || !upload.fileSha1.equals(kss.getString("file_sha1"))) {
            return null;
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        for (byte[] block : upload.blocks) {
            if (block == null) {
                return null;
            }
            file.write(block, 0, block.length);
        }
        byte[] content = file.toByteArray();
        if (!upload.fileSha1.equals(sha1(content))) {
            return null;
        }
        mFiles.put(upload.fileSha1, content);
        mUploadsById.remove(upload.id);
        mUploadsBySha1.remove(upload.fileSha1);
        return new JSONObject().put("code", 0).put("data", new JSONObject().put("id", upload.fileSha1));
    }

    private synchronized JSONObject requestDownload(String id) throws JSONException {
        byte[] file = id == null ? null : mFiles.get(id);
        if (file == null) {
            return null;
        }
        return new JSONObject().put("code", 0).put("data", new JSONObject()
                .put("url", baseUrl() + "/files/" + id).put("size", file.length).put("sha1", id));
    }

    private static void answer(HttpExchange exchange, int status, Object json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> values = new HashMap<>();
        String text = new String(body, StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[64 * 1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String sha1(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
