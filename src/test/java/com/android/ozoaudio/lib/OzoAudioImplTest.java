/*
 * Builds a Binder stub of IOzoNotify, registers and declares it with Robolectric's
 * ShadowServiceManager under SERVICE, and lets OzoAudioImpl.create find it. The stub hands out
 * session id 7 and keeps every callback the client registers. The test then calls the first
 * callback with three event ids and text payloads and checks, in order, what the app's listener
 * heard.
 */
package com.android.ozoaudio.lib;

import static org.junit.Assert.assertEquals;

import android.os.RemoteException;

import com.android.ozoaudio.notify.IOzoCb;
import com.android.ozoaudio.notify.IOzoCodec;
import com.android.ozoaudio.notify.IOzoNotify;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Example of the OZO audio client (nothing in the app creates one): a session registers its callback with the OZO
 * HAL service, and the service's data events (ids as the client knows them) reach the app's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class OzoAudioImplTest {
    /**
     * The same name both registers the binder and marks it declared.
     */
    private static final String SERVICE = "com.android.ozoaudio.notify.IOzoNotify/default";

    @Test
    public void serviceEventsReachTheListener() throws RemoteException {
        List<IOzoCb> callbacks = new ArrayList<>();
        IOzoNotify service = new IOzoNotify.Stub() {
            @Override
            public int createId() {
                // A fixed id, so the session id assertion shows the value came from the service.
                return 7;
            }

            @Override
            public void setCallback(int sessionId, IOzoCb callback) {
                // Keeps each callback the client registers, so the test can send events through it
                // afterwards.
                callbacks.add(callback);
            }

            @Override
            public IOzoCodec getCodecProxy(int sessionId) {
                return null;
            }

            @Override
            public boolean setOzoConfiguration(int sessionId, String configuration) {
                return true;
            }

            @Override
            public void reset(int sessionId) {
            }

            @Override
            public String doQuery(int key, String value) {
                return "";
            }
        };
        ShadowServiceManager.addBinderService(SERVICE, IOzoNotify.class, service);
        ShadowServiceManager.setServiceDeclaredOrNot(SERVICE, true);
        List<String> heard = new ArrayList<>();

        OzoAudio session = OzoAudioImpl.create(new OzoAudio.EventListener() {
            @Override
            public void onWindLevel(int level) {
                heard.add("wind " + level);
            }

            @Override
            public void onAudioLevel(int left, int right) {
                heard.add("level " + left + "/" + right);
            }

            @Override
            public void onMicBlocking(int mic, int blocked) {
                heard.add("mic " + mic + " " + blocked);
            }

            @Override
            public void onAudioFraming(int a, int b, int c, int d) {
                heard.add("framing");
            }

            @Override
            public void onAudioFramingSectors(int a, int b, int c, int d, int e) {
                heard.add("sectors");
            }

            @Override
            public void onAudioZoom(OzoAudio.AudioZoomData data) {
                heard.add("zoom");
            }

            @Override
            public void onAudioSourceTracking(OzoAudio.TrackerSource[] sources) {
                heard.add("tracking " + sources.length);
            }
        });

        assertEquals(7, session.getSessionId());
        // The client must have registered at least one callback, or get(0) throws.
        IOzoCb callback = callbacks.get(0);
        // Payloads are space-separated integers: "3" becomes wind level 3, "12 15" the left and
        // right levels, and "1 0" the mic and its blocked value, as the listener's records show.
        callback.onData(miuix.hybrid.R.plurals.abbrev_a_hour_ago, "3");
        callback.onData(miuix.hybrid.R.plurals.abbrev_in_less_than_one_minute, "12 15");
        callback.onData(miuix.hybrid.R.plurals.abbrev_in_num_minutes, "1 0");
        // List equality also checks order, so each event must reach the listener in the order
        // sent, and no framing, zoom or tracking call may add an entry.
        assertEquals(List.of("wind 3", "level 12/15", "mic 1 0"), heard);
    }
}
