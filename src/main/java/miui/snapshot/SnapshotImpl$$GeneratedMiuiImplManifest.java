/*
 * Registers SnapshotImpl with MiuiStubRegistry by mapping the MiuiSnapshotStub class name to a
 * SnapshotImpl provider.
 */
package miui.snapshot;

import com.miui.base.MiuiStubRegistry;

import java.util.Map;

public final class SnapshotImpl$$GeneratedMiuiImplManifest implements MiuiStubRegistry.ImplProviderManifest {
    public final void collectImplProviders(Map<String, MiuiStubRegistry.ImplProvider<?>> outProviders) {
        outProviders.put("android.memory.MiuiSnapshotStub", new SnapshotImpl$Provider());
    }
}
