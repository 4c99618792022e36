/*
 * Checks the server-controlled list's download path against a local HTTP server that starts on a
 * free loopback port before each test and stops after it. startTestMode points the getter at that
 * server by writing its url into the test-mode file, and it clears the stored ETag. updateSync
 * then fetches the list, stores the ETag, writes server_controlled_list.txt and reloads the list.
 * The server records every If-None-Match header in mSeenETags and answers the ETag it hands out
 * with 304, and any other request with the gzipped mBody, so the tests can check both what was
 * sent and what was kept.
 */
package com.miui.gallery.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.miui.gallery.preference.GalleryPreferences;
import com.miui.gallery.util.deprecated.Preference;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The server-controlled list as its daily job fetches it: in test mode (a file in the app's files names the data
 * url) the getter downloads the list with the stored ETag, keeps the new ETag, writes the list to the app's file
 * and reloads; the list then answers from the downloaded file. A 304 keeps the file as it is.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerControlledListTest {
    /**
     * The served list has one album keyed "Yunyi"; the first test looks it up as "yunyi", so that
     * lookup is expected to match it regardless of case.
     */
    private static final String LIST = "{\"album-list\": {\"Yunyi\": {\"names\": {\"en\": \"Yunyi camera\"},"
            + " \"attributes\": {\"auto-upload\": true, \"hide\": true}}}}";

    private HttpServer mServer;
    /**
     * Written on the server's handler thread and read on the test thread, hence the synchronized
     * list; a missing header is recorded as an empty string, so a first request shows up as "".
     */
    private final List<String> mSeenETags = Collections.synchronizedList(new ArrayList<>());
    /**
     * volatile so that a body a test sets before updateSync is seen by the server thread, which
     * reads it afresh for each request.
     */
    private volatile String mBody = LIST;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which startTestMode reads back through
        // getAddress; a backlog of 0 takes the default.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/list", exchange -> {
            String etag = exchange.getRequestHeaders().getFirst("If-None-Match");
            mSeenETags.add(etag == null ? "" : etag);
            // Only the exact quoted ETag this server hands out gets the 304; a length of -1 sends
            // headers with no body.
            if ("\"v1\"".equals(etag)) {
                exchange.sendResponseHeaders(304, -1);
                exchange.close();
                return;
            }
            // The body is compressed before the headers go out because the 200 response declares
            // its exact length; closing the gzip stream writes its trailer into zipped before
            // size() is read.
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(mBody.getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().add("ETag", "\"v1\"");
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            exchange.sendResponseHeaders(200, zipped.size());
            try (OutputStream out = exchange.getResponseBody()) {
                zipped.writeTo(out);
            }
        });
        mServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    @Test
    public void downloadsTheListWithItsETagAndReadsIt() throws Exception {
        // The getter reaches the local server only through the file startTestMode writes, so this
        // call must come before updateSync.
        Context context = startTestMode();

        ServerControlledListGetter.updateSync();

        // Exactly one request went out, with no If-None-Match, since startTestMode cleared the
        // stored ETag to "".
        assertEquals(Collections.singletonList(""), mSeenETags);
        assertEquals("\"v1\"", Preference.sGetServerControlledListETag());
        File list = context.getFileStreamPath("server_controlled_list.txt");
        assertEquals(LIST, new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8));
        ServerControlledListParser.AlbumData album = ServerControlledList.getAlbumData("yunyi");
        assertNotNull(album);
        assertTrue(album.autoUpload);
        assertTrue(album.hide);
        // showInPhotosTab is not among the served attributes and comes back false.
        assertFalse(album.showInPhotosTab);
        assertEquals("Yunyi camera", album.nameData.getName());

        // The next run sends the stored ETag; the server's 304 leaves the downloaded list in place.
        ServerControlledListGetter.updateSync();
        // The second request was counted and carried the stored "\"v1\"", which made the server
        // answer 304, so the file below is still the first download.
        assertEquals(2, mSeenETags.size());
        assertEquals("\"v1\"", mSeenETags.get(1));
        assertEquals(LIST, new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8));
        assertTrue(ServerControlledList.getAlbumData("yunyi").autoUpload);
    }

    @Test
    public void aListThatIsNoJsonLeavesNoETag() throws Exception {
        startTestMode();
        // Set after startTestMode but before updateSync; the handler reads mBody per request, so
        // this request gets text that is not JSON.
        mBody = "not json";

        ServerControlledListGetter.updateSync();

        // The ETag stays the "" that startTestMode set, so a body that fails to parse is not
        // recorded as the current version and the next run sends no If-None-Match.
        assertEquals("", Preference.sGetServerControlledListETag());
    }

    /**
     * Puts the getter in test mode: an active network with the internet capability, network
     * consent granted, the ETag cleared, and the test-mode file naming this test's server.
     */
    private Context startTestMode() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // The shadow lets the test give the active network the internet capability that a real
        // device would report.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        GalleryPreferences.CTA.setCanConnectNetwork(true);
        // The preferences are cached across the tests of this class.
        Preference.sSetServerContrlledListETag("");

        // The file name is read from the getter's private constant by reflection, so the test
        // writes exactly the file the getter looks for.
        File testMode = new File(context.getFilesDir(), ReflectionHelpers.<String>getStaticField(
                ServerControlledListGetter.class, "TEST_MODE_DATA_URL_FILE"));
        // The url carries this run's port and ends with a newline; isInTestMode returning true
        // below confirms the getter accepts the file in this form.
        Files.write(testMode.toPath(), ("http://127.0.0.1:" + mServer.getAddress().getPort() + "/list\n")
                .getBytes(StandardCharsets.UTF_8));
        assertTrue(ServerControlledListGetter.isInTestMode());
        return context;
    }
}
