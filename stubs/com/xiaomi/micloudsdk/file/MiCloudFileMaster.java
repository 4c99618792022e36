/*
 * An upload opens its source twice: describe reads all of it to build the block description, and
 * uploadBlocks reads it again, sending only the needed blocks and reading past the rest, so the
 * source must give the same bytes each time. The three cloud requests go through post, which adds
 * the requestor's headers and the account cookie; block PUTs and the file GET use open directly
 * and carry neither. Every HTTP answer passes checkStatus. A download to a File is written to a
 * sibling ending in .download and renamed onto the target once doDownload returns without
 * throwing; a throw deletes it.
 */
package com.xiaomi.micloudsdk.file;

import android.content.Context;

import cn.sybedor.android.kss.download.DownloadDescriptorFile;
import cn.sybedor.android.kss.upload.UploadDescriptorFile;
import cn.sybedor.android.utils.Encode;

import com.xiaomi.e2ee.E2EEException;
import com.xiaomi.opensdk.exception.AuthenticationException;
import com.xiaomi.opensdk.exception.RetriableException;
import com.xiaomi.opensdk.exception.TransferStopByCallerException;
import com.xiaomi.opensdk.exception.UnretriableException;
import com.xiaomi.opensdk.file.model.CommitParameter;
import com.xiaomi.opensdk.file.model.MiCloudFileListener;
import com.xiaomi.opensdk.file.model.MiCloudTransferStopper;
import com.xiaomi.opensdk.file.model.RequestUploadParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the vendor cloud SDK's file master (the SDK is not on this machine): moves a file
 * to and from the cloud's file store over HTTP, asking the requestor (the app) for each call's URL,
 * parameters and headers and handing it each answer.
 *
 * <p>Upload: the file is described in blocks of {@link #BLOCK_SIZE} (SHA-1 and size of the file
 * and of each block, the "kss" description); the upload request answers either that the store
 * has the file already (data.fileExists without data.kss) or with an upload id and the store's
 * block URL and the blocks it still lacks (data.kss.block_url, data.kss.needed_blocks); the requestor's answer
 * to the upload request is the context when the request ended the upload, null when it goes on, so that a
 * retried upload sends only the missing blocks; each block is PUT to
 * block_url?upload_id=&index=; the commit names the upload id, the file SHA-1 and the block SHA-1s.
 * Download: the download request's answer (through the requestor's getDownloadJson) gives the
 * file's url, size and sha1; the file is fetched and checked against the SHA-1.
 *
 * <p>The requests to the cloud's service (upload request, commit, download request) carry the signed-in Xiaomi
 * account's cookie (userId and the service token of the gallery's service), as the SDK signs them.
 *
 * <p>Failures: no connection, an I/O error or HTTP 5xx/429 is retriable (with the Retry-After
 * delay); HTTP 401/403 is an authentication failure; any other answer, a bad answer or a failed
 * check is not retriable; a stop by the stopper is an UnretriableException whose cause is
 * TransferStopByCallerException.
 */
public class MiCloudFileMaster<T> {
    public static final int BLOCK_SIZE = 1024 * 1024;
    private static final int TIMEOUT_MILLIS = 30_000;

    protected final Context mContext;
    protected final MiCloudFileRequestor<T> mRequestor;

    public MiCloudFileMaster(Context context, MiCloudFileRequestor<T> requestor) {
        mContext = context;
        mRequestor = requestor;
    }

    public interface Source {
        InputStream open() throws IOException;
    }

    public void upload(T context, final File file, MiCloudFileListener listener, MiCloudTransferStopper stopper)
            throws InterruptedException, UnretriableException, RetriableException, AuthenticationException {
        doUpload(context, file.getName(), () -> new FileInputStream(file), null, listener, stopper);
    }

    public void upload(T context, final UploadDescriptorFile file, MiCloudFileListener listener,
            MiCloudTransferStopper stopper)
            throws InterruptedException, UnretriableException, RetriableException, AuthenticationException {
        doUpload(context, file.fileName, file::openFileInputStream, null, listener, stopper);
    }

    public void download(T context, File file, MiCloudFileListener listener, MiCloudTransferStopper stopper)
            throws InterruptedException, UnretriableException, RetriableException, AuthenticationException {
        File temp = new File(file.getPath() + ".download");
        try (OutputStream out = new FileOutputStream(temp)) {
            doDownload(context, out, listener, stopper);
        } catch (IOException e) {
            temp.delete();
            throw new RetriableException(e, e.getMessage(), 0);
        } catch (InterruptedException | UnretriableException | RetriableException | AuthenticationException e) {
            temp.delete();
            throw e;
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new UnretriableException("cannot move the download to " + file);
        }
    }

    public void download(T context, DownloadDescriptorFile file, MiCloudFileListener listener,
            MiCloudTransferStopper stopper)
            throws InterruptedException, UnretriableException, RetriableException, AuthenticationException {
        try (OutputStream out = file.openFileOutputStream()) {
            doDownload(context, out, listener, stopper);
        } catch (IOException e) {
            throw new RetriableException(e, e.getMessage(), 0);
        }
    }

