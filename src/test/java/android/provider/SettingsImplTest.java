/*
 * Fills the stub registry from the manifests FrameworkTestHost collects, then reports two setting
 * changes through SettingsStub. It checks the dump: the peak_refresh_rate entry with its value is
 * listed, and the brightness change's package is not.
 */
package android.provider;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.miui.base.FrameworkTestHost;
import com.miui.base.MiuiStubRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.PrintWriter;
import java.io.StringWriter;

/** The settings impl, reached through the registry as the settings provider reaches it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsImplTest {
    @Test
    public void recordsOnlyRefreshRateChangesInTheHistory() throws Exception {
        // The registry is filled before SettingsStub.get is called.
        MiuiStubRegistry.init(FrameworkTestHost.collectManifests());
        SettingsStub stub = SettingsStub.get();
        stub.onSettingMutate(0, 0, "peak_refresh_rate", "120", "com.example.refresh");
        stub.onSettingMutate(0, 0, "screen_brightness", "80", "com.example.brightness");

        StringWriter dump = new StringWriter();
        stub.dumpLocked(0, new PrintWriter(dump, true));
        assertTrue(dump.toString(), dump.toString().contains("name:peak_refresh_rate value:120"));
        // Checking for the package name shows that the brightness change made no entry in the
        // dump.
        assertFalse(dump.toString().contains("com.example.brightness"));
    }
}
