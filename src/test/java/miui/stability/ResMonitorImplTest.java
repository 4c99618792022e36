package miui.stability;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Process;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import miui.util.StabilityUtils;

/**
 * The host's ResMonitorStub.init reaches the impl from its provider; the impl asks the resource
 * monitor service which monitors this process type runs and starts the fd monitor.
 */
@RunWith(RobolectricTestRunner.class)
public class ResMonitorImplTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void initAsksTheServiceAndRegistersForTheEnabledMonitors() {
        List<String> calls = new ArrayList<>();
        IResMonitorService service = new IResMonitorService.Stub() {
            @Override public boolean fillJavaHeapLoopIntervals(List<CheckInterval> intervals) { return false; }
            @Override public boolean getFgcThreshold(String procName, FgcThreshold threshold) { return false; }
            @Override public long[] getJavaHeapLeakThreshold(String procName) { return null; }
            @Override public boolean getResMonitorSwitchState(int[] resTypes, String procType, int[] state) {
                calls.add("switch " + procType);
                assertArrayEquals(new int[] {3, 0, 1, 4}, resTypes);
                state[1] = 1; // fd monitoring only
                return true;
            }
            @Override public boolean isMiApp(String processName) { return false; }
            @Override public boolean isResMonitorEnabled(int resType) { return false; }
            @Override public void registerAppCallback(IResMonitorAppCallback callback, String procName) {
                calls.add("register " + procName);
            }
            @Override public void reportFrequentGC(int pid, String procName, String procType, long versionCode, String summary) {}
            @Override public void reportJavaHeapLeak(int pid, String procName, String pkgName, long versionCode, String summary) {}
        };
        ShadowServiceManager.addBinderService("miui.stability.rms", IResMonitorService.class, service);

        ResMonitorImpl impl = new ResMonitorImpl$Provider().provideNewInstance();
        impl.init(RuntimeEnvironment.getApplication());

        assertEquals(List.of("switch third_party_app", "register " + Process.myProcessName()), calls);
        assertEquals(ResMonitorStub.ProcType.THIRD_PARTY_APP, impl.getProcType());
    }

    @Test
    public void fdThresholdsFallToTheirFloorsWithoutTheNativeRlimit() {
        // fdmonitor_jni is not on this machine: the rlimit stays 0, so each threshold is its floor.
        assertEquals(500, FdMonitor.INSTANCE.getThreshold(0, 0));
        assertEquals(40000, FdMonitor.INSTANCE.getThreshold(2, 2));
        assertEquals(Long.MAX_VALUE, FdMonitor.INSTANCE.getThreshold(ResMonitorStub.PROC_TYPE_NUM, 0));
    }

    @Test
    public void fdDumpInASubdirectoryIsFoundAtItsOwnPath() throws Exception {
        File dump = new File(tmp.newFolder("old"), "fdtrack_1.txt");
        dump.createNewFile();
        assertEquals(Optional.of(dump.getPath()),
                StabilityUtils.searchFile(tmp.getRoot().getPath(), Pattern.compile("fdtrack_.*")));
    }
}
