/*
 * Events from JournalOneTrackHelper and TrackController are read back from onetrack/events.log in
 * the app's files dir, one JSON object per line with an event name and a params object. The
 * journal test expects events sent before init to be dropped. After network consent and init, it
 * expects exactly one delete event with string params and a null title. The controller test
 * expects a click carrying tip, ref tip and value, then a time event with a cost and no ref tip.
 */
package com.miui.gallery.analytics;

import com.miui.gallery.preference.GalleryPreferences;
import com.xiaomi.onetrack.OneTrack;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /** The tracker is made once per process; a test's app has its own files, so each test starts without one. */
    @Before
    public void setUp() throws Exception {
        // getDeclaredField with setAccessible reaches the field even if it is not public, and
        // passing null as the target sets a static field.
        java.lang.reflect.Field tracker = TrackController.class.getDeclaredField("sOneTrack");
        tracker.setAccessible(true);
        tracker.set(null, null);
    }

    /**
     * A log file that does not exist means nothing was recorded, so it yields an empty list
     * instead of an IO failure.
     */
    private static List<String> events() throws Exception {
        File log = new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "onetrack"), "events.log");
        return log.exists() ? Files.readAllLines(log.toPath()) : List.of();
    }

    @Test
    public void journalEventsAreRecordedAfterInit() throws Exception {
        // Sent before init with the title "early"; the log must stay empty.
        JournalOneTrackHelper.INSTANCE.trackDeleteJournal("u1", 1, 7, "early");
        assertTrue("events before init are dropped", events().isEmpty());

        // Consent is given before init, and the check after init expects OneTrack to allow network
        // access.
        GalleryPreferences.CTA.setCanConnectNetwork(true);
        JournalOneTrackHelper.INSTANCE.init(RuntimeEnvironment.getApplication());
        assertTrue(OneTrack.isAccessNetworkEnable());
        // With a null title, journal_title must come out absent or JSON null, which isNull accepts
        // either way.
        JournalOneTrackHelper.INSTANCE.trackDeleteJournal("u1", 1, 7, null);

        List<String> lines = events();
        assertEquals(1, lines.size());
        JSONObject event = new JSONObject(lines.get(0));
        assertEquals("delete_journal", event.getString("event"));
        JSONObject params = event.getJSONObject("params");
        assertEquals("u1", params.getString("user_id"));
        // The numeric journal id 7 is logged as the string "7".
        assertEquals("7", params.getString("journal_id"));
        assertTrue(params.isNull("journal_title"));
    }

    @Test
    public void controllerEventsCarryTipRefAndValue() throws Exception {
        // This test never calls init, yet both events must appear in the log, in the order they
        // were sent.
        TrackController.trackClick("403.21.1.1.11278", "403.21.1.1.11280", 3);
        TrackController.trackTimeMonitor("403.50.0.1.28339", 120L);

        List<String> lines = events();
        assertEquals(2, lines.size());
        JSONObject click = new JSONObject(lines.get(0));
        assertEquals("click", click.getString("event"));
        assertEquals("403.21.1.1.11278", click.getJSONObject("params").getString("tip"));
        assertEquals("403.21.1.1.11280", click.getJSONObject("params").getString("ref_tip"));
        // Numbers reach the params as strings: value 3 is "3" here, and cost 120L is "120" below.
        assertEquals("3", click.getJSONObject("params").getString("value"));
        JSONObject time = new JSONObject(lines.get(1));
        assertEquals("120", time.getJSONObject("params").getString("cost_time"));
        // The time event must lack the ref_tip key entirely, unlike the click.
        assertFalse(time.getJSONObject("params").has("ref_tip"));
    }
}
