/*
 * Checks DynamicEffect with the richtap version property set to 2.0 in each test. An HE pattern
 * encodes to an int array whose layout is asserted field by field. A continuous event whose curve
 * ends before its duration makes create return null. An AHAP event with Sustained 0 gets curve
 * timings taken from its attack and decay times.
 */
package android.os;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Arrays;

/** A vibrator on the haptic 2.0 runtime takes an "HE" pattern as DynamicEffect encapsulates it. */
@RunWith(RobolectricTestRunner.class)
public class DynamicEffectTest {

    @Test
    public void heOnePatternIsSerializedEventByEvent() {
        ShadowSystemProperties.override("sys.haptic.dynamiceffect.richtap.version", "2.0");
        String he = "{\"Metadata\":{\"Version\":1},\"Pattern\":["
                + "{\"Event\":{\"Type\":\"transient\",\"RelativeTime\":0,"
                + "\"Parameters\":{\"Intensity\":80,\"Frequency\":50}}},"
                + "{\"Event\":{\"Type\":\"continuous\",\"RelativeTime\":100,\"Duration\":300,"
                + "\"Parameters\":{\"Intensity\":60,\"Frequency\":40,\"Curve\":["
                + "{\"Time\":0,\"Intensity\":0,\"Frequency\":0},{\"Time\":100,\"Intensity\":1,\"Frequency\":0},"
                + "{\"Time\":200,\"Intensity\":0.5,\"Frequency\":0},{\"Time\":300,\"Intensity\":0,\"Frequency\":0}]}}}]}";

        int[] data = DynamicEffect.create(he).encapsulate();

        // The first int holds the array's total length.
        assertEquals(data.length, data[0]);
        // Header (4), then version 2, pid, sequence, one pattern.
        assertEquals(2, data[4]);
        assertEquals(Process.myPid(), data[5]);
        assertEquals(1, data[7]);
        // From index 8 on: each pattern's index, time and event count, followed by each event's
        // fields.
        int[] pattern = Arrays.copyOfRange(data, 8, data.length);
        // Curve points are encoded as time, intensity times 100, and frequency. For example, the
        // point at Time 200 with Intensity 0.5 encodes as 200, 50, 0.
        assertArrayEquals(new int[] {
                0, 0, 2,                                   // pattern 0 at time 0 with two events
                0x1001, 0, 0, 80, 50, 0,                   // transient
                0x1000, 0, 100, 60, 40, 300, 4,            // continuous with its four points
                0, 0, 0, 100, 100, 0, 200, 50, 0, 300, 0, 0}, pattern);
    }

    @Test
    public void aCurveThatDoesNotEndWithTheEventIsRefused() {
        ShadowSystemProperties.override("sys.haptic.dynamiceffect.richtap.version", "2.0");
        String he = "{\"Metadata\":{\"Version\":1},\"Pattern\":["
                + "{\"Event\":{\"Type\":\"continuous\",\"RelativeTime\":0,\"Duration\":300,"
                + "\"Parameters\":{\"Intensity\":60,\"Frequency\":40,\"Curve\":["
                + "{\"Time\":0,\"Intensity\":0,\"Frequency\":0},{\"Time\":100,\"Intensity\":1,\"Frequency\":0},"
                + "{\"Time\":200,\"Intensity\":0.5,\"Frequency\":0},{\"Time\":250,\"Intensity\":0,\"Frequency\":0}]}}}]}";

        // The last curve point is at 250 while Duration is 300, so create returns null.
        assertNull(DynamicEffect.create(he));
    }

    @Test
    public void anUnsustainedEventDecaysAtItsDecayTime() {
        ShadowSystemProperties.override("sys.haptic.dynamiceffect.richtap.version", "2.0");
        // Times are in seconds. With Sustained 0, the expected points are at 0, at the end of the
        // attack (0.1 s = 100 ms) and at the decay time (0.3 s = 300 ms), before the 0.5 s
        // duration.
        String ahap = "[{\"Event\":{\"Time\":0,\"EventType\":\"HapticContinuous\",\"EventDuration\":0.5,"
                + "\"EventParameters\":[{\"ParameterID\":\"HapticIntensity\",\"ParameterValue\":1},"
                + "{\"ParameterID\":\"Sustained\",\"ParameterValue\":0},"
                + "{\"ParameterID\":\"AttackTime\",\"ParameterValue\":0.1},"
                + "{\"ParameterID\":\"DecayTime\",\"ParameterValue\":0.3}]}}]";

        // The test reads the fields mEffects and mCurves directly to reach the first effect's
        // first curve.
        DynamicEffect.Curve curve = DynamicEffect.create(ahap, 1f).mEffects.get(0).mCurves.get(0);

        assertEquals(Arrays.asList(0, 100, 300), curve.mTimings);
    }
}
