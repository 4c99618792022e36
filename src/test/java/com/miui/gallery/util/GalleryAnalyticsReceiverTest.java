/*
 * Sends the analytics broadcast the way the system delivers it: send() resolves the receiver
 * through the package manager, builds it from its class name and calls onReceive. events() then
 * reads the analytics event log, one event per line. resetDatabase runs before and after each
 * test, closing the GalleryDBHelper singleton and clearing it through reflection, so each test
 * starts with a fresh helper.
 */
package com.miui.gallery.util;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;

import com.miui.gallery.provider.GalleryContract;
import com.miui.gallery.provider.GalleryDBHelper;
import com.squareup.leakcanary.Manifest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The analytics receiver, reached as Android reaches it: the manifest's filter resolves the broadcast to it, and
 * it records the hidden albums once and the Wi-Fi only flag once in 30 days in the analytics SDK's event log.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryAnalyticsReceiverTest {

    @Before
    @After
    public void resetDatabase() throws Exception {
        // sInstance is private and static, so it is reached by reflection; the helper is closed
        // before being cleared so its open database is released.
        Field field = GalleryDBHelper.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        GalleryDBHelper helper = (GalleryDBHelper) field.get(null);
        if (helper != null) {
            helper.close();
        }
        field.set(null, null);
    }

    private static void insertAlbum(Application app, String name, long attributes) {
        ContentValues album = new ContentValues();
        album.put("name", name);
        album.put("localFlag", 7);
        // Only the album inserted with attributes 16 is expected to appear in the analytics event.
        album.put("attributes", attributes);
        app.getContentResolver().insert(GalleryContract.Album.URI, album);
    }

    private static void send(Application app) throws Exception {
        // setPackage limits resolution to this app's own receivers.
        Intent intent = new Intent("com.miui.gallery.action.ANALYTICS").setPackage(app.getPackageName());
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        // The test reads the log right after this call returns, so it relies on onReceive having
        // written its events by then.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name)
                .getDeclaredConstructor().newInstance();
        receiver.onReceive(app, intent);
    }

    private static List<String> events(Application app) throws Exception {
        File log = new File(new File(app.getFilesDir(), "analytics"), "events.log");
        return Files.readAllLines(log.toPath(), StandardCharsets.UTF_8);
    }

    @Test
    public void broadcastRecordsHiddenAlbumsAndWifiFlagOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        insertAlbum(app, "Camera", 0);
        insertAlbum(app, "Private", 16);

        send(app);
        List<String> first = events(app);
        // The first broadcast writes two lines: the album event, then the Wi-Fi flag event.
        assertEquals(2, first.size());
        assertTrue(first.get(0), first.get(0).contains("\"event\":\"v5_gallery_album_analytics\"")
                && first.get(0).contains("\"Private\":\"隐藏的相册\"") && !first.get(0).contains("Camera"));
        assertTrue(first.get(1), first.get(1).contains("\"event\":\"only_wifi_flag\""));

        // The albums are tracked once, the flag once in 30 days: a second broadcast records nothing.
        send(app);
        // A second broadcast must leave the log at two lines.
        assertEquals(2, events(app).size());
    }

    @Test
    public void theStatSenderReachesItThroughThePermission() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityInfo receiver = app.getPackageManager().queryBroadcastReceivers(
                new Intent("com.miui.gallery.action.ANALYTICS").setPackage(app.getPackageName()), 0).get(0).activityInfo;
        // Nothing in the app sends the broadcast: another app does, holding the app's stat permission.
        assertTrue(receiver.exported);
        assertEquals(Manifest.permission.SEND_STAT, receiver.permission);
        // The stat permission must be signature-level, so only apps signed with the same
        // certificate can send the broadcast.
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE,
                app.getPackageManager().getPermissionInfo(receiver.permission, 0).getProtection());
    }
}