    protected void doUpload(T context, String fileName, Source source, String encryptInfo,
            MiCloudFileListener listener, MiCloudTransferStopper stopper)
            throws InterruptedException, UnretriableException, RetriableException, AuthenticationException {
        JSONObject kss;
        String fileSha1;
        long size;
        JSONArray blockMetas;
        try {
            kss = describe(source);
            fileSha1 = kss.getJSONObject("file_meta").getString("sha1");
            size = kss.getJSONObject("file_meta").getLong("size");
            blockMetas = kss.getJSONArray("block_metas");
        } catch (IOException e) {
            throw new UnretriableException(e);
        } catch (JSONException e) {
            throw new UnretriableException(e);
        }

        RequestUploadParameter requestParameter = new RequestUploadParameter(fileName, fileSha1, kss.toString(), encryptInfo);
        JSONObject requestResult;
        try {
            requestResult = post(mRequestor.getRequestUploadURL(context, requestParameter),
                    mRequestor.getRequestUploadParams(context, requestParameter),
                    mRequestor.getRequestUploadHeaders(context));
        } catch (JSONException | IOException | E2EEException e) {
            throw new UnretriableException(e);
        }
        // The requestor hands back the context when the answer ends the upload (the store holds the file
        // already), null when the upload goes on.
        if (mRequestor.handleRequestUploadResultJson(context, requestResult) != null) {
            if (listener != null) {
                listener.onDataSended(size, size);
            }
            return;
        }
        T next = context;
        JSONObject data = requestResult.optJSONObject("data");
        if (data == null) {
            throw new UnretriableException("upload request answered without data");
        }
        JSONObject store = data.optJSONObject("kss");
        if (store == null) {
            if (data.optBoolean("fileExists")) {
                if (listener != null) {
                    listener.onDataSended(size, size);
                }
                return;
            }
            throw new UnretriableException("upload request answered without kss");
        }

        String uploadId;
        try {
            uploadId = data.getString("upload_id");
            uploadBlocks(source, store.getString("block_url"), uploadId, store.getJSONArray("needed_blocks"),
                    size, listener, stopper);
        } catch (JSONException e) {
            throw new UnretriableException(e);
        }

        JSONObject commitResult;
        try {
            JSONArray blockSha1s = new JSONArray();
            for (int i = 0; i < blockMetas.length(); i++) {
                blockSha1s.put(blockMetas.getJSONObject(i).getString("sha1"));
            }
            JSONObject commit = new JSONObject();
            commit.put("upload_id", uploadId);
            commit.put("file_sha1", fileSha1);
            commit.put("block_sha1s", blockSha1s);
            CommitParameter commitParameter = new CommitParameter(uploadId, commit.toString(), encryptInfo);
            commitResult = post(mRequestor.getCommitUploadURL(next, commitParameter),
                    mRequestor.getCommitUploadParams(next, commitParameter),
                    mRequestor.getCommitUploadHeaders(next));
        } catch (JSONException | E2EEException e) {
            throw new UnretriableException(e);
        }
        mRequestor.handleCommitUploadResult(next, commitResult);
    }

