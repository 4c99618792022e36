/*
 * Fetches a JSON list from the server at most once a day, saves it to a private app file, and then
 * has ServerControlledList reload it. updateSync is the only entry point and it returns early for
 * international builds, missing network consent, a request already in flight, no network, or an
 * attempt less than a day old. When it proceeds, request() first gets the data URL: in test mode
 * it reads it from a private file, and otherwise it asks the profile endpoint. It then does a
 * conditional GET with the stored ETag, checks that the body is JSON, writes the file and saves
 * the new ETag. One lazily created instance holds the throttle timestamp, the in-flight flag and
 * the pending ETag.
 */
package com.miui.gallery.util;

import com.miui.gallery.common.Utils;
import android.content.Context;
import android.text.TextUtils;

import com.miui.gallery.GalleryApp;
import com.miui.gallery.cloud.NetworkUtils;
import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.util.deprecated.Preference;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import miui.os.Build;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerControlledListGetter {
    private static final String SERVER_CONTROLLED_LIST_FILE_NAME = "server_controlled_list.txt";

    private static final String TAG = "ServerControlledListGetter";
    private static final String URL = "https://i.mi.com/gallery/public/profile";
    private static final int REQUEST_TIMEOUT = 30 * 1000;
    private static final String REQUEST_METHOD = "GET";

    private static final String JSON_TAG_CODE = "code";
    private static final String JSON_TAG_DATA = "data";
    private static final String JSON_TAG_URL = "url";

    /**
     * Wall-clock milliseconds of the last attempt, not the last success. It is loaded from
     * preferences in the constructor and written back on each attempt, so the throttle survives
     * restarts.
     */
    private long mLastUpdateTime;
    /**
     * True only while request() runs inside updateSync, so a call made during that window returns
     * without fetching.
     */
    private boolean mIsRequesting;
    /**
     * ETag from the latest 200 response. It is held here until the body has been checked and
     * written, so the stored ETag only moves forward together with the saved file.
     */
    private String mPendingETag;

    /**
     * Test mode is on while this file exists, and its first line is used as the data URL instead
     * of asking the profile endpoint.
     */
    private static final String TEST_MODE_DATA_URL_FILE = ".server-controlled-list-test-data-url";

    private static ServerControlledListGetter sInstance;

    public ServerControlledListGetter() {
        mLastUpdateTime = Preference.sGetServerControlledListLastUpdateTime();
    }

    /**
     * The static synchronized lock serializes callers on the class, and all network work runs on
     * the calling thread, so this must not be called from the main thread.
     */
    public synchronized static void updateSync() {
        if (Build.IS_INTERNATIONAL_BUILD) {
            return;
        }
        if (!GalleryPreferences.CTA.canConnectNetwork()) {
            return;
        }

        if (sInstance == null) {
            sInstance = new ServerControlledListGetter();
        }
        if (sInstance.mIsRequesting) {
            return;
        }

        if (!NetworkUtils.isNetworkConnected()) {
            return;
        }

        if (!isInTestMode()) {
            // A day is 86,400,000 ms. If the last attempt was 23 hours ago the call returns, and
            // at 25 hours it proceeds. Test mode skips this check so every call fetches.
            if (System.currentTimeMillis() - sInstance.mLastUpdateTime <= 24 * 60 * 60 * 1000) {
                return;
            }
        }

        // The timestamp is recorded before the request, so a failed or 304 attempt also waits a
        // full day before the next try.
        sInstance.mLastUpdateTime = System.currentTimeMillis();
        Preference.sSetServerControlledListLastUpdateTime();

        sInstance.mIsRequesting = true;
        // The list is only reloaded when a new file was written. A 304 or any failure leaves the
        // current file and the in-memory list as they are.
        if (sInstance.request()) {
            ServerControlledList.reload(true);
        }
        sInstance.mIsRequesting = false;
    }

    private boolean request() {
        Log.i(TAG, "request begins");
        boolean successful = false;
        // Cleared first so that an ETag captured by an earlier run is never saved alongside this
        // run's data.
        mPendingETag = null;

        String url = requestListDataUrl();
        if (!TextUtils.isEmpty(url)) {
            String data = requestWithEtag(url);
            if (!TextUtils.isEmpty(data)) {
                BufferedWriter writer = null;
                try {
                    // The parsed object is thrown away and serves only as a check. Invalid JSON
                    // jumps to the catch before openFileOutput, so the existing file is not
                    // overwritten.
                    new JSONObject(data);
                    // MODE_PRIVATE replaces any previous content of the file instead of appending
                    // to it.
                    FileOutputStream fos = GalleryApp.sGetAndroidContext().openFileOutput(SERVER_CONTROLLED_LIST_FILE_NAME, Context.MODE_PRIVATE);
                    writer = new BufferedWriter(new OutputStreamWriter(fos));
                    writer.write(data);
                    writer.flush();
                    // Saved only after the write and flush succeed, so a failed write keeps the
                    // old ETag and the next request fetches the full body again.
                    if (mPendingETag != null) {
                        Preference.sSetServerContrlledListETag(mPendingETag);
                    }
                    successful = true;
                    Log.i(TAG, "request ends. successfully. data size: " + data.length());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Do nothing, just let the successful be false
                } catch (IOException e) {
                    e.printStackTrace();
                    // Do nothing, just let the successful be false
                } finally {
                    Utils.closeSilently(writer);
                }
            }
        }
        if (!successful) {
            Log.i(TAG, "request ends. failed");
        }
        return successful;
    }

    private String requestListDataUrl() {
        Log.i(TAG, "requestListDataUrl begins");
        String url = null;
        if (isInTestMode()) {
            url = getTestDataUrl();
            Log.i(TAG, "requestListDataUrl ends: " + url);
        } else {
            // The profile reply must have code 0 and a data object with a url. Anything else
            // leaves url null or empty, which request() treats as failure.
            String result = request(URL);
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject root = new JSONObject(result);
                    // getInt throws when "code" is missing, and the catch below then returns a
                    // null url.
                    int code = root.getInt(JSON_TAG_CODE);
                    if (code == 0) {
                        JSONObject data = root.optJSONObject(JSON_TAG_DATA);
                        if (data != null) {
                            url = data.optString(JSON_TAG_URL);
                        }
                    } else {
                        Log.e(TAG, "failed to get url, status= %d", code);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Log.i(TAG, "requestListDataUrl ends");
        }
        return url;
    }

    /**
     * Plain GET with 30-second connect and read timeouts. It returns null when the URL is empty or
     * malformed, or when connecting or reading fails.
     */
    private String request(String url) {
        String result = null;
        HttpURLConnection connection = getConnection(url);
        if (connection != null) {
            try {
                connection.connect();
                result = handleRequestResult(connection.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                connection.disconnect();
            }
        }
        return result;
    }

    private String requestWithEtag(String url) {
        Log.i(TAG, "requestWithEtag begins");
        HttpClient httpClient = null;
        try {
            httpClient = NetworkUtils.getHttpClient();
            HttpGet get = new HttpGet(url);
            HttpResponse resp = null;
            // Sends the saved ETag as If-None-Match so that the server can answer 304 when the
            // list has not changed.
            Header header = new BasicHeader("If-None-Match", Preference.sGetServerControlledListETag());
            resp = NetworkUtils.httpGetRequest(httpClient, get, header);
            int statusCode = resp.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                Header etag = resp.getFirstHeader("ETag");
                if (etag != null && !TextUtils.isEmpty(etag.getValue())) {
                    Log.i(TAG, "ETag: " + etag.getValue());
                    mPendingETag = etag.getValue();
                }
                Log.i(TAG, "requestWithEtag ends, successfully");
                // The response goes through NetworkUtils.decodeGZip and the stream it returns is
                // read fully into a string.
                return handleRequestResult(NetworkUtils.decodeGZip(resp));
            } else if (statusCode == HttpStatus.SC_NOT_MODIFIED) {
                // A 304 falls through to return null, which request() reports as failure, so no
                // reload happens.
                Log.i(TAG, "Local file is up to time");
            } else {
                Log.i(TAG, "Server error: " + statusCode + " " + resp.getStatusLine());
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            NetworkUtils.closeHttpClient(httpClient);
        }

        Log.i(TAG, "requestWithEtag ends, failed");
        return null;
    }

    /**
     * Reads the whole stream in 1024-char chunks using the platform default charset. It returns
     * null on an IOException and always closes the reader, which also closes the stream.
     */
    private String handleRequestResult(InputStream inputStream) {
        BufferedReader bufReader = null;
        try {
            bufReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder resBuilder = new StringBuilder();
            char[] buff = new char[1024];
            int len = 0;
            while ((len = bufReader.read(buff)) != -1) {
                resBuilder.append(buff, 0, len);
            }
            return resBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Utils.closeSilently(bufReader);
        }
        return null;
    }

    private HttpURLConnection getConnection(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        HttpURLConnection connection = null;
        try {
            URL targetUrl = new URL(url);
            connection = (HttpURLConnection) targetUrl.openConnection();
            connection.setConnectTimeout(REQUEST_TIMEOUT);
            connection.setReadTimeout(REQUEST_TIMEOUT);
            connection.setRequestMethod(REQUEST_METHOD);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return connection;
    }

    /**
     * Test mode is on whenever this file exists in the app's private files directory.
     */
    public static boolean isInTestMode() {
        // isFile is false for a directory of the same name, so only a regular file turns test mode
        // on.
        File file = new File(GalleryApp.sGetAndroidContext().getFilesDir(), TEST_MODE_DATA_URL_FILE);
        return file.isFile();
    }

    /**
     * Returns the first line of the test file, or null if the file cannot be opened or read.
     */
    private static String getTestDataUrl() {
        BufferedReader bufReader = null;
        try {
            // The file always contains data url string
            bufReader = new BufferedReader(new InputStreamReader(new FileInputStream(
                    new File(GalleryApp.sGetAndroidContext().getFilesDir(), TEST_MODE_DATA_URL_FILE))));
            return bufReader.readLine();
        } catch (Exception e) {
            Log.w(TAG, "fail to read TEST_MODE_DATA_URL_FILE");
        } finally {
            Utils.closeSilently(bufReader);
        }
        return null;
    }

    /**
     * Deletes only the downloaded list. The stored ETag and the last-update time are kept.
     */
    public static void clearOldFile() {
        GalleryApp.sGetAndroidContext().deleteFile(SERVER_CONTROLLED_LIST_FILE_NAME);
    }
}
