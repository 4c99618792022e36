/*
 * Runs MiShareGalleryTransferView against mService, which Robolectric's bindService hook returns
 * for the MiShare service component. This lets the test fire discovery, loss, tap and task-end
 * events, and read the tasks the view sends. The view asks its host for files through
 * FilesNotYetSetListener; the host set in setUp records the send mode and answers at once with two
 * content uris. Tests idle the main looper to deliver posted work, and advance it by a second
 * where discovered devices are held back.
 */
package com.miui.mishare.app.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.miui.mishare.MiShareTask;
import com.miui.mishare.RemoteDevice;
import com.miui.mishare.app.connect.MiShareGalleryConnectivity;
import com.miui.mishare.app.model2.MiShareDevice;
import com.miui.mishare.connectivity.MiShareServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiShareGalleryTransferViewTest {
    private static final List<Uri> PHOTOS = List.of(Uri.parse("content://media/external/images/media/7"),
            Uri.parse("content://media/external/images/media/8"));

    private MiShareServiceStandIn mService;
    private MiShareGalleryTransferView mView;
    private final List<MiShareGalleryPresenter.SendMode> mAsked = new ArrayList<>();

    @Before
    public void setUp() {
        mService = new MiShareServiceStandIn(RuntimeEnvironment.getApplication(), 4);
        // Any bindService call for this component is answered with mService.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(MiShareGalleryConnectivity.SERVICE_PACKAGE, MiShareGalleryConnectivity.SERVICE_CLASS), mService);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mView = new MiShareGalleryTransferView(activity);
        // The host hands its files in when the view asks for them.
        mView.setFileIfNotYet(new MiShareGalleryTransferView.FilesNotYetSetListener() {
            @Override
            public void fileNotYetSet(MiShareGalleryPresenter.SendMode sendMode) {
                mAsked.add(sendMode);
                // sendFiles runs inside the callback, so the files arrive during the same click
                // that asked for them.
                mView.sendFiles(PHOTOS);
            }

            @Override
            public void cancelSendByMiShare() {
            }
        });
        activity.setContentView(mView);
        // Idling lets the bind complete; after that the view has registered one discovery callback
        // and one task state listener.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RemoteDevice device(String id) {
        Bundle extras = new Bundle();
        extras.putString("name", "Phone " + id);
        return new RemoteDevice(id, extras);
    }

    private static List<Uri> uris(MiShareTask task) {
        List<Uri> uris = new ArrayList<>();
        // Collects each ClipData item's uri in order, for comparison with PHOTOS.
        for (int i = 0; i < task.clipData.getItemCount(); i++) {
            uris.add(task.clipData.getItemAt(i).getUri());
        }
        return uris;
    }

    /** A found device is listed after the first-discovery cache, a tap on it sends the host's files, the task's end state comes back. */
    @Test
    public void tappedDeviceReceivesTheHostsFiles() throws Exception {
        assertEquals(1, mService.discoverCallbacks.size());
        assertEquals(1, mService.taskStateListeners.size());

        mService.deviceFound(device("d1"));
        // Devices of other accounts are held back for the first 600 ms of discovery.
        assertNull(mView.mAdapter.getDeviceById("d1"));
        // One second of looper time is past the 600 ms hold, after which d1 is the only listed
        // device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MiShareDevice listed = mView.mAdapter.getDeviceById("d1");
        assertNotNull(listed);
        assertEquals(1, mView.mAdapter.getItemCount());

        mView.onDeviceClick(listed);
        // The click asks the host in NORMAL mode. The host's immediate sendFiles lets the task go
        // out within the same call.
        assertEquals(List.of(MiShareGalleryPresenter.SendMode.NORMAL), mAsked);
        assertEquals(1, mService.sentTasks.size());
        MiShareTask task = mService.sentTasks.get(0);
        assertEquals("d1", task.device.getDeviceId());
        // The sent task carries the task id stored on the device, and finishTask later uses that
        // id to reach the device.
        assertEquals(listed.taskId, task.taskId);
        // Both count and the clip's uris reflect the two PHOTOS entries.
        assertEquals(2, task.count);
        assertEquals(PHOTOS, uris(task));
        assertFalse(mService.sentOneHop.get(0));
        // The status is 5 once the task has been sent; finishTask then passes 6.
        assertEquals(5, listed.deviceStatus);

        mService.finishTask(listed.taskId, 6);
        // Idling delivers the task's end state to the view before the status is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, listed.deviceStatus);

        // A lost device leaves the list.
        mService.deviceLost("d1");
        // The loss shows without any idle.
        assertTrue(mView.mAdapter.devicesEmpty());
    }

    /** A tap from another phone asks the host for its files; they go out as a one-hop task with no target device. */
    @Test
    public void oneHopTapSendsWithoutAListedDevice() throws Exception {
        assertNotNull(mService.oneHopCallback);
        // The tap arrives through the one-hop callback the view registered, while no device is
        // listed yet.
        mService.tap("phone-touched");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(MiShareGalleryPresenter.SendMode.ONE_HOP), mAsked);
        assertEquals(1, mService.sentTasks.size());
        MiShareTask task = mService.sentTasks.get(0);
        assertNull(task.device);
        assertTrue(mService.sentOneHop.get(0));
        assertEquals(PHOTOS, uris(task));

        // The one-hop device that then shows up takes over the task the files went with.
        Bundle extras = new Bundle();
        // A device found with the one_hop extra is expected to take the task id of the earlier
        // one-hop send.
        extras.putBoolean("one_hop", true);
        mService.deviceFound(new RemoteDevice("d2", extras));
        assertEquals(task.taskId, mView.mAdapter.getDeviceById("d2").taskId);
    }

    /** A device that is lost while the host prepares its files gets nothing; the user is told it is offline. */
    @Test
    public void deviceLostBeforeTheFilesComeIsReportedOffline() throws Exception {
        mService.deviceFound(device("d3"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MiShareDevice listed = mView.mAdapter.getDeviceById("d3");
        // This host only records the request, so the click leaves the files pending.
        mView.setFileIfNotYet(new MiShareGalleryTransferView.FilesNotYetSetListener() {
            @Override
            public void fileNotYetSet(MiShareGalleryPresenter.SendMode sendMode) {
                mAsked.add(sendMode);
            }

            @Override
            public void cancelSendByMiShare() {
            }
        });
        mView.onDeviceClick(listed);
        // The device is lost between the request and the files, so the late sendFiles finds no
        // target.
        mService.deviceLost("d3");
        mView.sendFiles(PHOTOS);

        assertTrue(mService.sentTasks.isEmpty());
        // The offline message is read from the latest toast shown.
        assertEquals("The device is offline", ShadowToast.getTextOfLatestToast());
    }
}