    private void uploadBlocks(Source source, String blockUrl, String uploadId, JSONArray neededBlocks, long size,
            MiCloudFileListener listener, MiCloudTransferStopper stopper)
            throws JSONException, InterruptedException, UnretriableException, RetriableException,
            AuthenticationException {
        boolean[] needed = new boolean[(int) ((size + BLOCK_SIZE - 1) / BLOCK_SIZE)];
        for (int i = 0; i < neededBlocks.length(); i++) {
            needed[neededBlocks.getInt(i)] = true;
        }
        long done = 0;
        byte[] block = new byte[BLOCK_SIZE];
        try (InputStream in = source.open()) {
            for (int index = 0; index < needed.length; index++) {
                int length = readFully(in, block);
                if (!needed[index]) {
                    done += length;
                    continue;
                }
                checkStop(stopper);
                String url = blockUrl + "?upload_id=" + encode(uploadId) + "&index=" + index;
                HttpURLConnection connection = open(url, "PUT");
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(block, 0, length);
                }
                readAnswer(connection);
                done += length;
                if (listener != null) {
                    listener.onDataSended(done, size);
                }
            }
        } catch (IOException e) {
            throw new RetriableException(e, e.getMessage(), 0);
        }
    }

    protected void doDownload(T context, OutputStream out, MiCloudFileListener listener, MiCloudTransferStopper stopper)
            throws InterruptedException, UnretriableException, RetriableException, AuthenticationException {
        JSONObject result;
        String url;
        String sha1;
        long size;
        try {
            result = post(mRequestor.getRequestDownloadURL(context), mRequestor.getRequestDownloadParams(context),
                    mRequestor.getRequestDownloadHeaders(context));
            if (!mRequestor.handleRequestDownloadResultJson(context, result)) {
                return;
            }
            JSONObject file = mRequestor.getDownloadJson(context, result);
            url = file.getString("url");
            sha1 = file.optString("sha1", null);
            size = file.optLong("size", -1);
        } catch (JSONException e) {
            throw new UnretriableException(e);
        }

        try {
            checkStop(stopper);
            HttpURLConnection connection = open(url, "GET");
            int code = connection.getResponseCode();
            checkStatus(connection, code);
            long total = size >= 0 ? size : connection.getContentLengthLong();
            MessageDigest digest = sha1Digest();
            long received = 0;
            byte[] buffer = new byte[64 * 1024];
            try (InputStream in = connection.getInputStream()) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    digest.update(buffer, 0, n);
                    received += n;
                    if (listener != null) {
                        listener.onDataReceived(received, total);
                    }
                    checkStop(stopper);
                }
            }
            if (sha1 != null && !sha1.equals(Encode.byteArrayToHexString(digest.digest()))) {
                throw new RetriableException(null, "downloaded content does not match its sha1", 0);
            }
        } catch (IOException e) {
            throw new RetriableException(e, e.getMessage(), 0);
        }
    }

    private static JSONObject describe(Source source) throws IOException, JSONException {
        MessageDigest fileDigest = sha1Digest();
        JSONArray blockMetas = new JSONArray();
        long size = 0;
        byte[] block = new byte[BLOCK_SIZE];
        try (InputStream in = source.open()) {
            int length;
            while ((length = readFully(in, block)) > 0) {
                MessageDigest blockDigest = sha1Digest();
                blockDigest.update(block, 0, length);
                fileDigest.update(block, 0, length);
                blockMetas.put(new JSONObject().put("sha1", Encode.byteArrayToHexString(blockDigest.digest()))
                        .put("size", length));
                size += length;
            }
        }
        JSONObject kss = new JSONObject();
        kss.put("file_meta", new JSONObject().put("sha1", Encode.byteArrayToHexString(fileDigest.digest()))
                .put("size", size));
        kss.put("block_metas", blockMetas);
        return kss;
    }

    private JSONObject post(String url, Map<String, String> params, Map<String, String> headers)
            throws UnretriableException, RetriableException, AuthenticationException, InterruptedException {
        if (url == null) {
            throw new UnretriableException("no url for the request");
        }
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        try {
            StringBuilder form = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
                }
            }
            byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);
            HttpURLConnection connection = open(url, "POST");
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            String cookie = accountCookie();
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            return new JSONObject(readAnswer(connection));
        } catch (IOException e) {
            throw new RetriableException(e, e.getMessage(), 0);
        } catch (JSONException e) {
            throw new UnretriableException(e);
        }
    }

    private static final String ACCOUNT_TYPE = "com.xiaomi";
    private static final String SERVICE_ID = "micgallery";

    /** The cookie of the signed-in account with its token of the gallery's service; null while signed out. */
    private String accountCookie() {
        if (mContext == null) {
            return null;
        }
        android.accounts.AccountManager manager = android.accounts.AccountManager.get(mContext);
        android.accounts.Account[] accounts = manager.getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            return null;
        }
        com.xiaomi.micloudsdk.data.ExtendedAuthToken token = com.xiaomi.micloudsdk.data.ExtendedAuthToken.parse(
                manager.peekAuthToken(accounts[0], SERVICE_ID));
        return token == null ? null : "userId=" + accounts[0].name + "; serviceToken=" + token.authToken;
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        return connection;
    }

    private static String readAnswer(HttpURLConnection connection)
            throws IOException, UnretriableException, RetriableException, AuthenticationException {
        int code = connection.getResponseCode();
        checkStatus(connection, code);
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                answer.write(buffer, 0, n);
            }
        }
        return answer.toString(StandardCharsets.UTF_8.name());
    }

    private static void checkStatus(HttpURLConnection connection, int code)
            throws UnretriableException, RetriableException, AuthenticationException {
        if (code >= 200 && code < 300) {
            return;
        }
        connection.disconnect();
        String message = "HTTP " + code + " from " + connection.getURL();
        if (code == 401 || code == 403) {
            throw new AuthenticationException(message);
        }
        if (code >= 500 || code == 429) {
            long retryAfterMillis = 0;
            String retryAfter = connection.getHeaderField("Retry-After");
            if (retryAfter != null) {
                try {
                    retryAfterMillis = Long.parseLong(retryAfter.trim()) * 1000;
                } catch (NumberFormatException ignored) {
                    // not a number of seconds: no hint
                }
            }
            throw new RetriableException(null, message, retryAfterMillis);
        }
        throw new UnretriableException(message);
    }

    private static void checkStop(MiCloudTransferStopper stopper) throws UnretriableException, InterruptedException {
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        if (stopper != null && stopper.checkStop()) {
            throw new UnretriableException(new TransferStopByCallerException());
        }
    }

    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int n = in.read(buffer, total, buffer.length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }

    private static MessageDigest sha1Digest() {
        try {
            return MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
