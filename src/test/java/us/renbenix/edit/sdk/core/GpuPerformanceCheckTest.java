package us.renbenix.edit.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.renbenix.edit.sdk.core.model.PGEftDispInfo;

/**
 * The GL capability check's rule: per GPU vendor, the model number read from the renderer string
 * against the vendor's cutoff decides high-performance rendering (and the inverse answer that the
 * performance listener gets).
 */
@RunWith(RobolectricTestRunner.class)
public class GpuPerformanceCheckTest {

    @Test
    public void vendorCutoffsDecideHighPerformance() {
        PGEditCoreAPI.init(RuntimeEnvironment.getApplication());
        PGEditCoreAPI api = new PGEditCoreAPI(RuntimeEnvironment.getApplication());

        api.checkEnableHighPerformance("ARM", "Mali-T760");
        assertTrue(PGEftDispInfo.enableHighPerformance);
        assertEquals(0, api.needEnableHighPerformance("ARM", "Mali-T760"));

        api.checkEnableHighPerformance("ARM", "Mali-300");
        assertFalse(PGEftDispInfo.enableHighPerformance);
        assertEquals(1, api.needEnableHighPerformance("ARM", "Mali-300"));

        // Qualcomm: 220 is enough for the flag, but the listener's cutoff is 300.
        api.checkEnableHighPerformance("Qualcomm", "Adreno (TM) 250");
        assertTrue(PGEftDispInfo.enableHighPerformance);
        assertEquals(1, api.needEnableHighPerformance("Qualcomm", "Adreno (TM) 250"));

        // Hisilicon reads two digits and needs more than 16.
        api.checkEnableHighPerformance("Hisilicon Technologies", "Immersion.16");
        assertFalse(PGEftDispInfo.enableHighPerformance);

        // No digits read as 0; an unknown vendor never gets it.
        api.checkEnableHighPerformance("Imagination Technologies", "PowerVR");
        assertFalse(PGEftDispInfo.enableHighPerformance);
        api.checkEnableHighPerformance("Other", "GPU 999");
        assertFalse(PGEftDispInfo.enableHighPerformance);
        assertEquals(1, api.needEnableHighPerformance("Other", "GPU 999"));
        api.onDestroy();
    }
}
