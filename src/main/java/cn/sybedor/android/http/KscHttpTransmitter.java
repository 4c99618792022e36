/*
 * execute calls send up to tries times. send opens a fresh HttpURLConnection and writes a POST
 * body, which is the streamed entity if there is one, else the url-encoded form. It then reads the
 * whole answer into memory. Only an IOException leads to another try; any HTTP status, 4xx and 5xx
 * included, comes back at once as a normal response, and a stop or interrupt throws out of
 * execute.
 */
package cn.sybedor.android.http;

import android.util.Log;

import cn.sybedor.android.exception.ErrorHelper;
import cn.sybedor.android.exception.KscException;
import cn.sybedor.android.kss.upload.KssInputStreamEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends requests to the file store over HTTP. A request that fails on the connection is sent again,
 * up to the given number of tries, while its body can be sent again (a streamed entity cannot);
 * the last failure comes back in the response (see ErrorHelper.throwError). The stopper is asked
 * before each try and between the chunks of the body.
 */
public class KscHttpTransmitter {
    private static final String TAG = "KscHttpTransmitter";
    private static final int TIMEOUT_MS = 30 * 1000;

    public KscHttpResponse execute(KscHttpRequest request, int retryTimes, KssTransferStopper stopper)
            throws KscException, InterruptedException {
        Exception lastError = null;
        // retryTimes counts all tries, not extra ones, and values below 1 still send once; for
        // example, 3 gives up to three sends.
        int tries = Math.max(1, retryTimes);
        for (int i = 0; i < tries; i++) {
            // A stop or interrupt found here throws out of execute rather than ending in an error
            // response.
            checkStop(stopper);
            try {
                return send(request, stopper);
            } catch (IOException e) {
                lastError = e;
                Log.w(TAG, "request " + request.mUri + " failed, try " + (i + 1) + " of " + tries, e);
                // The failed try may already have partly read a non-repeatable entity's stream, so
                // that entity is not sent again.
                if (request.mPostEntity != null && !request.mPostEntity.isRepeatable()) {
                    break;
                }
            }
        }
        // Reached only when every try made has failed: the response has status 0, no content, and
        // the last IOException as its error.
        return new KscHttpResponse(lastError);
    }

    private static void checkStop(KssTransferStopper stopper) throws KscException, InterruptedException {
        // Thread.interrupted clears the flag as it tests it; the thrown InterruptedException
        // carries the interrupt onward.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        if (stopper != null && stopper.checkStop()) {
            throw new KscException(ErrorHelper.ERROR_STOP_BY_CALLER, "Transfer stopped by caller", null);
        }
    }

    private KscHttpResponse send(KscHttpRequest request, KssTransferStopper stopper)
            throws IOException, KscException, InterruptedException {
        // Each try gets a new connection, and the finally block disconnects it even when send
        // throws.
        HttpURLConnection connection = (HttpURLConnection) new URL(request.mUri.toString()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(request.mMethod.name());
            if (request.mHeaders != null) {
                for (Map.Entry<String, String> header : request.mHeaders.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (request.mMethod == KscHttpRequest.HttpMethod.POST) {
                connection.setDoOutput(true);
                KssInputStreamEntity entity = request.mPostEntity;
                if (entity != null) {
                    connection.setRequestProperty("Content-Type", "application/octet-stream");
                    // Fixed-length mode streams the body with a Content-Length instead of
                    // buffering it. If the entity yields a different number of bytes than
                    // getContentLength, the connection fails with an IOException.
                    connection.setFixedLengthStreamingMode(entity.getContentLength());
                    try (OutputStream out = connection.getOutputStream()) {
                        InputStream in = entity.getContent();
                        byte[] buffer = new byte[16 * 1024];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            // Checked after each read of up to 16 KB and before that chunk is
                            // written, so a stop mid-body throws out of send; it is not an
                            // IOException, so it is not retried.
                            checkStop(stopper);
                            out.write(buffer, 0, n);
                        }
                    }
                } else {
                    // Null or empty params give an empty form body of length 0.
                    byte[] form = formBody(request.mParams);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setFixedLengthStreamingMode(form.length);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(form);
                    }
                }
            }
            int status = connection.getResponseCode();
            // For a status of 400 and above, HttpURLConnection's getInputStream throws, so the
            // error stream is read instead. That stream may be null when there is no body, which
            // gives empty content.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new KscHttpResponse(status, in == null ? new byte[0] : readAll(in));
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] formBody(Map<String, String> params) {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Both key and value are encoded as form data; for example, {"a b": "c&d"} becomes
                // a+b=c%26d.
                form.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
            }
        }
        return form.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
